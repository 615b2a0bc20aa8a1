/*
 * WeChat opens this activity; it hands its intent to the SDK's handler and finishes at once. A
 * SendAuth response without error stores resp.openId through CarPoolDataManager; every other
 * response and every request are ignored.
 */
package com.priterel.carpoold.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.priterel.carpoold.services.CarPoolDataManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat answers here: an authorisation without error gives the openid that withdrawals are paid to. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        // The activity has no layout; it finishes right after handing the intent over.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response kinds, and any errCode other than ERR_OK, store nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            CarPoolDataManager.setOpenid(this, resp.openId);
        }
    }
}
