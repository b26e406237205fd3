/*
 * Lays out a horizontal row of time header cells, one per 30 minutes, placed by their minute
 * offset and reused as the guide scrolls. mDayTimeSlot maps minute offsets to labels: first
 * today's slots from midnight, later the range given to setTimeRange. The first layout adds a
 * fixed buffer of cells. After a horizontal scrollTo, later layouts move cells that scrolled off
 * one end into a cache and rebind them at the other end, so the child count stays steady.
 * positionItems then places every child, starting from the first child's time.
 */
package com.symerex.client.connect.core.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * EpgTimeLineView is a custom view which contains all the timelines in the guide. It recycles views
 * as the guide scrolls horizontally.
 */
public class EpgTimeLineView extends ViewGroup
{
   public static final String TAG = EpgTimeLineView.class.getSimpleName();

   private static final int ITEM_TIME_LENGTH = 30; // minutes

   private boolean mScrollHorizontally;

   /**
    * Holds the pixel width of one cell once onSizeChanged runs; before that it equals
    * ITEM_TIME_LENGTH.
    */
   private int mItemWidth = ITEM_TIME_LENGTH;

   private int mPreviousScrollX = 0;

   private int mCurrentScrollX = 0;

   /**
    * Scroll position, in cell widths, that the current children line up with; compared with
    * scrollX / mItemWidth to decide how many cells to move.
    */
   private int mScrollTravelTracker = 0;

   private boolean mInitialViewsAdded = false;

   private LinkedList<EpgTimeLineItemView> mViewCache =
      new LinkedList<EpgTimeLineItemView>();

   /**
    * Keys are minute offsets 0, 30, 60 and so on, with capacity for one day of 48 slots.
    */
   private HashMap<Short, String> mDayTimeSlot =
      new HashMap<Short, String>(24 * 60 / ITEM_TIME_LENGTH);

   private long mStartEpochSeconds;

   private long mEndEpochSeconds;

   public EpgTimeLineView(Context context)
   {
      super(context);
      init();
   }

