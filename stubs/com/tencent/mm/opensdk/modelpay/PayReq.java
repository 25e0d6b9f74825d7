// Stand-in for the WeChat open SDK (微信支付) pay request.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    /** A request WeChat accepts has every signed field filled. */
    public boolean checkArgs() {
        String[] required = {appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign};
        for (String s : required) {
            if (s == null || s.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
