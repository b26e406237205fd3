/*
 * Holds the six shared normal and pressed button bitmaps that program cells draw; each starts out
 * null.
 */
package com.symerex.client.connect.core.epg.view;

import android.graphics.Bitmap;

public class EpgResources
{
   public static Bitmap epgBtnPlayNormal = null;

   public static Bitmap epgBtnPlayPressed = null;

   public static Bitmap epgBtnPurchaseNormal = null;

   public static Bitmap epgBtnPurchasePressed = null;

   public static Bitmap epgBtnPrepaidNormal = null;

   public static Bitmap epgBtnPrepaidPressed = null;
}
