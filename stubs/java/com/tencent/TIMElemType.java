// Stand-in for the Tencent IM SDK's TIMElemType (SDK not served here): kind of a message element.
package com.tencent;

public enum TIMElemType {
    Text,
    Face,
    Custom,
    Sound,
    Video
}
