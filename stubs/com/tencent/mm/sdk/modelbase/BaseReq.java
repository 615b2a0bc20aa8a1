// Stand-in for the WeChat SDK's BaseReq (a sign-in and share service, not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
