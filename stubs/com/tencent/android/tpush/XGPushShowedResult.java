// Stand-in for the Tencent XG (信鸽) push SDK "notification shown" result.
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushTextMessage {

    public XGPushShowedResult(String title, String content, String customContent) {
        super(title, content, customContent);
    }
}
