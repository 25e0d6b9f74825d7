/*
 * Shows one cashier's name and phone, taken from the Intent extras "userName" and "telephone" that
 * MyCashierActivity puts in. The delete button opens a confirmation dialog. Confirming sends a
 * request carrying the phone number, and a successful reply shows a toast and closes the screen.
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
 * 	删除收银员
 */
public class DeleteCashierActivity extends BaseActivity {
    private TextView titleView;
    private TextView nameView;
    private TextView phoneView;
    private Button deleteButton;

    /**
     * Kept in a field because the dialog callback, which runs later, builds the request URL from
     * it.
     */
    private String telephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delete_my_cashier);

        initViews();

        showDetails();

        bindListeners();

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        deleteButton = (Button) findViewById(R.id.btn_delete);
    }

    private void showDetails() {
        Intent intent = getIntent();
        telephone = intent.getStringExtra("telephone");

        titleView.setText("我的收银员");
        nameView.setText(intent.getStringExtra("userName"));
        phoneView.setText(telephone);
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirming label "确定" sits on the negative button and starts the delete,
                // while "取消" on the positive button only dismisses the dialog.
                new AlertDialog.Builder(DeleteCashierActivity.this, R.style.Dialog)
                        .setMessage("你确定要删除？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The phone number goes straight into the URL as the cashierMobile
                                // query string, so no params map is passed.
                                HttpHelper.get(ServerUrls.OrderUrls.paymentResultQuery + "?cashierMobile=" + telephone , new ResponseCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) throws JSONException {
                                        // Only the success path is handled here: the screen closes
                                        // after the toast, and the calling list reloads in its
                                        // onResume.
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
