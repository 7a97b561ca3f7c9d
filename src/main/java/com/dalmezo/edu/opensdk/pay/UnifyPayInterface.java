/*
 * Gives one object that can start a WX or Alipay payment; both helpers are built from the activity
 * in the constructor, and each pay method passes its arguments on unchanged.
 */
package com.dalmezo.edu.opensdk.pay;

import android.app.Activity;

import com.dalmezo.edu.opensdk.AlipayOpenAPI;
import com.dalmezo.edu.opensdk.WXOpenAPI;

/**
 * <pre>
 *     desc  : 统一支付接口 ： 微信、支付宝
 * </pre>
 */

public class UnifyPayInterface {

    WXOpenAPI wxOpenAPI;
    AlipayOpenAPI alipayOpenAPI;

    /**
     * Both helpers are created up front, so either pay method works right after construction.
     */
    public UnifyPayInterface(Activity activity) {
        wxOpenAPI = new WXOpenAPI(activity);
        alipayOpenAPI = new AlipayOpenAPI(activity);
    }

    /**
     * 调起 微信APP
     */
    public void wxPay(String appId, String partnerid,
                      String prepayid, String noncestr,
                      String timestamp, String packageValue, String sign) {
        wxOpenAPI.pay(appId, partnerid,
                prepayid, noncestr,
                timestamp, packageValue, sign);

    }


    /**
     * 调起 支付宝APP
     *
     * @param orderInfo
     */
    public void aliPay(String orderInfo) {
        alipayOpenAPI.pay(orderInfo);
    }

}
