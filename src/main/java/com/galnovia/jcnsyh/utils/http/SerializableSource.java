package com.galnovia.jcnsyh.utils.http;

import b.l;

import java.io.Serializable;

/**
 * 可序列化对象
 */
public class SerializableSource implements Serializable {
    /**
     * Both fields are transient, so a deserialized instance holds no source.
     */
    private transient final l source;
    private transient l cachedSource;

    public SerializableSource(final l source) {
        this.source = source;
    }

    public l getSource() {
        l retVal = source;
        // cachedSource, when set, takes precedence over source.
        if (cachedSource != null) {
            retVal = cachedSource;
        }
        return retVal;
    }
}
