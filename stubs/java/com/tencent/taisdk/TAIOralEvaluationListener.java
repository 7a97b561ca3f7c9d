// Stand-in for Tencent TAI SDK's TAIOralEvaluationListener (not served here): evaluation results, called off the main thread.
package com.tencent.taisdk;

public interface TAIOralEvaluationListener {

    void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result, TAIError error);
}
