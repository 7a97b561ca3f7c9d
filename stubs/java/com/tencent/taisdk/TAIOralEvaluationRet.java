// Stand-in for Tencent TAI SDK's TAIOralEvaluationRet (not served here): the scores of one spoken-sentence evaluation.
package com.tencent.taisdk;

public class TAIOralEvaluationRet {

    public String sessionId;
    /** Pronunciation accuracy, 0..100. */
    public double pronAccuracy;
    /** Fluency, 0..1. */
    public double pronFluency;
    /** Completeness, 0..1. */
    public double pronCompletion;
    /** Where the recorded audio was stored. */
    public String audioUrl;
}
