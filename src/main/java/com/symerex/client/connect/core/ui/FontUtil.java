/*
 * Loads Typeface objects from the fonts/ asset folder, caches them by asset name, and applies them
 * to views by name or by a name read from a styled attribute.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.util.MobiUtil;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * Util class that handles font loading.
 */
public class FontUtil {
    private static final String TAG = FontUtil.class.getSimpleName();
    /**
     * SoftReference values let the garbage collector clear a cached Typeface under memory
     * pressure; getCustomFont then reloads it.
     */
    private static final Hashtable<String, SoftReference<Typeface>> fontCache = new Hashtable<>();

    public static Typeface getCustomFont(final Context context, final String assetName) {
       // The check and the creation run under one lock, so concurrent requests for an uncached
       // name create a single Typeface.
       synchronized (fontCache) {
           Typeface tf = null;
           if (fontCache.get(assetName) != null) {
              SoftReference<Typeface> font = fontCache.get(assetName);
              if (font.get() != null) {
                  tf = font.get();
              }
           }

           if (tf == null) {
              // Example: assetName "a.ttf" loads the asset "fonts/a.ttf", and the new entry
              // replaces any cleared reference.
              tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetName);
              fontCache.put(assetName, new SoftReference<>(tf));
           }
           return tf;
       }
    }

    public static void setCustomFont(View view, final Context context, AttributeSet attrs,
                int[] attrsToObtain, final int resultId) {
            // resultId is an index into attrsToObtain; the TypedArray is recycled only after the
            // name has been read and applied.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, attrsToObtain);
            String customFont = typedArray.getString(resultId);
            setCustomFont(view, context, customFont);
            typedArray.recycle();
    }


    private static boolean setCustomFont(View view, final Context context, final String assetName) {
        if (MobiUtil.isEmpty(assetName)) {
            return false;
        }
        try {
            Typeface tf = getCustomFont(context, assetName);
            if (view instanceof TextView) {
                ((TextView)view).setTypeface(tf);
            } else if (view instanceof Button) {
                ((Button)view).setTypeface(tf);
            }
        } catch (Exception e) {
            // A failure, such as a missing asset, is logged and returned as false instead of
            // propagating.
            MobiLog.getLog().e(TAG, "Could not get typeface: " + assetName, e);
            return false;
        }

        return true;
    }
}
