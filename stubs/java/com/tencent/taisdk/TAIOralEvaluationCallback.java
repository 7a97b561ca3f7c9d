// Stand-in for Tencent TAI SDK's TAIOralEvaluationCallback (not served here): answer to a start/stop call.
package com.tencent.taisdk;

public interface TAIOralEvaluationCallback {

    void onResult(TAIError error);
}
