/*
 * Resolves a color resource through the application context. On API 23 and later it passes the
 * context theme; on older releases it uses the single-argument lookup.
 */
package com.galnovia.jcnsyh.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.galnovia.jcnsyh.application.VtoBankApplication;

@SuppressLint("NewApi")
public class ColorUtils
{
    public static int getColorCompat(int colorId)
    {
        Context context = VtoBankApplication.getInstance2().getApplicationContext();
        return 
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
        context.getResources().getColor(colorId,  context.getTheme()) :
        context.getResources().getColor(colorId);
    }
}
