/*
 * Callback that receives the entered password once input is finished.
 */
package com.galnovia.jcnsyh.view.keyboard;

public interface OnPasswordInputFinish {

    public void inputFinish(String password);

}
