package com.dalmezo.edu.viewmodel;

import com.dalmezo.edu.data.webservice.Api;

/**
 * 绘本集的模型类
 */

public class PictbookInfoViewModel extends SimpleViewModel {
    @Override
    public String getOkGoTag(){return "PictbookInfoViewModel";}

    public static final int BUZ_GET_PICT_BOOK_INFO=1;
    public static final int BUZ_GET_SHARE_INFO = 3;
    public static final int BUZ_DO_COLLECT_ACTION = 2;
    public static final int BUZ_ADD_BROWSE_VOLUME = 4;

    public static final int BUZ_DO_ZAN_ACTION = 5;

    /**
     * 获取绘本集信息
     * @param token
     * @param id
     */
    public void getPictbookInfo(String token,int id){
        Api api = Api.getInstance();
        doRequest(api.apiGetReadPictureDetailById(getOkGoTag(),BUZ_GET_PICT_BOOK_INFO,token,id),this);
    }

    /**
     * 执行收藏操作  id 为 collectid（就是id），type 为 collecttype
     * @param token
     * @param id
     * @param collecttype
     */
    public void doCollectAction(String token,int id,int collecttype){
        Api api = Api.getInstance();
        doRequest(api.apiAddMyCollect(getOkGoTag(),BUZ_DO_COLLECT_ACTION,token,id,collecttype),this);
    }

    /**
     * 添加浏览数量
     * @param token
     * @param id
     */
    public void addBrowseVolume(String token,int id){
        Api api = Api.getInstance();
        doRequest(api.apiAddBrowseVolume(getOkGoTag(),BUZ_ADD_BROWSE_VOLUME,token,id),this);
    }

    /**
     * 获取分享信息
     * @param token
     * @param id   绘本 id 或 绘本集 id
     * @param type 分享类型
     */
    public void getShareInfo(String token, int id, int type) {
         Api api = Api.getInstance();
        doRequest(api.apiGetShareInfo(getOkGoTag(),BUZ_GET_SHARE_INFO,token,id,type), this);
    }

    /**
     * 绘本赞
     * @param token
     * @param voiceid
     * @param likecount
     */
    public void doZanAction(String token, int voiceid,int assessScore,int likecount ){
        Api api = Api.getInstance();
        doRequest(api.apiAddMyZan(BUZ_DO_ZAN_ACTION,token, voiceid, assessScore,String.valueOf(likecount)), this);
    }
}
