// Stand-in for the iFlytek (讯飞) speech SDK init callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
