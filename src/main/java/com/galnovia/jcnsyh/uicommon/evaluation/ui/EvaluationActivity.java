/*
 * Screen that reads a star rating and review text, checks both, and sends them as query parameters
 * on the URL passed to HttpServ.getHttp2. The submit button is locked while the request runs, and
 * the screen closes on success.
 */
package com.galnovia.jcnsyh.uicommon.evaluation.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.http.HttpResponse;
import com.galnovia.jcnsyh.http.HttpServ;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONObject;


/**
 * 评价页：对一笔消费打分（1~5星）并填写评价内容后提交。
 * <p>
 * 启动参数：code 消费编号，evalutionType 评价类型（会员卡消费为2）。
 */
public class EvaluationActivity extends BaseActivity {

    private RatingBar ratingBar;
    private EditText contentEdit;
    private Button submitButton;
    private String code;
    private int evaluationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        code = getIntent().getStringExtra("code");
        // Reads the extra under the key evalutionType; when it is absent the type is 2.
        evaluationType = getIntent().getIntExtra("evalutionType", 2);

        ratingBar = (RatingBar) findViewById(R.id.rb_mark);
        contentEdit = (EditText) findViewById(R.id.et_content);
        submitButton = (Button) findViewById(R.id.btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClicked(View v, int viewId) {
        if (viewId == R.id.btn) {
            submit();
        }
    }

    private void submit() {
        // The star value is rounded to an int: 0.4 rounds to 0 and is rejected below, while 0.5
        // rounds to 1.
        int mark = Math.round(ratingBar.getRating());
        // Trimmed, so text made only of spaces counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (mark <= 0) {
            ToastUtils.show(this, "请选择评分");
            return;
        }
        if (content.length() == 0) {
            ToastUtils.show(this, "请输入评价内容");
            return;
        }
        // Code and content are URL-encoded because they are free text placed in the query string;
        // type and mark are plain integers.
        String url = UrlUtils.getInstance().uploadGoodsCommentImgs() + "?consumeCode=" + Uri.encode(code)
                + "&evalutionType=" + evaluationType + "&commentMark=" + mark + "&commentDesc=" + Uri.encode(content);
        // Disabled to stop a second submission while the request is in flight; the end callback
        // re-enables it.
        submitButton.setEnabled(false);
        // 评价走评价图片上传接口；这里没有图片（上传至少要一个文件），文字和评分按表单提交
        new HttpServ(this).getHttp2(url, new HttpResponse() {
            @Override
            public void success(int what, JSONObject response) {
                ToastUtils.show(EvaluationActivity.this, "评价成功");
                finish();
            }

            @Override
            public void end(int what) {
                super.end(what);
                submitButton.setEnabled(true);
            }
        });
    }
}
