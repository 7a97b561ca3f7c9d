// Stand-in for the Tencent IM SDK's TIMLogLevel (SDK not served here): log verbosity of the IM service.
package com.tencent;

public enum TIMLogLevel {
    OFF,
    ERROR,
    WARN,
    INFO,
    DEBUG
}
