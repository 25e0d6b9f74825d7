package com.galnovia.jcnsyh.utils.http;

import okhttp3.Cookie;

import java.io.Serializable;

/**
 * 可序列化对象
 */
public class SerializableSource implements Serializable {
    /**
     * Both fields are transient, so a deserialized instance holds no source.
     */
    private transient final Cookie source;
    private transient Cookie cachedSource;

    public SerializableSource(final Cookie source) {
        this.source = source;
    }

    public Cookie getSource() {
        Cookie retVal = source;
        // cachedSource, when set, takes precedence over source.
        if (cachedSource != null) {
            retVal = cachedSource;
        }
        return retVal;
    }
}
