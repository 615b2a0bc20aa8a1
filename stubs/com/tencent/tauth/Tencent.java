// Stand-in for the QQ SDK's Tencent (a sign-in and share service, not rebuilt): records each share it is given and answers
// as QQ does with no account signed in, with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public static final List<Bundle> sharedToQQ = new ArrayList<>();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sharedToQQ.add(params);
        listener.onError(new UiError("QQ: no account signed in"));
    }
}
