package com.dalmezo.edu.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalmezo.edu.R;
import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;

import java.util.UUID;

/**
 * <pre>
 *     desc  : 腾讯智聆口语评测（SOE）封装：录音并按句子评测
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
     * 评测模式：1 句子；语言：0 英文；1 保存录音（结果中带 audioUrl）
     */
    private static final int EVAL_MODE_SENTENCE = 1;
    private static final int SERVER_TYPE_ENGLISH = 0;
    private static final int STORAGE_MODE_ENABLE = 1;

    private TAIOralEvaluation mOralEvaluation;
    private TencentOralEvaluationListener mTencentOralEvaluationListener;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public TencentSOEOpenAPI() {
        mOralEvaluation = new TAIOralEvaluation();
        // Evaluation data may arrive on any thread; it is handed on as it comes.
        mOralEvaluation.setListener((data, result, error) -> {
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
        if (mOralEvaluation.isRecording()) {
            return;
        }
        TAIOralEvaluationParam param = new TAIOralEvaluationParam();
        param.context = context;
        param.appId = context.getString(R.string.soe_app_id);
        param.sessionId = UUID.randomUUID().toString();
        param.refText = refText;
        param.evalMode = EVAL_MODE_SENTENCE;
        param.serverType = SERVER_TYPE_ENGLISH;
        param.storageMode = STORAGE_MODE_ENABLE;
        mOralEvaluation.startRecordAndEvaluation(param, error -> postResult(error, RESULT_RECORDING));
    }

    /**
     * 停止录音，评测结果由 onEvaluationData 返回
     */
    public void stopRecordAndEvaluation() {
        if (!mOralEvaluation.isRecording()) {
            return;
        }
        mOralEvaluation.stopRecordAndEvaluation(error -> postResult(error, RESULT_EVALUATING));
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
