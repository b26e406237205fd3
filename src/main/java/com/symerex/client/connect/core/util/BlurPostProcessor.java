/*
 * Fresco post-processor that blurs a decoded image in place: it blurs through UIUtils, scales the
 * result back to the source dimensions, copies those pixels into the original bitmap, then
 * recycles both temporary bitmaps.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.Bitmaps;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostProcessor  extends BasePostprocessor {

    public final static String TAG = BlurPostProcessor.class.getSimpleName();

    private Context mContext;

    public BlurPostProcessor(Context ctx) {
        this.mContext = ctx;
    }

    @Override
    public void process(Bitmap bitmap) {
        Bitmap blurredBitmap = UIUtils.blurBitmap(mContext, bitmap);
        // Bitmaps.copyBitmap needs source and destination of equal dimensions, hence the rescale.
        Bitmap bitmapFit = Bitmap.createScaledBitmap(blurredBitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        Bitmaps.copyBitmap(bitmap, bitmapFit);
        blurredBitmap.recycle();
        bitmapFit.recycle();
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
