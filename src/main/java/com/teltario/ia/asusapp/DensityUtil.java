package com.teltario.ia.asusapp;

import android.content.Context;
import android.util.Log;

public class DensityUtil {

    /**
     * Converts a dp value to pixels, rounded to the nearest integer.
     * 
     * @param context context used to read the display density
     * @param dpValue value in dp
     * @return value in px
     */
    public static int dip2px(Context context, float dpValue) {
	Log.d("myasus","<DensityUtil><dip2px><In>");
	final float scale = context.getResources().getDisplayMetrics().density;
	Log.d("myasus","<DensityUtil><dip2px><Return>");
	return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts a pixel value to dp, rounded to the nearest integer.
     * 
     * @param context context used to read the display density
     * @param pxValue value in px
     * @return value in dp
     */
    public static int px2dip(Context context, float pxValue) {
	Log.d("myasus","<DensityUtil><px2dip><In>");
	final float scale = context.getResources().getDisplayMetrics().density;
	Log.d("myasus","<DensityUtil><px2dip><Return>");
	return (int) (pxValue / scale + 0.5f);
    }
}
