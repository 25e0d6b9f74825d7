/*
 * Shows one message's time, title and content from the "time", "title" and "content" extras that
 * MessageListAdapter puts on the launching intent. fillViews re-reads the current intent, so a new
 * intent delivered to a running instance also refreshes the text.
 */
package com.galnovia.jcnsyh.user.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;

public class MessageDetailsActivity extends BaseActivity {


    private TextView timeView,titleView,contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        timeView = (TextView) findViewById(R.id.message_time);
        titleView = (TextView) findViewById(R.id.message_title);
        contentView = (TextView) findViewById(R.id.message_content);

        fillViews();
    }

    /**
     * A missing extra yields null, which leaves that TextView blank.
     */
    private void fillViews(){
        Intent intent = getIntent();
        timeView.setText(intent.getStringExtra("time"));
        titleView.setText(intent.getStringExtra("title"));
        contentView.setText(intent.getStringExtra("content"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);// 必须要调用这句;不加的话，getIntent取得是第一次创建activity的intent
        fillViews();
    }
}
