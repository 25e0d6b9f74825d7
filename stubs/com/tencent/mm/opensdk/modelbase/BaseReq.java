// Stand-in for the WeChat open SDK (微信) request base: what WeChat asks of the app (the pay flow sends none).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