   public EpgTimeLineView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      init();
   }

   public EpgTimeLineView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      init();
   }

   private void init()
   {
      setWillNotDraw(false);
      setFocusable(false);

      // Labels today's 48 half-hour slots: key 0 is local midnight and key 1410 is 23:30.
      final long sMillis = DateTimeHelper.getCurrentDayMidnightTimeMillis();
      long incrementingMilli = sMillis;
      for (short i = 0, increment = 0; i < 24 * 60 / ITEM_TIME_LENGTH; i++, incrementingMilli +=
         ITEM_TIME_LENGTH * 60 * 1000L, increment += ITEM_TIME_LENGTH)
      {
         Date date = new Date(incrementingMilli);
         mDayTimeSlot.put(increment, DateTimeHelper.getTimeInFormatHMMA(date));
      }
   }

   @Override
   protected int computeVerticalScrollRange()
   {
      return getHeight();
   }

   @Override
   public void scrollTo(int x, int y)
   {
      // Recorded so recycleViews can compare it with the previous position.
      mCurrentScrollX = x;
      super.scrollTo(x, y);
   }

   /**
    * Only calls with horizontal true make the next layout recycle cells.
    */
   public void scrollTo(boolean horizontal, boolean vertical, int x, int y)
   {
      mScrollHorizontally = horizontal;
      scrollTo(x, y);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      // A cell's pixel width is the configured minute width times 30 minutes.
      mItemWidth = EpgConfig.MINUTE_WIDTH * ITEM_TIME_LENGTH;
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom)
   {
      if (!mInitialViewsAdded)
      {
         Calendar cal = Calendar.getInstance();
         Date date = new Date(DateTimeHelper.getCurrentTimeMillis());
         cal.setTime(date);
         // Clamped at 0 so the first cell never starts before offset 0.
         short leftPositionInMinutes =
            (short)(cal.get(Calendar.HOUR_OF_DAY) - EpgConfig.MINUTES_TO_UPDATE);
         if (leftPositionInMinutes <= 0)
         {
            leftPositionInMinutes = 0;
         }
         short rightPositionInMinutes =
            (short)(leftPositionInMinutes + EpgConfig.HORIZONTAL_BUFFER_IN_TIME);

         // Measures first so getMeasuredHeight is set before child cells are measured against it.
         measure(0, 0);

         addInitialViews(leftPositionInMinutes, rightPositionInMinutes);

         mInitialViewsAdded = true;
      }
      else
      {
         recycleViews();
      }
      positionItems();
   }

   private void addInitialViews(short leftPositionInMinutes,
                                short rightPositionInMinutes)
   {
      for (short i = leftPositionInMinutes; i < rightPositionInMinutes; i +=
         ITEM_TIME_LENGTH)
      {
         if (!addView(i, false))
         {
            break;
         }
      }
      // Starts the tracker at the first cell's index in cell widths, so recycling counts from
      // where the initial cells begin.
      mScrollTravelTracker = EpgView.timeToWidth(leftPositionInMinutes) / mItemWidth;
   }

   private void recycleViews()
   {
      boolean rightScroll;

      if (mScrollHorizontally)
      {
         if (mCurrentScrollX - mPreviousScrollX > 0)
         {
            rightScroll = true;
         }
         else
         {
            rightScroll = false;
         }

         // With mItemWidth 300, tracker 2 and scrollX 1000 the position is 3, so one cell moves
         // from the left end to the right.
         int timeLineScrollPosition = mCurrentScrollX / mItemWidth;

         if (rightScroll && timeLineScrollPosition > mScrollTravelTracker)
         {

            // Scrolling to right add to right
            while (timeLineScrollPosition > mScrollTravelTracker)
            {
               mScrollTravelTracker += 1;
               // Each step detaches the leftmost cell and rebinds it 30 minutes after the current
               // last cell.
               addToScrapList((EpgTimeLineItemView)getChildAt(0));
               EpgTimeLineItemView cell = (EpgTimeLineItemView)getChildAt(getChildCount() - 1);
               short newTime = (short)(cell.getTime() + ITEM_TIME_LENGTH);
               addView(newTime, false);
            }
         }

         if (!rightScroll && timeLineScrollPosition <= mScrollTravelTracker - 1)
         {

            // Scrolling to left add to left
            while (timeLineScrollPosition <= mScrollTravelTracker - 1)
            {
               mScrollTravelTracker -= 1;
               // Mirrors the right case: the rightmost cell goes to the cache and comes back 30
               // minutes before the first cell.
               addToScrapList((EpgTimeLineItemView)getChildAt(getChildCount() - 1));
               EpgTimeLineItemView cell = (EpgTimeLineItemView)getChildAt(0);
               short newTime = (short)(cell.getTime() - ITEM_TIME_LENGTH);
               addView(newTime, true);
            }
         }
         mPreviousScrollX = mCurrentScrollX; // stores the previous scroll position
         // Cleared so layouts not caused by a horizontal scroll leave the cells alone.
         mScrollHorizontally = false;
      }
   }

   private boolean addView(short newTime, boolean left)
   {
      EpgTimeLineItemView child = getView();
      if (child != null)
      {
         // A time with no map entry gives a null label, which setTime ignores, so a reused cell
         // keeps its old text.
         child.setTime(mDayTimeSlot.get(newTime), newTime);
         View timeBound = child.findViewById(R.id.time_cell_separator);
         ViewGroup.LayoutParams paramsTimeBound = timeBound.getLayoutParams();
         // When a new day comes, increase the height of time bound to show a hard break
         // between two days.
         if (newTime % (24 * 60) == 0)
         {
            paramsTimeBound.height =
               (int)getResources().getDimension(R.dimen.EpgRowHeaderHeight);
         }
         else
         {
            paramsTimeBound.height =
               (int)getResources().getDimension(R.dimen.EpgTimeSeparatorHeight);
         }
         timeBound.setLayoutParams(paramsTimeBound);
         ViewGroup.LayoutParams p = child.getLayoutParams();

         if (p == null)
         {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
               ViewGroup.LayoutParams.WRAP_CONTENT);
         }

         // Index 0 prepends for left scrolls and -1 appends; addViewInLayout adds the child
         // without requesting another layout while one is running.
         addViewInLayout(child, left ? 0 : -1, p, true);

         // Each cell is forced to exactly one cell width and to the row's full measured height.
         child.measure(MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
      }
      // False stops addInitialViews early.
      return child != null;
   }

   /**
    * Detached cells stay in the cache until getView takes them from its end.
    */
   private void addToScrapList(EpgTimeLineItemView view)
   {
      if (view != null)
      {
         detachViewFromParent(view);
         mViewCache.addLast(view);
      }
   }

   private EpgTimeLineItemView getView()
   {
      // Reuses the most recently cached cell and inflates a new one only when the cache is empty.
      return mViewCache.isEmpty() ? (EpgTimeLineItemView)LayoutInflater.from(
         getContext()).inflate(R.layout.epg_time_cell, null) : mViewCache.removeLast();
   }

   private void positionItems()
   {
      int height = getHeight();
      int currentRight = 0;

      // Needs at least one child; the row's first left edge is that child's minute offset
      // converted to pixels by EpgView.timeToWidth.
      int currentLeft =
         EpgView.timeToWidth(((EpgTimeLineItemView)getChildAt(0)).getTime());
      // Only the first cell is narrowed by the separator margin; later cells take the full width,
      // each starting where the previous one ended.
      int itemWidth =
         mItemWidth
            - (int)getResources().getDimension(R.dimen.EpgTimeSeparatorMargin);
      currentRight = currentLeft + itemWidth;
      int childCount = getChildCount();
      for (int index = 0; index < childCount; ++index)
      {
         View lView = getChildAt(index);
         View timeBound = lView.findViewById(R.id.time_cell_separator);
         // The first cell's separator is hidden, so no line shows at the left edge of the row.
         timeBound.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
         lView.layout(currentLeft, 0, currentRight, height);

         currentLeft = currentRight;
         currentRight = currentLeft + mItemWidth;
      }
   }

   protected void shutdown()
   {
      mDayTimeSlot.clear();
      mViewCache.clear();
      removeAllViews();
   }

   /**
    * Keys start at 0 for startEpochSeconds and rise by 30 until endEpochSeconds, which is
    * excluded; a six-hour range gives 12 keys, 0 to 330.
    */
   private void initializeMinutesOffsetToTimeStringMap(long startEpochSeconds,
                                                       long endEpochSeconds)
   {
      mDayTimeSlot.clear();
      // the length of each epg time slot is 30 minutes
      long incrementingMillis = startEpochSeconds * 1000;
      final long endTimeMillis = endEpochSeconds * 1000;
      for (short increment = 0; incrementingMillis < endTimeMillis; incrementingMillis +=
         ITEM_TIME_LENGTH * 60 * 1000L, increment += ITEM_TIME_LENGTH)
      {
         Date date = new Date(incrementingMillis);
         mDayTimeSlot.put(increment, DateTimeHelper.getTimeInFormatHMMA(date));
      }
   }

   public void setTimeRange(long startEpochSeconds, long endEpochSeconds)
   {
      mStartEpochSeconds = startEpochSeconds;
      mEndEpochSeconds = endEpochSeconds;
      // Clearing the children and mInitialViewsAdded makes the next layout rebuild the initial
      // cells with the new labels.
      removeAllViews();
      initializeMinutesOffsetToTimeStringMap(startEpochSeconds, endEpochSeconds);
      mInitialViewsAdded = false;
      invalidate();
   }
}
