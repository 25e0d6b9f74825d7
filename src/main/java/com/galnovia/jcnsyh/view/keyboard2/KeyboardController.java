/*
 * Drives an on-screen KeyboardView for one EditText. The constructor picks one of ten key layouts
 * at random, binds it to the keyboard_view found in the activity and registers itself as the key
 * listener, then switches the letter keys to upper case. Key presses arrive in onKey, which edits
 * the EditText's text at the cursor, moves the cursor, toggles case or hides the view. The view
 * reference is kept in a static field, so it is shared by every instance and the latest
 * constructor call replaces it. disableSoftInput stops the system keyboard from appearing on
 * focus, and the show and hide methods animate the custom keyboard in and out.
 */
package com.galnovia.jcnsyh.view.keyboard2;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.galnovia.jcnsyh.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 键盘Controller
 * 管理KeyboardView
 */
public class KeyboardController implements KeyboardView.OnKeyboardActionListener {

    /**
     * Static, so the static hideWithAnimation call in onKey and any outside code share the view
     * set by the most recent constructor.
     */
    public static KeyboardView keyboardView;
    private Keyboard keyboard;
    private EditText editText;
    /**
     * Holds the current case. toggleKeyCase flips it and shifts the letter key codes in the same
     * step, so the flag and the codes must stay in step.
     */
    private boolean shifted = false;

    public KeyboardController(Activity act, EditText editText) {
        this.editText = editText;

        // 随机选择一种键盘布局
        switch ((int) (Math.random() * 10)) {
            case 0:
                keyboard = new Keyboard(act, R.xml.qwerty0);
                break;
            case 1:
                keyboard = new Keyboard(act, R.xml.qwertynew1);
                break;
            case 2:
                keyboard = new Keyboard(act, R.xml.qwerty2);
                break;
            case 3:
                keyboard = new Keyboard(act, R.xml.qwerty3);
                break;
            case 4:
                keyboard = new Keyboard(act, R.xml.qwerty4);
                break;
            case 5:
                keyboard = new Keyboard(act, R.xml.qwerty5);
                break;
            case 6:
                keyboard = new Keyboard(act, R.xml.qwerty6);
                break;
            case 7:
                keyboard = new Keyboard(act, R.xml.qwerty7);
                break;
            case 8:
                keyboard = new Keyboard(act, R.xml.qwerty8);
                break;
            case 9:
                keyboard = new Keyboard(act, R.xml.qwerty9);
                break;
        }

        // Requires the activity's current layout to contain keyboard_view; otherwise findViewById
        // returns null and the next call fails.
        keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
        //绑定布局
        keyboardView.setKeyboard(keyboard);
        //关闭按键预览
        keyboardView.setPreviewEnabled(false);
        //绑定键盘按钮监听
        keyboardView.setOnKeyboardActionListener(this);

        // shifted starts false, so this first toggle sets it to true and uppercases the letter
        // keys before the user sees them.
        toggleKeyCase();
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Only the selection start is used. With a range selected, delete removes the character
        // before the range and typed text goes in before it, leaving the selected text in place.
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        // -3 is the same value as Keyboard.KEYCODE_CANCEL.
        if (primaryCode == -3) { //隐藏键盘
            hideWithAnimation(keyboardView);
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (editable != null && editable.length() > 0) {
                // At position 0 there is nothing before the cursor, so delete does nothing.
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            }
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {//切换大小写
            toggleKeyCase();
            // Setting the keyboard again makes the view redraw every key, so the changed labels
            // become visible.
            keyboardView.setKeyboard(keyboard);//键盘布局要重新设置
        } else if (primaryCode == 57419) { //左移
            if (start > 0) {
                editText.setSelection(start - 1);
            }
        } else if (primaryCode == 57421) { //右移
            // editText.length() is the text length, so the cursor can move as far as just after
            // the last character.
            if (start < editText.length()) {
                editText.setSelection(start + 1);
            }
        } else { //输入键盘值
            // Any other code is taken as a character value; e.g. 65 inserts "A".
            editable.insert(start, Character.toString((char) primaryCode));
        }
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Changes the loaded Keyboard's keys in place. Each key whose label is a letter gets its label
     * recased and its first code moved by 32, the gap between lower- and upper-case ASCII letters;
     * e.g. 'a' 97 becomes 'A' 65 and back.
     */
    private void toggleKeyCase() {
        List<Keyboard.Key> keylist = keyboard.getKeys();
        if (shifted) {//大写切换小写
            shifted = false;
            for (Keyboard.Key key : keylist) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
            }
        } else {//小写切换大写
            shifted = true;
            for (Keyboard.Key key : keylist) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
    }

    /**
     * 禁用系统键盘
     */
    public static void disableSoftInput(EditText editText) {
        // setShowSoftInputOnFocus is looked up by reflection. If the lookup or the call fails, the
        // exception is printed and the system keyboard is left as it was.
        if (android.os.Build.VERSION.SDK_INT >= 11) {//屏蔽弹出键盘
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setSoftInputShownOnFocus.setAccessible(false);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Older versions fall back to changing the input type instead.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setInputType(editText.getInputType());
        }
    }

    /**
     * 键盘切入动画
     */
    public void showWithAnimation() {
        int visibility = keyboardView.getVisibility();
        // Animates only when the view is hidden, so a second call while it is visible does
        // nothing.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            Animation animation = KeyboardAnimations.showAnimation(350);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.startAnimation(animation);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // Clearing the finished animation leaves the view in its normal visible state.
                    keyboardView.clearAnimation();
                }
            });
        }
    }

    /**
     * 键盘切出动画
     */
    public static void hideWithAnimation(final KeyboardView keyboardView) {
        // A null view is accepted and ignored, and only a view that is currently visible is
        // animated.
        if (keyboardView != null) {
            int visibility = keyboardView.getVisibility();
            if (visibility == View.VISIBLE) {
                Animation animation = KeyboardAnimations.hideAnimation(350);
                keyboardView.startAnimation(animation);
                animation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        keyboardView.clearAnimation();
                    }
                });
                // Visibility is set to GONE right after the animation starts, not in its end
                // callback.
                keyboardView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lower-cases the label and looks it up in the alphabet string. For example, "Q" becomes "q"
     * and is found at index 16, while a label such as "?" gives -1 and the key is skipped.
     */
    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        return wordStr.indexOf(str.toLowerCase()) > -1;
    }

}
