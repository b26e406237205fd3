/*
 * A ViewPager that turns its own pages on a timer and keeps a large position offset so pages can
 * be scrolled without end. A handler posts one delayed message; each time it arrives the pager
 * moves to the next item and posts the next message, so rotation loops until stopAutoRotate
 * removes the pending message. Touch-down pauses the loop and touch-up or cancel resumes it, as do
 * window visibility changes. Rotation only runs once setAutoRotateEnabled(true) has been called.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symerex.client.connect.core.util.ClientConfigManager;

import java.lang.ref.WeakReference;

/**
 * View Pager which supports auto rotation of pages.
 * Also supports infinite scrolling
 */
public class AutoRotateViewPager extends ViewPager {

  private boolean mShouldAutoRotate;
  /**
   * Guards startAutoRotate so that repeated touch-up or visibility events do not restart the timer
   * while a message is already pending.
   */
  private boolean mIsRotating;
  private static final int ROTATE_WHAT = 0;
  private Handler mHandler;
  private int mActualCount;
  /**
   * Delay between page turns, read from client config with a fallback of 5000; it is passed to
   * sendEmptyMessageDelayed, so it is in milliseconds.
   */
  private final int DEFAULT_INTERVAL = ClientConfigManager.getInstance().getInt(
      "auto_rotate_interval",
      Integer.valueOf("5000"));

  private long mInterval = DEFAULT_INTERVAL;

  public AutoRotateViewPager(Context context) {
    super(context);
    init();
  }

  public AutoRotateViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    mHandler = new AutoRotateHandler(this);
  }

  /**
   * Sets the actual number of pages
   *
   * @param count positive whole number
   */
  public void setActualCount(int count) {
    mActualCount = count;
  }

  /**
   * Sets whether the pager should auto rotate
   *
   * @param shouldAutoRotate auto rotation flag
   */
  public void setAutoRotateEnabled(boolean shouldAutoRotate) {
    mShouldAutoRotate = shouldAutoRotate;
  }

  /**
   * Gets whether the pager should auto rotate
   *
   * @return {@code true} if rotation is enabled
   */
  public boolean isAutoRotateEnabled() {
    return mShouldAutoRotate;
  }

  @Override
  public void setCurrentItem(int item) {
    if (getAdapter().getCount() == 0) {
      super.setCurrentItem(item, false);
    } else {
      // Shifts the requested item into the middle region so the user can swipe both ways; with
      // mActualCount 3 and an adapter count of 30, item 7 maps to 15000 + 7 = 15007.
      super.setCurrentItem(getOffset() + (item % getAdapter().getCount()), false);
    }
  }

  private int getOffset() {
    // An empty adapter gets no offset, which also keeps the modulo in setCurrentItem from dividing
    // by zero.
    return getAdapter().getCount() == 0 ? 0 : mActualCount * 5000;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        startAutoRotate();
        break;
      case MotionEvent.ACTION_DOWN:
        stopAutoRotate();
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * Start rotating, if not rotating already
   */
  public void startAutoRotate() {
    if (!mIsRotating && mShouldAutoRotate) {
      sendMessage(mInterval);
      mIsRotating = true;
    }
  }

  /**
   * Stop rotating, if rotating already
   */
  public void stopAutoRotate() {
    if (mHandler != null && mIsRotating) {
      mIsRotating = false;
      mHandler.removeMessages(ROTATE_WHAT);
    }
  }

  // rotate by moving to the next item
  private void rotate() {
    int nextItem = getCurrentItem();
    PagerAdapter adapter = getAdapter();
    if (adapter != null) {
      int count = adapter.getCount();
      if (count > 1) {
        // When the next position equals the adapter count it wraps to 0, so with 4 items position
        // 3 moves to 0.
        nextItem++;
        if (nextItem < 0) {
          setCurrentItem(count - 1, true);
        } else if (nextItem == count) {
          setCurrentItem(0, true);
        } else {
          setCurrentItem(nextItem, true);
        }
      }
    }
  }

  // send message to UI thread for rotating after sometime
  private void sendMessage(long delayTimeInMills) {
    if (mHandler != null) {
      // Removing any pending message first keeps at most one rotation queued, so the interval is
      // not shortened by duplicate posts.
      mHandler.removeMessages(ROTATE_WHAT);
      mHandler.sendEmptyMessageDelayed(ROTATE_WHAT, delayTimeInMills);
    }
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    switch (visibility) {
      case View.VISIBLE:
        startAutoRotate();
        break;
      default:
        stopAutoRotate();
    }
  }

  private static class AutoRotateHandler extends Handler {
    private final WeakReference<AutoRotateViewPager> viewPagerWeakRef;

    AutoRotateHandler(AutoRotateViewPager viewPager) {
      // Only a weak reference to the pager is kept, so a queued message does not by itself keep
      // the view reachable.
      viewPagerWeakRef = new WeakReference<>(viewPager);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case ROTATE_WHAT:
          AutoRotateViewPager viewPager = viewPagerWeakRef.get();
          if (viewPager != null) {
            viewPager.rotate();
            // Reschedules after each turn, which is what keeps rotation going.
            viewPager.sendMessage(viewPager.mInterval);
          }
          break;
        default:
          break;
      }
    }

  }
}
