/*
 * Builds the requests for recording and evaluating a picture book: loading the recording data for
 * a book id, uploading one sentence's evaluation result and asking for the evaluation report for a
 * sound id. Each method gets ApiParams from Api and passes them to SimpleViewModel.doRequest. The
 * outcome then reaches observers through postLiveData, tagged with the matching BUZ code.
 */
package com.dalmezo.edu.viewmodel;

import com.dalmezo.edu.data.webservice.Api;

/**
 * 绘本录音测评的模型类
 */

public class PictbookRecordViewModel extends SimpleViewModel {
    /**
     * Observers use these codes to tell which of the three requests a posted reply answers.
     */
    public final static int BUZ_GET_PICTBOOK_RECORD=0;
    public final static int BUZ_POST_EVALUATION_RESULT=1;
    public static final int BUZ_GENERATE_EVALUATION_REPORT = 2;

    public String getOkGoTag(){return "PictbookRecordViewModel";}

    /**
     * 获取绘本集的录音信息
     * @param token
     */
    public void getPictbookRecord(String token,int pictureId){
        Api api = Api.getInstance();
        doRequest(api.apiGetInnerBookByPictureBookId(getOkGoTag(),BUZ_GET_PICTBOOK_RECORD,token,pictureId),this);
    }

    /**
     * 将测评结果上传
     * @param token
     * @param pictureBookId
     * @param sentenceNo
     * @param assessScore
     * @param assessPronunciation
     * @param assessFluency
     * @param audioUrl
     * @param recognizeText
     * @param timeLen
     * @param wordLen
     * @param correctLen
     * @param isHorizon
     */
    public void postEvaluationResult(String token, int pictureBookId,int sentenceNo, int assessScore,int assessPronunciation,int assessFluency,
                                     String audioUrl, String recognizeText,  int timeLen,int wordLen,int correctLen,int isHorizon){
        Api api = Api.getInstance();
        // All twelve values are forwarded in the order received, so a change to the parameter
        // order here must be matched in apiPostEvaluateResult.
        doRequest(api.apiPostEvaluateResult(getOkGoTag(),BUZ_POST_EVALUATION_RESULT,token,pictureBookId,sentenceNo, assessScore, assessPronunciation,
                assessFluency,audioUrl,recognizeText,timeLen,wordLen,correctLen,isHorizon),this);
    }

    /**
     * Sends soundId through apiPublishReadPicture and tags the reply with
     * BUZ_GENERATE_EVALUATION_REPORT.
     */
    public void generateEvaluationReport(String token,int soundId){
        Api api = Api.getInstance();
        doRequest(api.apiPublishReadPicture(getOkGoTag(), BUZ_GENERATE_EVALUATION_REPORT,token, soundId), this);
    }
}
