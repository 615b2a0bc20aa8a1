// Stand-in for the WeChat SDK (a sign-in and share service, not rebuilt). It records every request it is sent and answers as
// WeChat does with no account signed in: sendReq returns false. Only a test's own call to signIn signs an account in; then an
// authorisation request is answered, as WeChat would, by starting the app's WXEntryActivity with the response.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openid";
    public static final List<BaseReq> sentRequests = new ArrayList<>();
    private static String signedInOpenId;

    public static void signIn(String openId) {
        signedInOpenId = openId;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                if (signedInOpenId == null) return false;
                if (req instanceof SendAuth.Req) {
                    Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                    context.startActivity(answer.putExtra(EXTRA_OPEN_ID, signedInOpenId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_OPEN_ID)) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
                resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
