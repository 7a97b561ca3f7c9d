/*
 * Requests the evaluation report list, the detail of a single report and the share information for
 * a report. The replies pass through SimpleViewModel and are told apart by the BUZ codes declared
 * below.
 */
package com.dalmezo.edu.viewmodel;

import com.dalmezo.edu.data.webservice.Api;

/**
 * 绘本评测报告的模型类
 */

public class PictbookReportViewModel extends SimpleViewModel {
    /**
     * The buz values 0, 1 and 2 distinguish list, detail and share replies.
     */
    public final static int BUZ_GET_LIST=0;
    public static final int BUZ_GET_DETAIL=1;

    public static final int BUZ_GET_SHARE = 2;

    public String getOkGoTag(){return "PictbookReportViewModel";}

    /**
     * 获取测评报告列表
     * @param token
     * @param pgesize
     */
    public void httpGetPbReportList(String token, int pgesize){
        Api api = Api.getInstance();
        // No tag argument is passed, but SimpleViewModel.doRequest sets getOkGoTag() on the params
        // before sending.
        doRequest(api.apiGetEvaluationReportList(BUZ_GET_LIST,token,pgesize),this);
    }

    /**
     * 获取测评报告详情
     * @param recordId
     */
    public void httpGetPbReportDetail(String token, int recordId){
        Api api = Api.getInstance();
        doRequest(api.apiGetEvaluationReportDetail(BUZ_GET_DETAIL,token,recordId),this);
    }

    public void httpGetShareInfo(String token, int recordId,int shareType){
        Api api = Api.getInstance();
        doRequest(api.apiGetShareInfo(getOkGoTag(), BUZ_GET_SHARE,token,recordId,shareType),this);
    }

}
