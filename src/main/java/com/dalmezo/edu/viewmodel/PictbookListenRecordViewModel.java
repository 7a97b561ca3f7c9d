/*
 * Sends three requests for a recorded picture book: fetching its recording details by sound id,
 * fetching share information and updating its view count. SimpleViewModel receives every reply,
 * and each reply carries one of the BUZ codes below.
 */
package com.dalmezo.edu.viewmodel;

import com.dalmezo.edu.data.webservice.Api;

/**
 * 绘本录音收听的模型类
 */

public class PictbookListenRecordViewModel extends SimpleViewModel {
    public final static int BUZ_GET_PICTBOOK_RECORD_INFO = 0;
    public final static int BUZ_GET_SHARE_INFO =1;
    public final static int BUZ_UPDATE_VIEW_COUNT =2;

    public String getOkGoTag(){return "PictbookListenRecordViewModel";}

    /**
     * 获取绘本录音信息
     * @param token
     * @param soundId
     */
    public void getPbRecordInfo(String token,int soundId){
        Api api = Api.getInstance();
        doRequest(api.apiGetInnerBookBySoundId(getOkGoTag(),BUZ_GET_PICTBOOK_RECORD_INFO,token,soundId),this);
    }

    /**
     * 获取分享信息
     * @param token
     * @param id   绘本 id 或 绘本集 id
     * @param type 分享类型
     */
    public void getShareInfo(String token, int id, int type) {
        Api api = Api.getInstance();
        // Whatever tag this string puts on the params, SimpleViewModel.doRequest overwrites it
        // with getOkGoTag() before sending, so onCancel covers this request as well.
        doRequest(api.apiGetShareInfo("PictbookInfoViewModel",BUZ_GET_SHARE_INFO,token,id,type), this);
    }

    /**
     * 更新浏览次数
     */
    public void updateViewCount(String token,int recordId){
        Api api = Api.getInstance();
        // No tag argument is given, but doRequest sets this class's tag on the params anyway.
        doRequest(api.apiUpateVolumeCount(BUZ_UPDATE_VIEW_COUNT,token,recordId), this);
    }
}
