/*
 * Describes a GET to the StudentClongCoin list endpoint, with the token and paging values, in an
 * ApiParams object and hands it to the inherited doRequest. getOkGoTag supplies the tag the
 * request is filed under, and buz travels with the request unchanged.
 */
package com.dalmezo.edu.viewmodel;

import com.dalmezo.commlib.http.ApiParams;

public class ClongcoinViewModel extends SimpleViewModel {

    public void getClongCoin(String _token, int _pageSize, int _pageNum, int buz) {
        ApiParams params = new ApiParams();
        params.setRequestTag(getOkGoTag())
                .setRequestType(ApiParams.HttpRequestType.GET)
                .setRequestUrl("http://api.learning.example/StudentClongCoin/GetList")
                .setRequestBuz(buz)
                .putRequestParams("token", _token)
                .putRequestParams("pageSize", _pageSize)
                .putRequestParams("pageNum", _pageNum);
        doRequest(params, this);
    }

    @Override
    public String getOkGoTag() {
        return "ClongcoinViewModel";
    }

}
