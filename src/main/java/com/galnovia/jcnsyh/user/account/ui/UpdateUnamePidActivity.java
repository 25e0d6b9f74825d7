/*
 * Shows either an editable user name or a read-only ID-card number, chosen by the "tag" extra
 * ("uname" or "upid"); the current value comes in the extra of the same name. Only the user-name
 * mode shows the confirm button. Its click checks the trimmed text against the original value and
 * a ValidateUtils pattern, then sends it to the server. On success it broadcasts the new name,
 * shows a toast and finishes. Leaving with the back button or the back key sets RESULT_CANCELED.
 */
package com.galnovia.jcnsyh.user.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ApiConfig;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.EmojiFilter;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.ValidateUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUnamePidActivity
        extends BaseActivity
        implements View.OnClickListener {
    private EditText inputView;
    private TextView titleView, keyView;
    private Button confirmButton;
    private Context mContext;
    /**
     * originalValue is assigned only in "uname" mode. onClick compares against it, and that click
     * is reachable only in that mode because the button is hidden for "upid".
     */
    private String originalValue, pageTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_uname_or_upid);
        mContext = UpdateUnamePidActivity.this;
        initViews();
        initData();
        this.initListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        keyView = (TextView) findViewById(R.id.tv_name_key);
        inputView = (EditText) findViewById(R.id.et_name);
        confirmButton = (Button) findViewById(R.id.btn_true);
    }

    private void initData() {
        pageTag = getIntent().getStringExtra("tag");
        if (pageTag.equals("uname")) {
            titleView.setText("修改用户名");
            keyView.setText("用户名");
            originalValue = getIntent().getStringExtra("uname");
            inputView.setText(originalValue);
            // Places the cursor after the prefilled name.
            inputView.setSelection(originalValue.length());
            inputView.setHint("以中文或英文字母开头，限2-14个字符");
            inputView.setEnabled(true);
            confirmButton.setVisibility(View.VISIBLE);
        } else if (pageTag.equals("upid")) {
            titleView.setText("绑定身份证");
            keyView.setText("身份证");
            inputView.setText(getIntent().getStringExtra("upid"));
            inputView.setSelection(getIntent().getStringExtra("upid").length());
            // ID-card mode is display only: the input is disabled and the confirm button is
            // hidden, so no request can be sent from it.
            inputView.setEnabled(false);
            confirmButton.setVisibility(View.GONE);
        }
        // The EmojiFilter is attached after setText. It therefore screens later edits, not the
        // value already filled in.
        InputFilter[] textFilters = new InputFilter[]{new EmojiFilter()};
        inputView.setFilters(textFilters);
    }

    private void initListeners() {
        confirmButton.setOnClickListener(this);
    }

    /**
     * Public with a single View parameter, the signature an XML android:onClick handler needs. It
     * reports cancellation to a caller that used startActivityForResult.
     */
    public void back(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking getRepeatCount() == 0 sets the result only on the first back event. The key is
        // then passed to super, so the default back handling still closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_true:
                // The text is trimmed before it is compared with the original, so "  Tom " against
                // an original "Tom" counts as unchanged and shows the "no change" toast. Next,
                // pattern 12 of ValidateUtils must match, or the toast repeats the rule from the
                // hint.
                String testText = inputView.getText().toString().trim();
                if (originalValue.equals(testText)) {
                    ToastUtils.show(mContext, "未做任何修改");
                    return;
                }
                if (!ValidateUtils.matchesPattern(testText, 12)) {
                    ToastUtils.show(mContext, "以中文或英文字母开头，限2-14个字符");
                    return;
                }
                if (pageTag.equals("uname")) {
                    submitUsername(testText);
                }
                break;
        }
    }

    /**
     * 修改用户名
     */
    private void submitUsername(String testText) {
        // Sends newUserName as a parameter to TradeUrls.queryTradeDetailsRequest.
        HashMap<String, String> params = new HashMap<>();
        params.put("newUserName", testText);
        HttpHelper.get(ApiConfig.ServerUrls.TradeUrls.queryTradeDetailsRequest,
                params, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        AppLogger.warnTagged("修改用户名", result.toString());
                        // The name is read again from the field at success time. The broadcast
                        // action string carries it as "name" to any receiver registered for that
                        // action.
                        String name = inputView.getText().toString().trim();
                        sendBroadcast(new Intent("com.galnovia.jcnsyh.common.ui.CommonFrgmAty")
                                .putExtra("name", name));
                        ToastUtils.show(mContext, "操作成功");
                        finish();
                    }
                });
    }
}
