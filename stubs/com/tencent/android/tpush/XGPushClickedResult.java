// Stand-in for the Tencent XG (信鸽) push SDK "notification clicked/cleared" result.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushTextMessage {
    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;
    private final int actionType;

    public XGPushClickedResult(String title, String content, String customContent, int actionType) {
        super(title, content, customContent);
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [actionType=" + actionType + ", " + super.toString() + "]";
    }
}
