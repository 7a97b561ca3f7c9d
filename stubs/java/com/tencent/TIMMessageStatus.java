// Stand-in for the Tencent IM SDK's TIMMessageStatus (SDK not served here): send state of a message.
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail
}
