// Stand-in for the karics zxing scanner screen (the camera): there is no camera here, so it shows nothing and
// finishes without a result; tests act as the camera by handing a result with DECODED_CONTENT_KEY to the caller.
package com.karics.library.zxing.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String DECODED_CONTENT_KEY = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
