/*
 * Records one spoken sentence from the microphone as raw PCM and, when stopped, submits the whole
 * recording to the Tencent oral evaluation SDK as one final chunk. startRecordAndEvaluation builds
 * the evaluation parameters, opens AudioRecord and starts a background thread that appends 100 ms
 * reads to an in-memory buffer. stopRecordAndEvaluation clears the volatile mRecording flag, waits
 * for that thread, releases the recorder and sends the bytes. Start and stop progress reach the
 * listener through onResult on the main thread, while evaluation data, including a built error
 * when the microphone fails, arrives via onEvaluationData. A start is ignored while recording, and
 * a stop is ignored when not recording.
 */
package com.dalmezo.edu.opensdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.dalmezo.edu.R;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * <pre>
 *     desc  : 腾讯智聆口语评测（SOE）封装：从麦克风录下朗读的句子，停止后把录音交给评测 SDK
 *             AppID 为本安装的设置：res/values/strings_opensdk.xml 中的 soe_app_id
 * </pre>
 */

public class TencentSOEOpenAPI {

    /**
     * onResult 的 result：0 已开始录音，1 已停止录音、评测中（结果随后由 onEvaluationData 返回）
     */
    public static final int RESULT_RECORDING = 0;
    public static final int RESULT_EVALUATING = 1;

    /**
     * 录音打不开（无麦克风或没有录音权限）时 TAIError 的 code
     */
    public static final int ERROR_RECORD = -100;

    /**
     * 评测模式：1 句子；语言：0 英文；1 保存录音（结果中带 audioUrl）
     */
    private static final int EVAL_MODE_SENTENCE = 1;
    private static final int SERVER_TYPE_ENGLISH = 0;
    private static final int STORAGE_MODE_ENABLE = 1;

    /**
     * 录音格式：16kHz 单声道 16bit PCM，每次读 100ms，最多录 60 秒
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * 100 ms of 16-bit mono audio: 16000 / 10 = 1600 samples × 2 bytes = 3200 bytes per read.
     */
    private static final int READ_BYTES = SAMPLE_RATE / 10 * 2;
    /**
     * 60 s cap: 16000 × 2 × 60 = 1,920,000 bytes. Reads beyond it are still pulled from the
     * recorder but dropped, and the buffer ends at most one read past the cap.
     */
    private static final int MAX_RECORD_BYTES = SAMPLE_RATE * 2 * 60;

    private TAIOralEvaluation mOralEvaluation;
    private TencentOralEvaluationListener mTencentOralEvaluationListener;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * mParam and mAudio are created by a start and consumed by the stop that follows it.
     */
    private TAIOralEvaluationParam mParam;
    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private ByteArrayOutputStream mAudio;
    /**
     * Volatile because the record thread polls it while the caller's thread clears it in stop.
     */
    private volatile boolean mRecording;

    public TencentSOEOpenAPI() {
        mOralEvaluation = new TAIOralEvaluation();
        // Evaluation data may arrive on any thread; it is handed on as it comes.
        mOralEvaluation.setListener((data, result, error) -> {
            // The listener field is read when the callback fires, so a listener set after
            // construction still gets data; with none set, the data is dropped.
            if (mTencentOralEvaluationListener != null) {
                mTencentOralEvaluationListener.onEvaluationData(data, result, error);
            }
        });
    }

    public void setTencentOralEvaluationListener(TencentOralEvaluationListener listener) {
        this.mTencentOralEvaluationListener = listener;
    }

