// Stand-in for Tencent TAI SDK's TAIError (not served here): error code and text of an evaluation step (code 0: none).
package com.tencent.taisdk;

public class TAIError {

    public int code;
    public String desc;
    public String requestId;
}
