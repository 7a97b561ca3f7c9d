// Stand-in for Tencent TAI SDK's TAIOralEvaluation (not served here): the cloud evaluation service is not reachable, so a recording ends with no scores and an error.
package com.tencent.taisdk;

public class TAIOralEvaluation {

    /** Error code of this stand-in: the evaluation service is not available. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;
    /** Error code: start called while a recording runs, or stop without one. */
    public static final int ERROR_WRONG_STATE = -2;

    private TAIOralEvaluationListener listener;
    private volatile boolean recording;

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts a recording; the callback answers at once (code 0, or ERROR_WRONG_STATE). */
    public void startRecordAndEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationCallback callback) {
        TAIError error = new TAIError();
        if (recording) {
            error.code = ERROR_WRONG_STATE;
            error.desc = "already recording";
        } else {
            recording = true;
        }
        if (callback != null) {
            callback.onResult(error);
        }
    }

    /**
     * Stops the recording; the callback answers at once, then the listener gets the last chunk
     * (bEnd) on another thread with no result and ERROR_SERVICE_UNAVAILABLE.
     */
    public void stopRecordAndEvaluation(TAIOralEvaluationCallback callback) {
        TAIError error = new TAIError();
        boolean wasRecording = recording;
        recording = false;
        if (!wasRecording) {
            error.code = ERROR_WRONG_STATE;
            error.desc = "not recording";
        }
        if (callback != null) {
            callback.onResult(error);
        }
        if (wasRecording) {
            final TAIOralEvaluationListener target = listener;
            new Thread(() -> {
                TAIOralEvaluationData data = new TAIOralEvaluationData();
                data.seqId = 1;
                data.bEnd = true;
                TAIError unavailable = new TAIError();
                unavailable.code = ERROR_SERVICE_UNAVAILABLE;
                unavailable.desc = "oral evaluation service not available";
                if (target != null) {
                    target.onEvaluationData(data, null, unavailable);
                }
            }).start();
        }
    }
}
