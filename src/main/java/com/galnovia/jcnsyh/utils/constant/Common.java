package com.galnovia.jcnsyh.utils.constant;

/**
 * <p>
 * APP相关静态量
 */
public class Common {

    //----------------------------------------------->>>    共用         <<<-----------------------------------------------//

    // Activity间跳转传值KEY
    public static final String EXTRA_ACTION_CALLBACK_HASH_CODE = "extraActionCallbackHashCode";

    //----------------------------------------------->>>   Constructor        <<<-----------------------------------------------//

    private Common() {

    }

}
