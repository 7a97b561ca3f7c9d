// Stand-in for the Tencent IM SDK's TIMGroupReceiveMessageOpt (SDK not served here): how group messages are received.
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify,
    NotReceive,
    ReceiveNotNotify
}
