package com.dalmezo.edu.viewmodel;

import com.dalmezo.edu.data.webservice.Api;

/**
 * 绘本收藏的模型类
 */

public class PbMyCollectionViewModel extends SimpleViewModel {

    public final static int BUZ_GET_LIST_REFRESH=0;
    public static final int BUZ_GET_LIST_LOADMORE = 1;
    public static final int BUZ_DO_COLLECT_ACTION=2;

    public String getOkGoTag(){return "PbMyCollectionViewModel";}

    /**
     * 获取收藏列表
     * @param token
     * @param pagesize
     * @param pagenum
     * @param buz
     */
    public void getMyCollectionList(String token,int pagesize,int pagenum,int buz){
        Api api = Api.getInstance();
        doRequest(api.apiGetMyCollectionList(getOkGoTag(),buz,token,pagesize,pagenum),this);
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
}
