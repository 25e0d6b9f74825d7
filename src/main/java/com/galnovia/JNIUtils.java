/*
 * Loads the "native-lib" library when the class is initialised and exposes one native method
 * returning a string.
 */
package com.galnovia;

public class JNIUtils {
    public native String stringFromJNI();
    static {
        System.loadLibrary("native-lib");
    }
}
