package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;

/**
 * CirclePageIndicator which supports Infinite Scrolling
 */
public class EndlessCirclePageIndicator extends CirclePageIndicator {

  private boolean mIsEndlessIndicator;
  private int mPageCount;

  /**
   * Creates a {@link EndlessCirclePageIndicator} using the given context.
   *
   * @param context The {@link Context} to use to inflate and create the
   *                {@link EndlessCirclePageIndicator}.
   */
  public EndlessCirclePageIndicator(Context context) {
    this(context, null);
  }

  /**
   * Creates a {@link EndlessCirclePageIndicator} using the given context and
   * set of attributes.
   *
   * @param context The {@link Context} to use to inflate and create the
   *                {@link EndlessCirclePageIndicator}.
   * @param attrs   The attributes to use to configure the
   *                {@link EndlessCirclePageIndicator}.
   */
  public EndlessCirclePageIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.CirclePaginationIndicatorStyle);
  }

  /**
   * Creates a {@link EndlessCirclePageIndicator} using the given context,
   * set of attributes, and base style.
   *
   * @param context  The {@link Context} to use to inflate and create the
   *                 {@link EndlessCirclePageIndicator}.
   * @param attrs    The attributes to use to configure the
   *                 {@link EndlessCirclePageIndicator}.
   * @param defStyle The base style for the
   *                 {@link EndlessCirclePageIndicator}.
   */
  public EndlessCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }


  /**
   * Sets the state of the Infinite Scrolling in the view
   *
   * @param isEndlessIndicator boolean to indicate if scrolling is infinite
   */
  public void setIsEndlessIndicator(boolean isEndlessIndicator) {
    mIsEndlessIndicator = isEndlessIndicator;
  }

  /**
   * Sets the number of pages
   *
   * @param count number of pages
   */
  public void setCount(int count) {
    mPageCount = count;
  }

  @Override
  protected int getAdapterCount() {
    // In endless mode the real page count from setCount is used instead of the adapter's large
    // virtual count.
    return mIsEndlessIndicator ? mPageCount : super.getAdapterCount();
  }

  @Override
  protected int getActualPage(int position) {
    int actualPage = 0;
    if (mIsEndlessIndicator) {
      try {
        // A virtual position maps to a real page by modulo. Example: position 15001 with 3 pages
        // gives 2.
        actualPage = (position % getAdapterCount());
      } catch (ArithmeticException e) {
        MobiLog.getLog().w("CirclePageIndicator", "Exception:" + e.getMessage());
      }
    } else {
      actualPage = super.getActualPage(position);
    }
    return actualPage;
  }
}
