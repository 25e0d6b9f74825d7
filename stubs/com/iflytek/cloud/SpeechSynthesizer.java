// Stand-in for the iFlytek (讯飞) speech synthesizer: takes the text and reports begin and completion to its
// listener on the main thread, as the engine does once it has spoken.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** ErrorCode.SUCCESS, and the code for an empty text. */
    public static final int SUCCESS = 0;
    public static final int ERROR_EMPTY_UTTERANCE = 20009;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean destroyed = false;

    private SpeechSynthesizer() {
    }

    /** null until SpeechUtility.createUtility has run; the listener hears onInit afterwards. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /** "params" with null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        final boolean empty = text == null || text.length() == 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (empty) {
                    listener.onCompleted(new SpeechError(ERROR_EMPTY_UTTERANCE, "合成文本为空"));
                } else {
                    listener.onSpeakBegin();
                    listener.onSpeakProgress(100, 0, text.length());
                    listener.onCompleted(null);
                }
            }
        });
        return empty ? ERROR_EMPTY_UTTERANCE : SUCCESS;
    }

    public boolean destroy() {
        destroyed = true;
        params.clear();
        return true;
    }
}
