/*
 * Receives WeChat Pay callbacks. The intent that starts or re-delivers to the activity is handed
 * to the SDK's handleIntent, which calls back onReq or onResp here. A response becomes a
 * PayResultEvent posted on the default EventBus, and the activity finishes in both callbacks.
 */
package com.dalmezo.edu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmezo.edu.opensdk.WXOpenAPI;
import com.dalmezo.edu.opensdk.pay.PayResultEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mIWXAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object is kept in a field because onNewIntent reuses it; exceptions from
        // handling the launch intent are only printed.
        mIWXAPI = new WXOpenAPI(WXPayEntryActivity.this).createWXAPI();
        try {
            mIWXAPI.handleIntent(getIntent(), WXPayEntryActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        PayResultEvent payOrderEvent = new PayResultEvent();

        // Only pay responses get a code; for other types, and for codes outside 0 to -6, setCode
        // is never called. Codes -3 to -6 collapse into -1, so a mapped code is always 0, -1 or
        // -2.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case 0:
                    payOrderEvent.setCode(0);
                    break;
                case -1:
                    payOrderEvent.setCode(-1);
                    break;
                case -2:
                    payOrderEvent.setCode(-2);
                    break;
                case -3:
                case -4:
                case -5:
                case -6:
                    payOrderEvent.setCode(-1);
                    break;
            }
        }

        // The raw errCode is kept in the message for every type; for example, errCode -4 gives
        // code -1 and message "(wxpay:-4)".
        payOrderEvent.setMsg("(wxpay:" + baseResp.errCode + ")");
        EventBus.getDefault().post(payOrderEvent);

        finish();
    }

}
