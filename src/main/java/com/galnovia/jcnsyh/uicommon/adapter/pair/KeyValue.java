/*
 * Label and text pair, read directly by KeyValueAdapter in this package.
 */
package com.galnovia.jcnsyh.uicommon.adapter.pair;

public class KeyValue {
    CharSequence key;
    CharSequence value;

    public KeyValue(CharSequence key, CharSequence value) {
        this.key = key;
        this.value = value;
    }
}
