// Stand-in for the WeChat open SDK (微信) response base: WeChat's answer handed to the app's entry activity.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 成功，-1 错误，-2 用户取消 */
    public int errCode;
    public String errStr;

    public abstract int getType();
}
