/*
 * Hosts a SurfaceView for video output inside a RelativeLayout, then sizes it, centers it and
 * reports on it. As the surface's SurfaceHolder callback, it tracks whether the surface exists and
 * wakes threads blocked in waitForSurface when it is created. It also forwards creation, size
 * changes and destruction to a single VideoViewObserver. setVideoResolution and setViewMode feed
 * onMeasure, which picks the size from the video aspect ratio and the mode, and onLayout centers
 * each child. Methods that change views from other threads post their work to the main looper.
 */
package com.symerex.client.mediaengine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symerex.client.mediaengine.util.SysUtils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoView extends RelativeLayout implements SurfaceHolder.Callback {

    private static final boolean    DEBUG                                   = false;
    /**
     * A relative aspect difference at or below 1% counts as a match in onMeasure, which then keeps
     * the measured size.
     */
    private static final float      MAX_ASPECT_RATIO_DEFORMATION_FRACTION   = 0.01f;

    //  The View containing a surface to draw the video on
    private SurfaceView mSurfaceView = null;
    /**
     * Black view that clearVideoView lays over the hidden surface and showVideoView removes; null
     * while none is shown.
     */
    private View        mPlaceHolder = null;

    // Observer of video view notifications which's interested in rendering changes.
    private VideoViewObserver               mObserver       = null;
    /**
     * One-permit semaphore. addObserver takes the permit and removeObserver returns it, so a
     * second addObserver blocks until the current observer is removed.
     */
    private Semaphore           mObserverLock   = null;

    // Lock to support wait until surface is created
    private Lock            mSurfaceLock            = null;
    /**
     * Signalled by surfaceCreated and awaited in waitForSurface, each only while holding
     * mSurfaceLock.
     */
    private Condition       mSurfaceCreatedCond     = null;

    private enum SurfaceState {
        Dead, Created
    }

    private SurfaceState    mSurfaceState           = SurfaceState.Dead;

    private ViewMode mViewMode          = ViewMode.ASPECT_FIT;
    private int     mVideoWidth         = 0;
    private int     mVideoHeight        = 0;

    /**
     * Video width divided by height, set by setVideoResolution. 0 means no resolution has been
     * set, and onMeasure then keeps the default size.
     */
    private float   videoAspectRatio    = 0;

    // Constructor(s) --------------------------------------------------------------------------------------------

    public VideoView(Context context) {
        // Every constructor creates the semaphore and the surface lock before _addVideoView
        // registers this view as the surface callback.
        super(context);

        mObserver       = null;
        mObserverLock   = new Semaphore(1);

        mSurfaceLock        = new ReentrantLock();
        mSurfaceCreatedCond = mSurfaceLock.newCondition();

        _addVideoView(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mObserver       = null;
        mObserverLock   = new Semaphore(1);

        mSurfaceLock        = new ReentrantLock();
        mSurfaceCreatedCond = mSurfaceLock.newCondition();

        _addVideoView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mObserver       = null;
        mObserverLock   = new Semaphore(1);

        mSurfaceLock        = new ReentrantLock();
        mSurfaceCreatedCond = mSurfaceLock.newCondition();

        _addVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        mObserver       = null;
        mObserverLock   = new Semaphore(1);

        mSurfaceLock        = new ReentrantLock();
        mSurfaceCreatedCond = mSurfaceLock.newCondition();

        _addVideoView(context);
    }

    public void addObserver(VideoViewObserver observer) {

        _logDebug("addObserver(" + observer.toString() + ") entered");

        SysUtils.sysAssert(observer != null);

        try {
            // Blocks while another observer holds the permit. If interrupted, the method calls
            // itself and waits again, so the interrupt is not passed on.
            mObserverLock.acquire();

            // Assigned under this object's monitor, the same one the _notify methods hold, so a
            // notification runs with either the old or the new observer.
            synchronized(this) {
                mObserver = observer;
            }
        } catch(InterruptedException e) {
            addObserver(observer);
        }

        _logDebug("addObserver(" + observer.toString() + ") left");
    }

    public void removeObserver(VideoViewObserver observer) {

        _logDebug("removeObserver(" + observer.toString() + ") entered");

        // Only the currently registered observer may remove itself. Releasing the permit
        // afterwards lets a blocked addObserver continue.
        SysUtils.sysAssert(observer == mObserver && mObserver != null);

        synchronized(this) {
            mObserver = null;
            mObserverLock.release();
        }

        _logDebug("removeObserver(" + observer.toString() + ") left");
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public boolean isSurfaceAlive() {
        _logDebug("isSurfaceAlive(): " + mSurfaceState);
        return SurfaceState.Created == mSurfaceState;
    }
    /*
     * SurfaceHolder.Callback Interface Methods:
     */
    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder,int format, int width, int height) {
        // Only logs; size notifications come from onMeasure and setVisibility instead.
        _logDebug("surfaceChanged(...)" + format + ":" + width + ":" + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _logDebug("surfaceCreated(...)");

        mSurfaceLock.lock();
        {
            mSurfaceState = SurfaceState.Created;
            // Wakes all waiters in waitForSurface. The notification runs after unlock so observer
            // callbacks do not run under mSurfaceLock.
            mSurfaceCreatedCond.signalAll();
        }
        mSurfaceLock.unlock();

        _notifyVideoSurfaceCreated(mSurfaceView.getWidth(), mSurfaceView.getHeight());
    }

    /**
     * After this the state is Dead again, so a later waitForSurface blocks until the next
     * surfaceCreated. The observer is notified after the lock is released.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        _logDebug("surfaceDestroyed(...)");

        mSurfaceLock.lock();
        {
            mSurfaceState = SurfaceState.Dead;
        }
        mSurfaceLock.unlock();

        _notifyVideoSurfaceDestroyed();
    }

    /**
     * The try covers only posting the task. Anything thrown inside run happens later on the main
     * thread and is not caught here.
     */
    public void showVideoView() {
        try {
            if (mSurfaceView != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(mPlaceHolder);
                        mPlaceHolder = null;
                        mSurfaceView.setVisibility(VISIBLE);
                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * Does nothing unless an observer is registered. Otherwise, on the main thread, it hides the
     * surface and adds a black placeholder using the surface's layout params.
     */
    public void clearVideoView() {
        try {
            if (mSurfaceView != null && mObserver != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mSurfaceView.setVisibility(INVISIBLE);
                        mPlaceHolder = new View(mSurfaceView.getContext());
                        mPlaceHolder.setLeft(mSurfaceView.getTop());
                        mPlaceHolder.setRight(mSurfaceView.getTop());
                        mPlaceHolder.setTop(mSurfaceView.getTop());
                        mPlaceHolder.setBottom(mSurfaceView.getTop());
                        mPlaceHolder.setBackgroundColor( Color.BLACK );
                        addView(mPlaceHolder, mSurfaceView.getLayoutParams());
                        mPlaceHolder.setVisibility(VISIBLE);
                    }
                });
            }
        } catch (Exception e) {}
    }

    public void setVideoResolution(int aWidth, int aHeight) {

        _logDebug("setVideoResolution " + aWidth + ":" + aHeight);
        mVideoWidth = aWidth;
        mVideoHeight = aHeight;

        // Only a change of ratio requests a new layout. For example, 1920x1080 followed by
        // 1280x720 both give about 1.778, so the second call stores the new size without one.
        float widthHeightRatio = (float) mVideoWidth / mVideoHeight;

        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /**
     * With no known aspect ratio, the default measured size is kept. Otherwise NORMAL uses the
     * video's pixel size, FILL keeps the view size, ASPECT_FIT shrinks one side to fit the video
     * ratio, and ASPECT_FILL grows one side so the view is covered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        _logDebug( "onMeasure(" + widthMeasureSpec + "," + widthMeasureSpec + "): ");
        if (getVisibility() != GONE) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

            if (videoAspectRatio != 0.0f) {
                if (mViewMode == ViewMode.NORMAL) {
                    width = mVideoWidth;
                    height = mVideoHeight;
                } else if (mViewMode == ViewMode.ASPECT_FIT) {
                    // Example with 16:9 video: a 1000x1000 view gives 1.778 / 1.0 - 1 = 0.778, so
                    // height becomes 1000 / 1.778 = 562. A 2000x1000 view gives 1.778 / 2.0 - 1 =
                    // -0.111, so width becomes 1000 * 1.778 = 1777.
                    float viewAspectRatio = (float) width / height;
                    float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
                    if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
                    }
                    else if (aspectDeformation > 0) {
                        //Screen too tall, Letterbox Top and Bottom
                        height = (int) (width / videoAspectRatio);
                    }
                    else {
                        //Screen too wide, Letterbox Left and Right
                        width = (int) (height * videoAspectRatio);
                    }
                } else if (mViewMode == ViewMode.FILL) {
                    // Keep the measured view size
                } else if (mViewMode == ViewMode.ASPECT_FILL) {
                    // Example: a 2000x1000 view with 16:9 video gives 2.0 / 1.778 - 1 = 0.125, so
                    // height becomes 2000 / 1.778 = 1125, taller than the view.
                    float viewAspectRatio = (float) width / height;
                    float aspectDeformation = viewAspectRatio / videoAspectRatio - 1;
                    if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
                    }
                    else if (aspectDeformation > 0) {
                        //Screen too wide, Fill Left and Right
                        height = (int) (width / videoAspectRatio);
                    }
                    else {
                        //Screen too tall, Fill Top and Bottom
                        width = (int) (height * videoAspectRatio);
                    }
                }
                // Re-runs the RelativeLayout measure pass with exact specs of the chosen size.
                // setMeasuredDimension below then sets this view's own size to the same values.
                int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                super.onMeasure(widthSpec, heightSpec);
            }
            setMeasuredDimension(width, height);
            // Reported on every measure pass, but it only reaches the observer while the surface
            // is valid.
            _notifyVideoSurfaceChange(width, height);
        } else {
            // A GONE view measures as zero and reports a 0x0 surface.
            measureChildren(0, 0);
            setMeasuredDimension(0, 0);
            _notifyVideoSurfaceChange(0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        _logDebug("onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + "): ");

        // Centers each child. For a 1000x1000 view and a 1000x562 child, top is (1000 - 562) / 2 =
        // 219 and bottom is 1000 - 219 = 781, which keeps the child 562 high.
        int width = r - l;
        int height = b - t;

        if(getVisibility() != GONE) {
            for (int ndx=0;  ndx < getChildCount(); ndx++) {
                View chldView = getChildAt(ndx);

                int chldWidth = chldView.getMeasuredWidth();
                int chldHeight = chldView.getMeasuredHeight();

                int chldLeft = (width-chldWidth)/2;
                int chldTop = (height-chldHeight)/2;

                int chldRight = (width-chldLeft);
                int chldBottom = (height-chldTop);

                chldView.layout(chldLeft,chldTop,chldRight, chldBottom);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE and INVISIBLE report a 0x0 surface before the change. VISIBLE sends nothing here;
        // the next report comes from onMeasure.
        switch (visibility)    {
            case View.GONE:    _notifyVideoSurfaceChange(0,0);    break;
            case View.VISIBLE:    /* notify surface change handled by surfaceChanged(...) */ break;
            case View.INVISIBLE:    _notifyVideoSurfaceChange(0,0);    break;
            default:
                //Do nothing
                break;
        }
        super.setVisibility(visibility);
        // Children, including any placeholder, get the same visibility as this view.
        for (int ndx=0; ndx<getChildCount(); ndx++) {
            getChildAt(ndx).setVisibility(visibility);
        }
    }

    /**
     * Blocks the calling thread until surfaceCreated has run. await releases mSurfaceLock while
     * waiting, and the loop re-checks after every wake-up. SurfaceHolder callbacks arrive on the
     * main thread, so calling this there would wait on itself.
     */
    public void waitForSurface() {
        _logDebug("waitForSurface() called");
        mSurfaceLock.lock(); {
            try {
                while (!isSurfaceAlive()) {
                    _logDebug("waitForSurface(): waiting for surface creation");
                    mSurfaceCreatedCond.await();
                }
            } catch(InterruptedException e) {
                // An interrupt restarts the wait through recursion while the lock is still held.
                // The reentrant lock counts the extra hold, and each level's finally releases one.
                waitForSurface();
            } finally {
                mSurfaceLock.unlock();
            }
        }
    }


    /**
     * Setting the same LayoutParams again on the main thread makes the view request a new layout,
     * so onMeasure applies the current mode. Posting the task lets callers use this from any
     * thread.
     */
    private void relayoutView() {
        final VideoView view = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lParams = view.getLayoutParams();
                view.setLayoutParams(lParams);
            }
        });
    }

    public void setViewMode(ViewMode aMode) {
        if (mViewMode != aMode) {
            mViewMode = aMode;
            relayoutView();
        }
    }

    /*
     * Private Methods:
     */
    @SuppressLint("NewApi")
    private void _addVideoView(Context ctx) {

        _logDebug("_addVideoView(...)");

        // The SurfaceView becomes the first child, and this view receives its surface callbacks.
        // The RGBA_8888 format is set before the view is attached.
        mSurfaceView = new SurfaceView(ctx);
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        addView(mSurfaceView);
    }

    /**
     * All three _notify methods hold this object's monitor. Observer callbacks therefore run under
     * it and cannot overlap the mObserver assignments in addObserver and removeObserver.
     */
    private synchronized void _notifyVideoSurfaceCreated(int width, int height) {
        if (mObserver != null)
            mObserver.videoSurfaceCreated(this, width, height);
    }

    private synchronized void _notifyVideoSurfaceChange(int width, int height) {
        // Skips the report while the surface is missing or invalid, such as before surfaceCreated
        // or after surfaceDestroyed.
        if ((mSurfaceView.getHolder().getSurface() != null) && (mSurfaceView.getHolder().getSurface().isValid()) && (mObserver != null))
            mObserver.videoSurfaceChanged(this, width, height);
    }

    private synchronized void _notifyVideoSurfaceDestroyed() {
        if (mObserver != null)
            mObserver.videoSurfaceDestroyed(this);
    }


    private static void _logDebug(String msg) {
        // Debug output is disabled; only the log level is queried
        MobiLogger.MelogLevel();
    }
}
