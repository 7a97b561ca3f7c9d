// Stand-in for the Tencent IM SDK's TIMGroupDetailInfo (SDK not served here): named only in the app's view interfaces, no member is used.
package com.tencent;

public class TIMGroupDetailInfo {
}
