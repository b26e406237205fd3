/*
 * Clips an ImageView's drawing to a path with separate top and bottom corner radii, read once from
 * styled attributes at construction. onDraw rebuilds the path from the current size and padding on
 * every draw. It clips only when a radius is positive and the canvas is not hardware-accelerated,
 * and init sets a software layer so that condition holds on newer platforms.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.symerex.client.connect.core.R;

/**
 * Image view that clips its content to rounded corners, using the top and
 * bottom corner radii given in its attributes.
 * It should be used like an ordinary {@link android.widget.ImageView},
 * all the logic is handled internally.
 */
public class RoundedImageView extends ImageView {

    /**
     * Reset and refilled on each draw; it is reused along with rectF so that drawing allocates no
     * new objects.
     */
    private Path clipPath = new Path();
    public static final String TAG = RoundedImageView.class.getSimpleName();
    private float cornerRadiusBottom;
    private float cornerRadiusTop;
    private RectF rectF;

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // onDraw skips clipping on hardware-accelerated canvases, so a software layer is set
            // to keep the rounded clip in effect.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        readInitialWidthAndHeight(attrs);

        try {
            readCornerRadius(context, attrs);
        }
        catch (Resources.NotFoundException e)
        {
            // If the attribute resources are missing, both radii become zero and onDraw then draws
            // without clipping.
            cornerRadiusTop = cornerRadiusBottom = 0f;
        }

        rectF = new RectF();
    }

    private void readInitialWidthAndHeight(final AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.layout_width,
                    android.R.attr.layout_height,
                    android.R.attr.layout_gravity});

            a.getDimensionPixelSize(0, -1);
            a.getDimensionPixelSize(1, -1);
        } catch (final UnsupportedOperationException ignore) {
            // ignore this exception
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    private void readCornerRadius(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);

        // getDimension returns pixels already converted from the attribute's unit, and an absent
        // attribute gives 0.
        cornerRadiusTop = typedArray.getDimension(R.styleable.RoundedImageView_corner_radius_top, 0f);
        cornerRadiusBottom = typedArray.getDimension(R.styleable.RoundedImageView_corner_radius_bottom, 0f);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean softwareLayerSupported = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            softwareLayerSupported = !canvas.isHardwareAccelerated();
        }

        if (softwareLayerSupported && (cornerRadiusBottom > 0f || cornerRadiusTop > 0f))
        {
            int WIDTH = getWidth();
            int HEIGHT = getHeight();

            if (WIDTH > 0 && HEIGHT > 0)
            {
                clipPath.reset();

                int newTop = getPaddingTop();
                int newRight = getPaddingRight();
                int newBottom = getPaddingBottom();
                int newLeft = getPaddingLeft();

                // Equal radii need only one rounded rectangle inside the padding.
                if (cornerRadiusTop == cornerRadiusBottom)
                {
                    rectF.set(newLeft, newTop, WIDTH - newRight, HEIGHT - newBottom);

                    clipPath.addRoundRect(rectF, cornerRadiusTop, cornerRadiusTop, Path.Direction.CW);
                }
                else
                {
                    // Unequal radii are built from three shapes: a rounded top part, a plain
                    // middle band and a rounded bottom part. All are clockwise, so overlaps stay
                    // filled and each shape's unwanted corners are covered by the others. For
                    // example, at 200x100 with no padding, top radius 10 and bottom radius 4, the
                    // shapes (0,0,200,96) rounded 10, (0,10,200,96) and (0,10,200,100) rounded 4
                    // give 10 px top corners and 4 px bottom corners.
                    rectF.set(newLeft, newTop, WIDTH - newRight, HEIGHT - cornerRadiusBottom - newBottom);

                    clipPath.addRoundRect(rectF, cornerRadiusTop, cornerRadiusTop, Path.Direction.CW);

                    rectF.set(newLeft, cornerRadiusTop + newTop, WIDTH - newRight, HEIGHT - cornerRadiusBottom - newBottom);

                    clipPath.addRect(rectF, Path.Direction.CW);

                    rectF.set(newLeft, cornerRadiusTop + newTop, WIDTH - newRight, HEIGHT - newBottom);

                    clipPath.addRoundRect(rectF, cornerRadiusBottom, cornerRadiusBottom, Path.Direction.CW);
                }

                canvas.clipPath(clipPath);
            }
        }

        // The image is drawn after the clip is set, so only the part inside the path appears.
        super.onDraw(canvas);
    }
}
