/*
 * Shows one POS account's name from the Intent extra "userName" and keeps its "userCode" extra.
 * The delete button opens a confirmation dialog. Confirming sends a request with that code, and a
 * successful reply shows a toast and closes the screen.
 */
package com.galnovia.jcnsyh.seller.account.cashier.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	删除POS机
 */
public class DeletePosActivity extends BaseActivity {
    private TextView titleView;
    private TextView nameView;
    private Button deleteButton;

    /**
     * Kept in a field because the dialog callback, which runs after showDetails, builds the
     * request URL from it.
     */
    private String userCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delete_my_pos);

        initViews();

        showDetails();

        bindListeners();

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        deleteButton = (Button) findViewById(R.id.btn_delete);
    }

    private void showDetails() {
        Intent intent = getIntent();

        titleView.setText("我的POS机");
        nameView.setText(intent.getStringExtra("userName"));
        userCode = intent.getStringExtra("userCode");
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirming label "确定" sits on the negative button and starts the delete,
                // while "取消" on the positive button only dismisses the dialog.
                new AlertDialog.Builder(DeletePosActivity.this, R.style.Dialog)
                        .setMessage("你确定要删除？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The code is added to the URL as the cashierCode query string,
                                // without a separate params map.
                                HttpHelper.get(ServerUrls.OrderUrls.paymentResultQuery+ "?cashierCode=" + userCode, new ResponseCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) throws JSONException {
                                        ToastUtils.show(context,"删除成功");
                                        finish();
                                    }
                                });
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Leaves without sending any request.
     */
    public void back(View v) {
        finish();
    }


}
