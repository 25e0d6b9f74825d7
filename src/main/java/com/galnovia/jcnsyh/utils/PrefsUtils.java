/*
 * Stores and reads single values in the private preferences file "share_data". In putPref, the
 * value's runtime type picks the typed put method; in getPref, the default's type picks the typed
 * get. The same key must therefore be written and read as the same type. Every write goes through
 * EditorCompat, which applies through a reflectively found apply method and falls back to commit.
 */
package com.galnovia.jcnsyh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtils {

    public static void putPref(Context c, String key, Object value) {
        SharedPreferences sharedPreferences = c.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else {
            // Any other type, such as Double, is saved as its toString text. A null value throws
            // NullPointerException here.
            editor.putString(key, value.toString());
        }
        EditorCompat.applyEditor(editor);
    }

    /**
     * Reading a key stored under another type throws ClassCastException, for example a Double
     * written as "3.5" and then read with defValue 0f. A null defValue or an unsupported type
     * returns null without reading.
     */
    public static Object getPref(Context c, String key, Object defValue) {
        SharedPreferences sharedPreferences = c.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defValue instanceof String) {
            return sharedPreferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sharedPreferences.getInt(key, ((Integer) defValue).intValue());
        } else if (defValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defValue);
        } else {
            return null;
        }

    }
    
    public static void removePref(Context c, String key) {
        SharedPreferences sharedPreferences = c.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.remove(key);
        EditorCompat.applyEditor(editor);
    }
    
    public static boolean hasPref(Context c, String key) {
        SharedPreferences sharedPreferences = c.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }
    
    private static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; null when apply is absent.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // fall through
            }
            return null;
        }

        public static void applyEditor(Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply writes to memory at once and to disk asynchronously. commit writes
                    // synchronously and is reached when the method is missing or invoking it
                    // throws.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // fall through
            } catch (IllegalAccessException e) {
                // fall through
            } catch (InvocationTargetException e) {
                // fall through
            }
            editor.commit();
        }
    }

}
