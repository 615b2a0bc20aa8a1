// Stand-in for the Hyphenate chat SDK (its cloud can't be had here; this one talks to the stub server's chat relay).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
