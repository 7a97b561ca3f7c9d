/*
 * Sends requests built as ApiParams and turns their replies into posts on the LiveData that
 * BaseViewModel provides. Subclasses supply only getOkGoTag and their request methods. Every reply
 * is routed back here, parsed by ApiResponse, and posted together with its buz and tag.
 */
package com.dalmezo.edu.viewmodel;

import android.text.TextUtils;

import com.dalmezo.commlib.http.ApiParams;
import com.dalmezo.commlib.http.IAPIResponseCallback;
import com.dalmezo.commlib.ui.BaseViewModel;
import com.dalmezo.edu.data.webservice.ApiResponse;

public abstract class SimpleViewModel extends BaseViewModel implements IAPIResponseCallback {

    /**
     * The tag identifies this ViewModel's requests: doRequest stamps it onto every request, and
     * onCancel cancels by it.
     */
    public abstract String getOkGoTag();

    @Override
    public void onSuccess(int buz, String okgotag, String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        // The parsed ApiResponse is posted as the payload, so observers get the full reply
        // alongside the code and message.
        postLiveData(apiResponse.getCode(),buz, okgotag,
                apiResponse.getMessage(),apiResponse);
    }

    @Override
    public void onError(int buz, String okgotag) {
        // -2 marks a transport failure, which has no ApiResponse payload.
        postLiveData(-2,buz, okgotag,
                "网络异常(C -2 )");
    }

    @Override
    protected void doRequest(ApiParams params, IAPIResponseCallback callback) {
        // Overwrites any tag already on the params, so every request sent through here can be
        // cancelled by this class's tag.
        params.setOkgoTag(getOkGoTag());
        super.doRequest(params, callback);
    }

    @Override
    public void onCancel() {
        // An empty or null tag skips cancellation.
        if(!TextUtils.isEmpty(this.getOkGoTag())){
            this.OkGoCancel(this.getOkGoTag());
        }
    }

}
