/*
 * Issues the requests for the user's recordings: listing, deleting and liking. Each call builds
 * ApiParams through Api and hands them to SimpleViewModel.doRequest with this object as the
 * callback. The reply is therefore posted on the inherited LiveData, tagged with one of the BUZ
 * constants.
 */
package com.dalmezo.edu.viewmodel;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.Api;

/**
 * 我的录音的模型类
 */

public class PbMyRecordingViewModel extends SimpleViewModel {
    /**
     * These values are the buz codes that come back with each reply; the list codes 0 and 1 are
     * chosen by the caller and passed in as bus.
     */
    public final static int BUZ_GET_LIST_REFRESH=0;
    public final static int BUZ_GET_LIST_LOADMORE=1;
    public static final int BUZ_DO_DELETE_ACTION = 2;

    public static final int BUZ_DO_ZAN_ACTION = 3;

    public String getOkGoTag(){return "PbMyRecordingViewModel";}

    /**
     * 获取我的录音列表，使用当前用户的 token
     */
    public void getMyRecordList(String token,int pagesize,int pagenum,int bus){
        Api api = Api.getInstance();
        // bus is forwarded unchanged as the buz of the reply.
        doRequest(api.apiGetMySoundRecordingList(getOkGoTag(),bus,App.getCurrentUser().getToken(),pagesize,pagenum),this);
    }

    /**
     * 删除录音，使用当前用户的 token
     */
    public void deleteMyRecord(String token,int recordId){
        Api api = Api.getInstance();
        doRequest(api.apiDeleteSoundRecord(getOkGoTag(),BUZ_DO_DELETE_ACTION,App.getCurrentUser().getToken(),recordId),this);
    }

    /**
     * 绘本赞
     * @param token
     * @param voiceid
     * @param likecount
     */
    public void doZanAction(String token, int voiceid,int assessScore,int likecount ){
        Api api = Api.getInstance();
        // The count is sent as a string. No tag is passed here, but doRequest still sets
        // getOkGoTag() on the params.
        doRequest(api.apiAddMyZan(BUZ_DO_ZAN_ACTION,token, voiceid, assessScore,String.valueOf(likecount)), this);
    }
}
