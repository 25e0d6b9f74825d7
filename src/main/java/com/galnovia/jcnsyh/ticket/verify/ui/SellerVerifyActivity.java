/*
 * Collects a 12-digit verification code on a custom popup number pad, sends it to the server, and
 * hands the JSON reply to SellerVerifyCodeCheckActivity. onCreate looks up the views, then
 * initEvents blocks the system keyboard, builds the pad popup through the inner
 * KeyboardPopupHelper, and shows it once the input field has been posted. The helper stores its
 * confirm key in the activity's sureView field, and the text watcher enables or disables that
 * field, so the popup must be built before any text changes. The submit button and the pad's
 * confirm key share one path in onClick, which closes the popup and calls submitCode.
 */
package com.galnovia.jcnsyh.ticket.verify.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovia.jcnsyh.R;
import com.galnovia.jcnsyh.uicommon.base.ui.BaseActivity;
import com.galnovia.jcnsyh.utils.KeyboardUtils;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.ToastUtils;
import com.galnovia.jcnsyh.utils.http.HttpHelper;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.view.KeyboardGridView1;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerVerifyActivity extends BaseActivity {

	
	private EditText amountEdit;
	private Button submitButton;
	private LinearLayout backLayout;
	/**
	 * Confirm key inside the pad popup. findViews does not look it up;
	 * KeyboardPopupHelper.createPopup assigns it, and it stays null until that has run.
	 */
	private TextView sureView;
	/**
	 * Set in initEvents from createPopup, which returns null if its context or field is null. It
	 * is dismissed in onDestroy and before each submit.
	 */
	private PopupWindow keyboardPopup = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_verify);
        // findViews must run before initEvents, because initEvents attaches listeners to the views
        // that findViews looks up.
        findViews();
        initEvents();
    }

	@Override
    protected void onDestroy() {
        // Closes the popup before the activity is destroyed, since the popup is shown over this
        // activity's window.
        keyboardPopup.dismiss();
        super.onDestroy();
    }


	private void initEvents() {
        submitButton.setOnClickListener(SellerVerifyActivity.this);
        backLayout.setOnClickListener(SellerVerifyActivity.this);
        // 屏蔽系统输入法
        KeyboardUtils.disableSystemKeyboard(amountEdit);
        // 实例化键盘弹出窗口
        keyboardPopup = new KeyboardPopupHelper(this, amountEdit)
                .createPopup();
        // Showing the popup is deferred with post so that the anchor field is attached to a window
        // before showAtLocation uses it.
        amountEdit.post(new Runnable() {
            @Override
            public void run() {
                // Hides any open system keyboard first, so that it and the custom pad are not
                // shown together.
                KeyboardUtils.hideSoftInput((Activity) context);
                keyboardPopup.showAtLocation(amountEdit, Gravity.BOTTOM, 0, 0);
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the submit button and the pad's confirm key only when the text is
                // exactly 12 characters. For example, after the 11th digit both stay disabled, the
                // 12th digit enables them, and deleting one disables them again.
                if(s.length() != 12){
                	sureView.setEnabled(false);
                	submitButton.setEnabled(false);
                }else{
                	sureView.setEnabled(true);
                	submitButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

	}

	/**
     * 获取界面中的控件
     */
	private void findViews() {
		 amountEdit = (EditText) findViewById(R.id.et_money);
	     submitButton = (Button) findViewById(R.id.btn);
	     backLayout = (LinearLayout)findViewById(R.id.ll_back);
	}


	private void submitCode() {
		// The code is trimmed before the length check, so surrounding spaces do not count toward
		// the 12 characters. A wrong length shows a toast and sends nothing.
		String code = amountEdit.getText().toString().trim();
		if(code.length() != 12){
			ToastUtils.show(context, "请输入12位的验证码");
		}else{
			// The code goes to the server as the captchaCode query parameter appended to
			// routOrder. Only the success callback is overridden here.
			HttpHelper.get(ServerUrls.OrderUrls.routOrder+"?captchaCode="+code, new ResponseCallback(){
				@Override
				public void onSuccess(JSONObject response) throws JSONException {
					AppLogger.warnTagged("券消费", response.toString());
					Intent intent = new Intent(context,SellerVerifyCodeCheckActivity.class);
					Bundle bundle = new Bundle();
					// The whole response travels as a JSON string under the "data" extra, which
					// SellerVerifyCodeCheckActivity parses in bindData.
					bundle.putString("data", response.toString());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn:
			// Closes the pad popup first, then validates and submits the code.
			keyboardPopup.dismiss();
			submitCode();
			break;
		default:
			break;
		}
	}
	

	
	 // 键盘
    public class KeyboardPopupHelper {

        private PopupWindow popupWindow = null;
        /**
         * Twelve grid cells in reading order: digits 1 to 9, a space cell at position 9, 0 at
         * position 10, and a custom cell at position 11 that closes the popup. Position 11 is also
         * the cell restyled in onCustomItemView.
         */
        private final String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9",
                "gridview_space", "0", "gridview_custom"};
        private Context context = null;
        private EditText editText = null;

        public KeyboardPopupHelper(Context context, EditText editText) {
            this.context = context;
            this.editText = editText;
        }

        /**
         * Builds and wires the pad popup and returns it, or returns null without building anything
         * when either constructor argument is null. Besides the popup's own listeners, it sets the
         * activity's sureView and installs touch and focus listeners on the edit field; calling it
         * again replaces those field listeners.
         */
        public PopupWindow createPopup() {
            if (context != null && editText != null) {
                popupWindow = new PopupWindow(SellerVerifyActivity.this.context);
                View view = View.inflate(context, R.layout.form_keyboard_shoukuan_pop, null);
                LinearLayout deleteKey = (LinearLayout) view.findViewById(R.id.ll_delete);
                sureView = (TextView) view.findViewById(R.id.tv_sure);
                KeyboardGridView1 keyboardGridView = (KeyboardGridView1) view.findViewById(R.id.kgv_keyboard);
                keyboardGridView.setData(keys);

                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setTouchable(true);
                // Touches outside the popup do not dismiss it. It is closed by the close key, the
                // submit path, loss of focus, or onDestroy.
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setContentView(view);
                view.setFocusable(true);

                deleteKey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the one character before the cursor, and does nothing when the
                        // cursor is at 0. For example, "1234" with the cursor after 4 becomes
                        // "123".
                        int start = editText.getSelectionStart();
                        Editable editable = editText.getText();
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                });
                
                sureView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs the confirm key through the activity's onClick as if the submit
						// button had been clicked, so it closes the popup and submits the same
						// way.
						SellerVerifyActivity.this.onClick(submitButton);
					}
				});

                keyboardGridView.setOnGetItemViewListener(new KeyboardGridView1.ItemViewListener() {
                    @Override
                    public void onCustomItemView(int position, KeyboardGridView1.KeyViewHolder holder) {
                        if(position == 11) {// 键盘右下角的图标设置成收起键盘的样式
                            ImageView img = (ImageView) holder.deleteView.findViewById(R.id.iv_delete);
                            img.setImageResource(R.drawable.down_keyboard);
                        }
                    }
                });

                keyboardGridView.setOnItemClickListener(new KeyboardGridView1.KeyItemClickListener() {
                    @Override
                    public void onKeyClick(int position, String value) {
                        // Keys act at the cursor position from getSelectionStart, so a digit typed
                        // with the cursor in the middle of the text is inserted there rather than
                        // appended.
                        int start = editText.getSelectionStart();
                        Editable editable = editText.getText();
                        if("gridview_delete".equals(value)) {// 点击了删除键
                            if(start > 0) {
                                editable.delete(start - 1, start);
                            }
                        }else if("gridview_custom".equals(value)) {// 点击了关闭键
                            popupWindow.dismiss();
                        }else if("gridview_space".equals(value) || "gridview_sure".equals(value)) {// 点击了空格键和"完成"键
                        }else {// 点击的是数字键
                        	// Caps the field at 12 characters: a digit is inserted only while the
                        	// length is below 12. The 12th digit is accepted and any later digit
                        	// is ignored.
                        	if(editable.length() < 12){
                        		editable.insert(start, value);
                        	}
                        }
                    }
                });
                // 弹出键盘
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("NewApi")
					@Override 
                    public boolean onTouch(View v, MotionEvent event) {
                        // On finger-down, reopens the popup if it is not showing, for example
                        // after the close key was pressed.
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            if(!popupWindow.isShowing()) {
                                // 隐藏输入键盘
                                KeyboardUtils.hideSoftInput((Activity) context);
                                popupWindow.showAtLocation(editText, Gravity.BOTTOM, 0, 0);
                            }
                        }
                        // Returning false leaves the touch to the EditText, so it still takes
                        // focus and moves its cursor.
                        return false;
                    }
                });

                // 当失去焦点时，稍后关闭键盘
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Reads the field's current focus instead of the hasFocus argument. When
                        // the field has lost focus, the popup is dismissed 100 ms later.
                        if(!editText.hasFocus()) {
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                }
                            }, 100);
                        }
                    }
                });
                return popupWindow;
            }
            return null;
        }
    }


	/**
	 * Static entry point that opens this screen from the given activity with no extras.
	 */
	public static void start(Activity activity) {
		 Intent signIntent = new Intent(activity, SellerVerifyActivity.class);
	     activity.startActivity(signIntent);
		
	}
}
