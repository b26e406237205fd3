package com.symerex.client.connect.core.ui.msmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.symerex.client.connect.core.R;

/**
 * View that will draw dots for the scanning animation
 **/
public class MSProgressIndicator extends View {

    //Index of the active dot, this will be drawn in a different color
    private int mActiveDotIndex = 0;

    //Number of dots that will be drawn
    private int mNumberOfDots;

    //Horizontal offset that centers the row of dots in the available width
    private int mPadding;

    //Boolean that will represent whether the progress indicator
    //is currently in progress(searching for a device)
    private boolean isInProgress;

    //Handler used to post runnables to repeatdly draw the dots
    private Handler mHandler;

    //Runnable that will be used to make a new dot be the active one
    //in the animation loop
    private Runnable mProgressRunnable = new Runnable() {

        @Override
        public void run() {

            //Determine which one is the active dot and wrap around the list
            //if needed
            if (mNumberOfDots != 0) {
                // The zero check keeps the modulo from dividing by zero before the first measure
                // pass or when the width holds no dot.
                mActiveDotIndex = (mActiveDotIndex + 1) % mNumberOfDots;
            }

            //Invalidate the view to request a draw
            invalidate();

            // Only rescheduling while in progress ends the loop; stopProgress flips the flag and
            // clears the queue, so no further tick runs.
            if (isInProgress) {

                //Make sure that we continue to indicate searching with our progress indicator
                mHandler.postDelayed(mProgressRunnable, mProgressSpeed);
            }
        }
    };
    private int mActiveColor;
    private int mInactiveColor;
    private final float mDotSize;
    private final float mSpacing;

    //How often the animation will update
    private final int mProgressSpeed;


    private Paint mPaint;

    public MSProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mActiveColor = getResources().getColor(R.color.multiscreen_device_list_gradient_start);
        mInactiveColor = getResources().getColor(R.color.multiscreen_inactive_device_text);
        mDotSize = getResources().getDimensionPixelSize(R.dimen.progress_dot_size);
        mSpacing = getResources().getDimensionPixelSize(R.dimen.progress_dot_spacing);
        mProgressSpeed = getResources().getInteger(R.integer.progress_speed);
        mHandler = new Handler();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Get the width measurement
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        //Height is the dot size plus the top and bottom padding
        int measuredHeight = getPaddingTop() + getPaddingBottom() + (int) mDotSize;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        // Dots are counted from the content width only, so padding never holds a dot; this also
        // sets mPadding as a side effect.
        mNumberOfDots = this.getNumberOfDots(measuredWidth- getPaddingLeft() -
                getPaddingRight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int i = 0; i<mNumberOfDots; i++){
            // Each slot is mDotSize + mSpacing wide, with half the spacing before the dot; for
            // example, with size 10, spacing 6 and mPadding 2, dot 1 starts at 2 + 3 + 16 = 21
            // past the left padding.
            int location = (int) (getPaddingLeft() + mPadding + mSpacing /2 +
                    i*(mSpacing + mDotSize));

            // When stopped, every dot is drawn inactive, even though mActiveDotIndex keeps its
            // last value.
            if(isInProgress && mActiveDotIndex == i){
                mPaint.setColor(mActiveColor);
            }else{
                mPaint.setColor(mInactiveColor);
            }

            canvas.drawCircle(location + mDotSize/2, getPaddingTop() +
                    mDotSize /2, mDotSize /2, mPaint);
        }
    }

    /**
     * Calculates the number of dots that should be drawn
     * to fill the parameter, while mantaining the space between
     * them
     **/
    private int getNumberOfDots(int measuredWidth) {
        // Truncation drops a partial slot; for example, 100 px with size 10 and spacing 6 gives 6
        // dots, with 4 px left over.
        int dots = (int) (measuredWidth/(mDotSize + mSpacing));

        // Half the leftover goes on each side to center the row; in the 100 px example mPadding is
        // 2.
        mPadding = (int) (((float) measuredWidth%(mDotSize + mSpacing))/2);

        return dots;
    }

    /**
     * Starts the progress indicator
     **/
    public void startProgress(){
        if(!isInProgress){
            isInProgress = true;
            // Starting at -1 means the first tick, posted at once, advances to dot 0.
            mActiveDotIndex = -1;
            // Clearing pending posts first keeps a restart from running two loops in parallel.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(mProgressRunnable);
        }
    }

    /**
     * Stops the progress indicator
     **/
    public void stopProgress(){
        if(isInProgress){
            isInProgress = false;
            mHandler.removeCallbacksAndMessages(null);
            invalidate();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility != VISIBLE){
           // Hiding the view drops the pending tick, so the loop stops while isInProgress stays
           // true; a later startProgress call is ignored until stopProgress is called.
           mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick so the handler no longer reposts the runnable or holds this view
        // after it leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }
}