    /**
     * 开始录音并评测
     *
     * @param refText 朗读的句子
     */
    public void startRecordAndEvaluation(Context context, String refText) {
        // A second start while recording returns at once, so the running thread and buffer are not
        // replaced.
        if (mRecording) {
            return;
        }
        mParam = new TAIOralEvaluationParam();
        mParam.context = context;
        mParam.appId = context.getString(R.string.soe_app_id);
        // Each attempt gets a fresh random session id.
        mParam.sessionId = UUID.randomUUID().toString();
        mParam.refText = refText;
        mParam.evalMode = EVAL_MODE_SENTENCE;
        mParam.serverType = SERVER_TYPE_ENGLISH;
        mParam.storageMode = STORAGE_MODE_ENABLE;

        // The buffer size is the platform minimum or two reads (6400 bytes), whichever is larger,
        // so the recorder holds at least two reads' worth.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), READ_BYTES * 2);
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A constructed AudioRecord can still be uninitialised. Throwing here sends that case
            // down the same failure path as a constructor or startRecording exception.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            mAudioRecord.startRecording();
        } catch (RuntimeException e) {
            // 打不开麦克风：本次评测直接以失败结束
            releaseRecord();
            // The failure is reported as a final (bEnd) result with null ret and code
            // ERROR_RECORD, posted to the main thread. mRecording stays false, so a later start
            // can try again.
            TAIError error = new TAIError();
            error.code = ERROR_RECORD;
            error.desc = "录音失败：" + e.getMessage();
            TAIOralEvaluationData data = new TAIOralEvaluationData();
            data.seqId = 1;
            data.bEnd = true;
            mMainHandler.post(() -> {
                if (mTencentOralEvaluationListener != null) {
                    mTencentOralEvaluationListener.onEvaluationData(data, null, error);
                }
            });
            return;
        }

        // Set before the thread starts; otherwise its while loop would exit at once.
        mRecording = true;
        // The thread captures local copies of the recorder and buffer rather than reading the
        // fields, which releaseRecord and later starts overwrite.
        final AudioRecord record = mAudioRecord;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        mAudio = audio;
        mRecordThread = new Thread(() -> {
            byte[] buffer = new byte[READ_BYTES];
            while (mRecording) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative read is an AudioRecord error code. The loop ends and the audio
                // captured so far is kept for evaluation.
                if (read < 0) {
                    break;
                }
                if (audio.size() < MAX_RECORD_BYTES) {
                    audio.write(buffer, 0, read);
                }
            }
        }, "soe-record");
        mRecordThread.start();
        // Reports RESULT_RECORDING with a fresh TAIError object through the main-thread onResult
        // path.
        postResult(new TAIError(), RESULT_RECORDING);
    }

    /**
     * 停止录音，评测结果由 onEvaluationData 返回
     */
    public void stopRecordAndEvaluation() {
        if (!mRecording) {
            return;
        }
        // Clearing the flag ends the record loop after its current read. The join waits up to 1 s
        // so the buffer is complete before it is copied; an interrupt is re-flagged on the
        // caller's thread.
        mRecording = false;
        try {
            mRecordThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The recorder is released before the evaluating result is posted and the audio is sent.
        releaseRecord();
        postResult(new TAIError(), RESULT_EVALUATING);

        // The whole recording goes out as one chunk: seqId 1 with bEnd true marks it as both first
        // and last.
        TAIOralEvaluationData data = new TAIOralEvaluationData();
        data.seqId = 1;
        data.bEnd = true;
        data.audio = mAudio.toByteArray();
        mOralEvaluation.oralEvaluation(mParam, data);
    }

    /**
     * Does nothing when no recorder is held. A failing stop is ignored so release still runs and
     * the field is cleared; both the failure path and stop rely on this.
     */
    private void releaseRecord() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (RuntimeException ignored) {
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * onResult is delivered on the main thread: its receiver updates views directly.
     */
    private void postResult(TAIError error, int result) {
        mMainHandler.post(() -> {
            if (mTencentOralEvaluationListener != null) {
                mTencentOralEvaluationListener.onResult(error, result);
            }
        });
    }

    public interface TencentOralEvaluationListener {
        /**
         * 评测数据：data.bEnd 为 true 时是最终结果；失败时 ret 为 null。可能在非主线程回调
         */
        void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret, TAIError error);

        /**
         * 开始 / 停止录音的结果（主线程）：0 已开始录音，1 评测中
         */
        void onResult(TAIError error, int result);
    }
}
