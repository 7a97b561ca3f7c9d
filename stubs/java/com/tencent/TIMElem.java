// Stand-in for the Tencent IM SDK's TIMElem (SDK not served here): one element (text, face, custom data, video) of a message.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
