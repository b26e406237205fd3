/*
 * Lays out electronic program guide tiles in a two-dimensional scrolling grid. The x axis is time:
 * each minute after mStartEpochSeconds takes EpgConfig.MINUTE_WIDTH pixels. The y axis holds one
 * ROW_HEIGHT row per channel. Each scrollTo call runs updateForScroll, which works out the pages
 * (time columns), batches (groups of channel rows) and blocks around the viewport and sends them
 * to a background HandlerThread. That thread asks EpgData to load any missing batches and then
 * builds program views through the adapter into mBlocksToRender. The bus event
 * onProgramBatchIndexed records each loaded batch and triggers another build. Posted requestLayout
 * calls then let onLayoutMultiDay add those views on the UI thread and recycle blocks that have
 * left the view. setTimeRange must run before scrolling, because every coordinate conversion
 * depends on mStartEpochSeconds.
 */
package com.symerex.client.connect.core.epg.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgEvents;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.util.MobiUtil;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Data moves through three tiers: batches waiting to load, batches already loaded, and blocks
 * built and then rendered. Separate locks guard each tier because the handler thread and the bus
 * callbacks touch it as well as the UI thread.
 */
public class EpgContentView
   extends ViewGroup
{
   public static final String          TAG                         = EpgContentView.class.getSimpleName();

   /**
    * hasData returns true only when mLayoutMode differs from LAYOUT_NO_DATA.
    */
   private static final int            LAYOUT_NORMAL               = 0;

   // View and layout management
   private static final int            LAYOUT_NO_DATA              = 1;

   /**
    * Used only for the debug log line written on a program click. Program times are epoch seconds
    * and are multiplied by 1000 before formatting.
    */
   private static SimpleDateFormat     startTimeFormat             = new SimpleDateFormat("MM/dd/yy hh:mma");

   private static SimpleDateFormat     endTimeFormat               = new SimpleDateFormat("hh:mma z");

   private static final int            END_OF_LIST                 = -1;

   /**
    * Starts as LAYOUT_NO_DATA, so hasData reports false until the mode changes.
    */
   private int                         mLayoutMode                 = LAYOUT_NO_DATA;

   // info about views
   private EpgViewAdapter              mAdapter;

   // the layout params for the child views of this layout
   private ViewGroup.LayoutParams      mEpgProgramLayoutParams;

   // set the clicklistener for all my epg programs
   private View.OnClickListener        mEpgProgramClickListener;

   // set to true if we are in a layout call. Helps cut down on un-necessary requestLayout calls
   private boolean                     mInLayout                   = false;

   /**
    * When true, layoutProgramView gives each program view a container range starting at the
    * current scroll X and turns on its view decoration. When false, decoration is turned off.
    */
   public boolean                      mCanSnap                    = false;

   // messages queued until the message handler is ready
   private List<Object>                mPendingMessages            = new ArrayList<Object>();

   // list of add added program ids when laying out channel views, used to ensure we dont over-add a program view.
   private ArrayMap<String, Integer>   mAddedPrograms;

   // Program batches needed at the current scroll position
   private HashMap<EpgBatch, EpgBatch> mBatchesToLoadAtCurrentScrollPosition = new HashMap<EpgBatch, EpgBatch>();

   // Program batches that are loading
   private HashMap<EpgBatch, EpgBatch> mBatchesLoading             = new HashMap<EpgBatch, EpgBatch>();

   // Batches that were loaded keyed by batch, to prevent reloading a batch
   private HashMap<EpgBatch, ArrayList<ArrayList<EpgProgram>>> mBatchesLoaded = new HashMap<EpgBatch, ArrayList<ArrayList<EpgProgram>>>();

   // Blocks needed at the current scroll position
   private HashMap<EpgBlock, EpgBlock> mBlocksToRenderAtCurrentScrollPosition = new HashMap<EpgBlock, EpgBlock>();

   // Blocks to render (at current and off-current scroll positions)
   private HashMap<EpgBlock, ArrayList<ArrayList<EpgProgramView>>> mBlocksToRender = new HashMap<EpgBlock, ArrayList<ArrayList<EpgProgramView>>>();

   // Blocks already laid out
   private HashMap<EpgBlock, ArrayList<ArrayList<EpgProgramView>>> mBlocksRendered = new HashMap<EpgBlock, ArrayList<ArrayList<EpgProgramView>>>();

   // whether or not we have populated our channels list
   private boolean                     mChannelDataIndexed         = false;

   // sync lock between modifiy mBlocksToRender and mBlocksRendered
   private final Object                mBlocksLock                 = new Object();

   // sync lock between modify mBatchesLoading
   private final Object                mBatchesLoadingLock         = new Object();

   // Paging variables
   private int                         mPreviousPage               = 0;

   /**
    * The "previous" paging values hold the position last committed by a finished scroll.
    * updateForScroll compares them with the "current" values to detect a page, batch or day
    * crossing. It only overwrites them when isFinished is true.
    */
   private int                         mPreviousPageAtRightEdge    = 0;

   private int                         mCurrentPage                = 0;

   private int                         mCurrentPageAtRightEdge     = 0;

   private int                         mPreviousDay                = 0;

   private int                         mPreviousDayAtRightEdge     = 0;

   private int                         mCurrentDay                 = 0;

   private int                         mCurrentDayAtRightEdge      = 0;

   /**
    * Time origin of the grid: scroll X 0 maps to this epoch second. Set by setTimeRange.
    */
   private long                        mStartEpochSeconds;

   /**
    * Stored by setTimeRange, which uses it only to derive mMaxPageNumber.
    */
   private long                        mEndEpochSeconds;

   /**
    * Lowered by addRowInLayout to the smallest page number of any added view. resetGuide puts it
    * back to this starting value.
    */
   private int                         mLeftPageNumber             = 99999;

   /**
    * Raised by addRowInLayout to the largest page number of any added view. Starts at -1 so the
    * first added view sets it.
    */
   private int                         mRightPageNumber            = -1;

   /**
    * Set by setTimeRange to the index of the last full page in the time range.
    */
   private int                         mMaxPageNumber              = 0;

   private int                         mPreviousBatchNumber        = 0;

   private int                         mPreviousBatchNumberAtBottomEdge = 0;

   private int                         mCurrentBatchNumber         = 0;

   private int                         mCurrentBatchNumberAtBottomEdge = 0;

   /**
    * Recorded by the five-argument scrollTo before it delegates to scrollTo(x, y, isFinished).
    */
   private boolean                     mScrollHorizontally;

   private boolean                     mScrollVertically;

   /**
    * Last position given to scrollTo. Page and day numbers are derived from it, and it is also the
    * fallback left edge for programs with no start time.
    */
   private int                         mCurrentScrollX             = 0;

   private int                         mCurrentScrollY             = 0;

   private LinkedList<EpgProgramView>  mViewCache                  = new LinkedList<EpgProgramView>();

   private EpgScrollListener           mScrollListener             = null;

   private View                        mEmptyView;

   /**
    * Optional overlay marking the current time. layoutNowLineView does nothing while this is null.
    */
   private View                        mNowLineView                = null;

   /**
    * Created lazily by startMessageHandler and quit by shutdown. If the thread has died, the next
    * send creates a new one.
    */
   private HandlerThread               mMessageHandlerThread       = null;

   /**
    * Assigned on the handler thread inside onLooperPrepared, so it can still be null just after
    * the thread starts. Senders then queue their payloads in mPendingMessages.
    */
   private Handler                     mMessageHandler             = null;

   /**
    * Message.what codes the handler switches on. Payloads that wait in mPendingMessages are told
    * apart by type instead: a HashMap means this code and a RequestDataObject means
    * messageRequestData.
    */
   private final int                   messageUpdateBlocksToRender = 1;

   private final int                   messageRequestData          = 2;

   private Context                     mContext;

   /**
    * Static, so shared across every instance. onFinish divides totalElapsed by clickCount to log
    * an average time from click to finish.
    */
   private static long totalElapsed = 0;
   private static long clickCount = 0;

   /**
    * Bundles both maps so one messageRequestData Message.obj can carry them to requestData on the
    * handler thread.
    */
   class RequestDataObject
   {
      public HashMap<EpgBatch, EpgBatch> batchesToLoadAtCurrentScrollPosition;

      public HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentScrollPosition;

      RequestDataObject(HashMap<EpgBatch, EpgBatch> batchesToLoadAtCurrentScrollPosition,
         HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentScrollPosition)
      {
         this.batchesToLoadAtCurrentScrollPosition = batchesToLoadAtCurrentScrollPosition;
         this.blocksToRenderAtCurrentScrollPosition = blocksToRenderAtCurrentScrollPosition;
      }

   }


   /**
    * Key for one loaded unit of program data: one page of time by one group of
    * EpgData.getNumberOfChannelsPerBatch() channel rows. The constructor's first argument is
    * stored as pageNumber.
    */
   class EpgBatch
   {
      public int pageNumber;

      public int batchNumber;


      EpgBatch(int dayNumber, int batchNumber)
      {
         this.pageNumber = dayNumber;
         this.batchNumber = batchNumber;
      }


      @Override
      public String toString()
      {
         return pageNumber + "." + batchNumber;
      }


      @Override
      public int hashCode()
      {
         // For example, page 2 batch 3 hashes to 203. equals compares both fields, so the hash
         // maps still tell keys apart when two hashes happen to match.
         return pageNumber * 100 + batchNumber;
      }


      @Override
      public boolean equals(Object o)
      {
         boolean ret = false;

         if (o instanceof EpgBatch)
         {
            EpgBatch b = (EpgBatch) o;
            if (b.pageNumber == this.pageNumber && b.batchNumber == this.batchNumber)
            {
               ret = true;
            }
         }

         return ret;
      }
   }

   /**
    * Key for a set of views built and laid out together. In block mode it covers
    * CHANNELS_PER_BLOCK rows of one batch on one page. The two-argument constructor sets
    * blockNumber to 0 and is used when blocks are disabled, so that one block covers the whole
    * batch.
    */
   class EpgBlock
   {
      public int pageNumber;

      public int batchNumber;

      public int blockNumber;


      EpgBlock(int pageNumber, int batchNumber)
      {
         this.pageNumber = pageNumber;
         this.batchNumber = batchNumber;
         this.blockNumber = 0;
      }


      EpgBlock(int pageNumber, int batchNumber, int blockNumber)
      {
         this(pageNumber, batchNumber);
         this.blockNumber = blockNumber;
      }


      @Override
      public String toString()
      {
         return pageNumber + "." + batchNumber + "." + blockNumber;
      }


      @Override
      public int hashCode()
      {
         // For example, page 1 batch 2 block 5 hashes to 10205. equals checks all three fields.
         return pageNumber * 10000 + batchNumber * 100 + blockNumber;
      }


      @Override
      public boolean equals(Object o)
      {
         boolean ret = false;

         if (o instanceof EpgBlock)
         {
            EpgBlock b = (EpgBlock) o;
            if (b.pageNumber == this.pageNumber && b.batchNumber == this.batchNumber && b.blockNumber == blockNumber)
            {
               ret = true;
            }
         }

         return ret;
      }
   }


   /**
    * Inflation constructor. Keeps the context and builds the click listener and the shared layout
    * params in init.
    */
   public EpgContentView(Context context, AttributeSet attrs)
   {
      super(context, attrs);

      mContext = context;

      init();
   }


   private void init()
   {
      // descendants never take focus
      setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      // ViewGroups skip onDraw by default. Clearing the flag lets this view draw itself.
      setWillNotDraw(false);

      // Keys are program ids of views currently attached. addRowInLayout uses it to skip a program
      // that a neighbouring block has already added, and recycleProgramView removes ids again.
      mAddedPrograms = new ArrayMap<String, Integer>();

      // One listener is shared by every program view. It logs the program when debug logging is
      // enabled. Clicks less than 1000 ms apart are ignored. Each accepted click records analytics
      // and navigates to channel or program details.
      mEpgProgramClickListener = new View.OnClickListener()
      {
         // Starts at 0, so the first click passes unless the device has been up for less than a
         // second.
         private long clickThreshold = 0;

         @Override
         public void onClick(View v)
         {
            // Counts every click, ignored ones included. onFinish divides by this count to get its
            // average.
            clickCount++;

            onClickTime = System.currentTimeMillis();

            // Safe only because addProgramViewInLayout attaches this listener to EpgProgramView
            // children alone.
            EpgProgramView epgProgramView = (EpgProgramView) v;

            // Log program info for debugging
            EpgProgram program = epgProgramView.getProgram();

            if (program != null && ClientConfigManager.getInstance().getBool("CONFIG_DEBUG_LOG"))
            {
               StringBuilder sb = new StringBuilder();

               // Builds a line such as the name, a newline, then "(start - end)". Times are
               // converted from epoch seconds to milliseconds for Date.
               sb.append(program.getName()).append("\n").
                       append("(").
                       append(startTimeFormat.format(new Date(program.getStartTime()*1000))).
                       append(" - ").
                       append(endTimeFormat.format(new Date(program.getEndTime() * 1000))).
                       append(")");
               String programNameValue = sb.toString();
               MobiLog.getLog().d(TAG, "onClick: {}", programNameValue);
            }

            // Debounce: with an accepted click at 5000 ms, a click at 5600 ms gives 600 and is
            // ignored, while one at 6100 ms passes. Only accepted clicks move clickThreshold
            // forward.
            if(null != program && (SystemClock.elapsedRealtime() - clickThreshold) >= 1000) {
               Analytics.fillNavigationInfo("","", program.mChannelIndex,"","","live content",  program.getName());
               Analytics.logTileInfo();
               clickThreshold = SystemClock.elapsedRealtime();
               // To-be-announced programs open the channel's details instead of the program's. The
               // channel is looked up by id when that id is valid, otherwise by the program's
               // channel index. No navigation happens if neither lookup finds a channel.
               if(program.isToBeAnnounced()){
                  Channel channel = null;
                  String channelId  = program.getChannelId();
                  if(MobiUtil.isValid(channelId)) {
                     channel = EpgData.getInstance().getChannelByID(channelId);
                  } else {
                     channel = EpgData.getInstance().getChannelByIndex(program.mChannelIndex);
                  }

                  if(null != channel) {
                     // The cast requires the view to be hosted with an Activity as its context.
                     Flow.goTo((Activity) getContext(), PathHelper.getChannelDetails(channel));
                  } else {
                     MobiLog.getLog().w(TAG, "Failed to find channel for program: name:{} channelId and its channel index:{}",  program.getName(), program.mChannelIndex);
                  }
               } else {
                  Flow.goTo((Activity) getContext(), PathHelper.getProgramDetails(program.getProgramId(), program.getChannelId()));
               }
            }

         }

         private long onClickTime;

         // Measures time from the last onClickTime and logs it with the running average across all
         // clicks.
         private Runnable onFinish = new Runnable() {
            @Override
            public void run() {
               long elapsed = System.currentTimeMillis() - onClickTime;
               totalElapsed = totalElapsed + elapsed;

               MobiLog.getLog().d(TAG, "onFinish: {}ms, average {}", elapsed, totalElapsed / clickCount);
            }
         };
      };

      // One params object is shared by every child. Real sizes come from the explicit measure
      // calls in addProgramViewInLayout and layoutNowLineView.
      mEpgProgramLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
         ViewGroup.LayoutParams.WRAP_CONTENT);
   }


   @Override
   protected int computeVerticalScrollRange()
   {
      // The scroll range covers the whole channel grid, not only the visible part.
      return EpgConfig.EPG_HEIGHT;
   }


   @Override
   public void requestLayout()
   {
      // While onLayoutMultiDay is adding or removing children, layout requests are dropped,
      // because that pass is already placing every view. Outside layout, requests pass through.
      if (mInLayout == false)
      {
         super.requestLayout();
      }
   }


   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      MobiLog.getLog().d(TAG, "onSizeChanged called, new width {} and height {}", w, h);

      // Writes the new height into the global EpgConfig, so every instance shares it. For example,
      // EPG_HEIGHT 3000 and h 1000 give MAX_SCROLL_Y 2000. If the grid is shorter than the view,
      // the result is 0.
      EpgConfig.DISPLAY_HEIGHT = h;
      EpgConfig.MAX_SCROLL_Y = (EpgConfig.EPG_HEIGHT > EpgConfig.DISPLAY_HEIGHT) ? (EpgConfig.EPG_HEIGHT - EpgConfig.DISPLAY_HEIGHT)
         : 0;

      super.onSizeChanged(w, h, oldw, oldh);

      // post a runnable to the end of the message queue to realign
      post(new Runnable()
      {
         @Override
         public void run()
         {
            // Runs on a later turn of the UI message queue, so the size-change pass finishes
            // before this layout request is handled.
            requestLayout();
         }
      });
   }


   /**
    * Scrolls the view and records the position. It then asks for channel data unless channels have
    * already been requested and indexed, computes the data needed for the new position once
    * channels are indexed, and requests a layout.
    */
   public void scrollTo(int x, int y, boolean isFinished)
   {
      mCurrentScrollX = x;
      mCurrentScrollY = y;
      super.scrollTo(mCurrentScrollX, mCurrentScrollY);

      // Because of the second condition, channels are requested again on every scroll until
      // onChannelDataParsedAndIndexed sets mChannelDataIndexed.
      if (requestChannelsCount == 0 || !mChannelDataIndexed)
      {
         postRequestChannels();
      }

      // check for data changes / new request, but not if we havent loaded channel info yet
      // since no pages will exist yet...
      if (mChannelDataIndexed)
      {
         // Page and batch numbers do not exist before channel data is indexed, so this step waits
         // until then.
         updateForScroll(isFinished);
      }

      requestLayout();
   }


   /**
    * Records which axes are scrolling, then does the same work as the three-argument scrollTo.
    */
   public void scrollTo(boolean scrollHorizontally, boolean scrollVertically, int x, int y, boolean isFinished)
   {
      mScrollHorizontally = scrollHorizontally;
      mScrollVertically = scrollVertically;
      scrollTo(x, y, isFinished);
   }


   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      onLayoutMultiDay(changed, l, t, r, b);
   }


   /**
    * Lets the handler thread ask for a layout by moving the call onto the UI thread that owns this
    * view.
    */
   private void postRequestLayout()
   {
      post(new Runnable()
      {
         @Override
         public void run()
         {
            requestLayout();
         }
      });
   }


   /**
    * Posted from onChannelDataParsedAndIndexed. It passes isFinished true so that any boundary
    * change is committed and data is requested.
    */
   private void postUpdateForScroll()
   {
      post(new Runnable()
      {
         @Override
         public void run()
         {
            updateForScroll(true);
         }
      });
   }


   private void resetData(int layoutMode)
   {
      requestLayout();
   }

   /**
    * Scrolls by the whole-day difference between the current scroll position and the given time.
    * If the target lands before now, it scrolls to now rounded down to the half hour instead. For
    * example, being on day 0 and asking for day 2 gives a diff of 2 and moves 172800 seconds
    * forward. It returns the resulting scroll X, which is unchanged when the diff is 0.
    */
   protected int onDayChange(long time)
   {
      int fromDayNumber = scrollXToDayNumber(mCurrentScrollX);
      int toDayNumber = epochSecondsToDayNumber(time);
      final int diff = toDayNumber - fromDayNumber;
      if(diff != 0)
      {
         long diffSeconds = 24 * 60 * 60 * diff;
         long currentScrollEpochSeconds = scrollXToEpochSeconds(mCurrentScrollX);
         long toScrollEpochSeconds = currentScrollEpochSeconds + diffSeconds;
         long currentTimeEpochSeconds = DateTimeHelper.getCurrentTimeSeconds();

         MobiLog.getLog().d(TAG, "currentScrollEpochSeconds {} toScrollEpochSeconds {} currentTimeEpochSeconds {}", currentScrollEpochSeconds, toScrollEpochSeconds, currentTimeEpochSeconds);

         if (toScrollEpochSeconds >= currentTimeEpochSeconds)
         {
            int toScrollX = epochSecondsToScrollX(toScrollEpochSeconds);
            scrollTo(toScrollX, mCurrentScrollY, true);
         }
         else
         {
            MobiLog.getLog().d(TAG, "scroll to current time rounded to half hour");
            Date currentDate = new Date();
            currentDate.setTime(DateTimeHelper.getCurrentTimeMillis());
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(currentDate);
            int currentMinute = currentCal.get(Calendar.MINUTE);
            // For example, 14:47 gives a remainder of 17, so the minute becomes 30 (14:30).
            // Seconds are not cleared, but epochSecondsToScrollX drops partial minutes anyway.
            int minuteNonmultipleOf30 = currentMinute % 30;
            currentCal.set(Calendar.MINUTE, currentMinute - minuteNonmultipleOf30);
            toScrollEpochSeconds = currentCal.getTimeInMillis() / 1000;

            int toScrollX = epochSecondsToScrollX(toScrollEpochSeconds);
            scrollTo(toScrollX, mCurrentScrollY, true);
         }
      }
      MobiLog.getLog().d(TAG,  "onDayChange to {} from day {} to day {} diff {}", time, fromDayNumber, toDayNumber, diff);

      return mCurrentScrollX;
   }

   /**
    * resetGuide sets the previous pages to -1 and removes all children. The updateForScroll call
    * that follows therefore sees a child count of 0 and always requests data.
    */
   protected void resetLayout()
   {
      resetGuide();
      updateForScroll(true);
   }


   /**
    * Clearing the flag makes scrollTo request channels again and makes onLayout show the empty
    * view until onChannelDataParsedAndIndexed arrives.
    */
   public void refreshData()
   {
      mChannelDataIndexed = false;
      resetLayout();
   }


   protected boolean hasData()
   {
      return mLayoutMode != LAYOUT_NO_DATA;
   }


   /**
    * Registering on the bus is what delivers onProgramBatchIndexed. Each call must be paired with
    * onStopHook to unregister.
    */
   protected void onStartHook()
   {
      BusProvider.getInstance().register(this);
   }


   protected void onStopHook()
   {
      BusProvider.getInstance().unregister(this);
   }


   protected void setAdapter(EpgViewAdapter adapter)
   {
      mAdapter = adapter;
   }


   public void setEmptyView(View emptyView)
   {
      mEmptyView = emptyView;
   }


   /**
    * Drops the adapter and every cache, removes all children and quits the handler thread.
    * makeProgramViewsForBlock and recycleProgramView call the adapter, so setAdapter must run
    * again before this view is reused. A later send finds the thread null and starts a new one.
    */
   protected void shutdown()
   {
      mAdapter = null;

      mViewCache.clear();
      mBlocksRendered.clear();
      mBlocksToRender.clear();
      mBatchesToLoadAtCurrentScrollPosition.clear();
      mBatchesLoading.clear();
      mBlocksToRenderAtCurrentScrollPosition.clear();
      mBatchesLoaded.clear();
      this.removeAllViews();

      if (mMessageHandlerThread != null)
      {
         mMessageHandlerThread.quit();
         mMessageHandlerThread = null;
      }
   }


   // updates the visibility state of the empty view
   private void showEmptyView(int top, int height)
   {
      // Only shows the view. onLayoutMultiDay hides it again once channel data is indexed and no
      // batch is loading.
      if (mEmptyView != null)
      {
         mEmptyView.setVisibility(View.VISIBLE);
      }
   }


   /**
    * Hands the view back to the adapter's recycle cache. Removing its program id lets a later row
    * add that program again.
    */
   protected void recycleProgramView(EpgProgramView v)
   {
      // tell the view cache it can recycle this view
      mAdapter.recycleView(v);
      // certainly not a view we want to lay out if we see again..remove from our added list
      mAddedPrograms.remove(v.getProgramId());
   }


   /**
    * Detaches and recycles every view in the row, then empties the list so the block's stored rows
    * no longer refer to recycled views.
    */
   protected void recycleRowInLayout(ArrayList<EpgProgramView> row)
   {
      for (EpgProgramView v : row)
      {
         recycleProgramViewInLayout(v);
      }
      // clear the row list, now that we've recycled all the views
      row.clear();
   }


   private void recycleBlockInLayout(ArrayList<ArrayList<EpgProgramView>> block)
   {
      for (ArrayList<EpgProgramView> row : block)
      {
         recycleRowInLayout(row);
      }
      // clear the block list, now that we've recycled all the views
      block.clear();
   }


   private void layoutNowLineView()
   {
      // Only works when a now-line view has been set.
      if (mNowLineView != null)
      {
         // Remove it and re-add it to z-order it top-most
         removeViewInLayout(mNowLineView);

         // measure it
         int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
         // Exactly OVERLAY_LINE_WIDTH wide and as tall as this view for measuring. The layout
         // below then spans the full EPG_HEIGHT.
         mNowLineView.measure(MeasureSpec.makeMeasureSpec(EpgConfig.OVERLAY_LINE_WIDTH, MeasureSpec.EXACTLY), heightMeasureSpec);

         // now layout it
         int left = epochSecondsToScrollX(DateTimeHelper.getCurrentTimeSeconds());
         // left is the current time on the grid. For example, 90 minutes after mStartEpochSeconds
         // with MINUTE_WIDTH 5 gives 450.
         int right = left + EpgConfig.OVERLAY_LINE_WIDTH;
         int top = 0;
         int bottom = top + EpgConfig.EPG_HEIGHT;

         mNowLineView.layout(left, top, right, bottom);

         // Index -1 appends the view after every other child, so it draws on top of the program
         // tiles.
         addViewInLayout(mNowLineView, -1, mEpgProgramLayoutParams, false);
      }
   }

   // "This is called when the view should assign a size and position to all of its children."
   private void onLayoutMultiDay(boolean changed, int l, int t, int r, int b)
   {
      // Runs each layout pass on the UI thread. It first drops loaded batches and rendered blocks
      // that the current position no longer needs. It then adds and positions every block the
      // handler thread has built.
      MobiLog.getLog().d(TAG, "onLayout {} {} {} {} {}", changed, l, t, r, b);

      // Set for the whole pass so that the add and remove calls below do not trigger requestLayout
      // again.
      mInLayout = true;

      if (mChannelDataIndexed == false)
      {
         // show the empty view if no channel data loaded yet
         showEmptyView(t, b);
      }
      else
      {
         // Purging before recycling keeps the loaded-batch cache limited to the batches set by the
         // last data request.
         purgeBatchCache();

         recycleOffscreenBlocksInLayout();

         // The handler thread fills mBlocksToRender under this lock, so the move into
         // mBlocksRendered is done under it too.
         synchronized(mBlocksLock) {
            // Keys are collected and removed after the loop, because removing from a HashMap while
            // iterating its keySet would throw ConcurrentModificationException.
            ArrayList<EpgBlock> blocksRendered = new ArrayList();

            // layout blocks that needs to be lay out
            for(EpgBlock block : mBlocksToRender.keySet()) {
               ArrayList<ArrayList<EpgProgramView>> views = mBlocksToRender.get(block);
               // addToLayout true attaches each row's views before positioning them.
               layoutBlockViews(block, views, true);
               mBlocksRendered.put(block, views);
               blocksRendered.add(block);
            }
            for(EpgBlock block : blocksRendered) {
               mBlocksToRender.remove(block);
            }
         }

         if (mEmptyView != null)
         {
            // Here the empty view works as a loading indicator: it shows while any batch is
            // loading and is otherwise invisible.
            mEmptyView.setVisibility(mBatchesLoading.size() > 0 ? View.VISIBLE : View.INVISIBLE);
         }
      }
      mInLayout = false;
      MobiLog.getLog().d(TAG, "onLayoutMultiDay child count {} views in recycle cache {}", getChildCount(), mAdapter != null ? mAdapter.getRecycleCacheSize() : 0);
   }


   /**
    * Attaches each view of a channel row unless its program id is valid and already attached. It
    * widens the left and right page bounds and marks the id as added. Views with an invalid id are
    * never skipped.
    */
   private void addRowInLayout(ArrayList<EpgProgramView> row)
   {
      for (EpgProgramView v : row)
      {
         // skip this view if its program has already been added
         if (MobiUtil.isValid(v.getProgramId()) == true && mAddedPrograms.containsKey(v.getProgramId()))
         {
            continue;
         }
         addProgramViewInLayout(v, -1);
         // The page bounds track the span of pages with attached views: lowest here, highest
         // below.
         if (v.getPageNumber() < mLeftPageNumber)
         {
            mLeftPageNumber = v.getPageNumber();
         }
         if (v.getPageNumber() > mRightPageNumber)
         {
            mRightPageNumber = v.getPageNumber();
         }
         mAddedPrograms.put(v.getProgramId(), ADDED_FLAG);
      }
   }


   private int epochSecondsToDayNumber(long epochSeconds)
   {
      // Integer division truncates toward zero. For example, start plus 90000 seconds is day 1,
      // and a time 3600 seconds before the start still gives day 0.
      return (int) ((epochSeconds - mStartEpochSeconds) / 86400); // 24*60*60
   }


   private int scrollXToPageNumber(int scrollX)
   {
      // For example, with MINUTE_WIDTH 5 and 180-minute pages, scrollX 2000 is 400 minutes and so
      // page 2.
      return scrollX / EpgConfig.MINUTE_WIDTH / EpgData.getPageDurationMinutes();
   }


   private int scrollYToBatchNumber(int scrollY)
   {
      // For example, with ROW_HEIGHT 100 and 20 channels per batch, scrollY 4500 is row 45 and so
      // batch 2.
      return scrollY / EpgConfig.ROW_HEIGHT / EpgData.getNumberOfChannelsPerBatch();
   }


   private int scrollYToBlockNumber(int scrollY)
   {
      // Returns 0 when blocks are disabled. Otherwise, for example, ROW_HEIGHT 100 and
      // CHANNELS_PER_BLOCK 5 turn scrollY 4500 into row 45 and so block 9.
      return (EpgConfig.CHANNELS_PER_BLOCK <= 0) ? 0
         : scrollY / EpgConfig.ROW_HEIGHT / EpgConfig.CHANNELS_PER_BLOCK;
   }


   private long scrollXToEpochSeconds(int scrollX)
   {
      // Truncates to whole minutes first. With MINUTE_WIDTH 5, scrollX 1003 is 200 minutes, giving
      // the start plus 12000 seconds.
      return mStartEpochSeconds + (scrollX / EpgConfig.MINUTE_WIDTH) * 60;
   }


   private int scrollXToDayNumber(int scrollX)
   {
      long epochSeconds = scrollXToEpochSeconds(scrollX);
      // After the round trip through epoch seconds, this equals scrollX / MINUTE_WIDTH minutes
      // divided by 1440.
      return (int) ((epochSeconds - mStartEpochSeconds) / 86400); // 24*60*60
   }


   private long scrollXToDayStartEpochSeconds(int scrollX)
   {
      int dayNumber = scrollXToDayNumber(scrollX);
      // Epoch second at midnight of the grid day that contains scrollX, counted from
      // mStartEpochSeconds rather than from calendar days.
      return mStartEpochSeconds + dayNumber * 86400;
   }


   private int epochSecondsToScrollX(long t)
   {
      // Seconds are divided by 60 before multiplying, so partial minutes are dropped. For example,
      // the start plus 150 seconds is 2 minutes, or 10 px with MINUTE_WIDTH 5.
      return (int) ((t - mStartEpochSeconds) / 60 * EpgConfig.MINUTE_WIDTH);
   }


   /**
    * Only the presence of a key in mAddedPrograms is checked. The value is never compared.
    */
   private final Integer ADDED_FLAG = 1;


   private void addProgramViewInLayout(EpgProgramView child, int atIndex)
   {
      // The last argument, preventRequestLayout true, keeps attaching the view from starting
      // another layout pass.
      addViewInLayout(child, atIndex, mEpgProgramLayoutParams, true);

      EpgProgram program = child.getProgram();
      int width;
      // A negative start or end marks a program with unknown bounds, which is sized to one full
      // page. For example, a 30-minute program with MINUTE_WIDTH 5 is 150 px wide.
      if (program.mStartEpochSeconds >= 0 && program.mEndEpochSeconds >= 0)
      {
         width = (int) ((program.mEndEpochSeconds - program.mStartEpochSeconds) / 60 * EpgConfig.MINUTE_WIDTH);
      }
      else
      {
         width = EpgData.getPageDurationMinutes() * EpgConfig.MINUTE_WIDTH;
      }
      int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      int heightMeasureSpec = MeasureSpec.makeMeasureSpec(EpgConfig.ROW_HEIGHT, MeasureSpec.EXACTLY);
      // Measured to exactly its time span by ROW_HEIGHT. The positions given later in
      // layoutProgramView can still differ, for example when a bound is missing.
      child.measure(widthMeasureSpec, heightMeasureSpec);
      child.setOnClickListener(mEpgProgramClickListener);
   }


   private void recycleProgramViewInLayout(EpgProgramView view)
   {
      // Detaches without a layout request, then returns the view to the adapter and forgets its
      // program id.
      removeViewInLayout(view);
      recycleProgramView(view);
   }


   /**
    * Sets the grid's time origin and clears everything laid out for the old range. For example, a
    * 7-day range with 180-minute pages is 10080 / 180 = 56 pages, so the last index is 55. It is 0
    * if the page duration is 0.
    */
   public void setTimeRange(long startEpochSeconds, long endEpochSeconds)
   {
      mStartEpochSeconds = startEpochSeconds;
      mEndEpochSeconds = endEpochSeconds;

      int pageDurationMinutes = EpgData.getPageDurationMinutes();
      mMaxPageNumber = (pageDurationMinutes != 0) ? (int) ((mEndEpochSeconds - mStartEpochSeconds) / 60 / pageDurationMinutes) - 1 : 0;
      MobiLog.getLog().d(TAG, "setTimeRange maxPageNumber {}", mMaxPageNumber);

      resetGuide();
   }


   /**
    * Places one view: left and right come from the program times, top from its row index times
    * ROW_HEIGHT. Missing times (not above 0) fall back to the visible window, so the view
    * stretches from the current scroll X to the right edge of the display.
    */
   private void layoutProgramView(EpgProgramView programView)
   {
      EpgProgram program = programView.getProgram();

      int left;
      int right;

      if (program.mStartEpochSeconds > 0)
      {
         left = epochSecondsToScrollX(program.mStartEpochSeconds);
      }
      else
      {
         left = mCurrentScrollX;
      }

      if (program.mEndEpochSeconds > 0)
      {
         right = epochSecondsToScrollX(program.mEndEpochSeconds);
      }
      else
      {
         right = mCurrentScrollX + EpgConfig.DISPLAY_WIDTH;
      }

      int top = programView.mChannelIndexForLayout * EpgConfig.ROW_HEIGHT;
      int bottom = top + EpgConfig.ROW_HEIGHT;

      if (mCanSnap)
      {
         double percentPadding = AppManager.isTVDevice() ? EpgConfig.TV_CONTENT_PERCENTAGE : EpgConfig.CONTENT_PERCENTAGE;
         // For example, DISPLAY_WIDTH 1000 and a content percentage of 0.2 give 200 px. The
         // container then runs from the current scroll X to 200 px to its right.
         int pxPadding = (int) ((double) EpgConfig.DISPLAY_WIDTH * percentPadding);

         programView.setContainer(mCurrentScrollX, mCurrentScrollX + pxPadding, left, right);
         programView.mEnableViewDecoration = true;
         programView.setProgramChanged();
      }
      else
      {
         programView.mEnableViewDecoration = false;
      }

      programView.invalidate();

      // When right equals the display's right edge, as it does when the end time is missing, it is
      // widened by one MINUTE_WIDTH so the view reaches past the visible edge.
      if (right == mCurrentScrollX + EpgConfig.DISPLAY_WIDTH)
      {
         right += EpgConfig.MINUTE_WIDTH;
      }

      programView.layout(left, top, right, bottom);
   }


   private void layoutProgramViews(ArrayList<EpgProgramView> views)
   {
      for (EpgProgramView view : views)
      {
         layoutProgramView(view);
      }
   }


   private void startMessageHandler()
   {
      // Builds a new thread when none exists or the old one has died. While a thread is alive this
      // method does nothing.
      if (mMessageHandlerThread == null || mMessageHandlerThread.isAlive() == false)
      {
         // Clearing the old handler first makes senders queue in mPendingMessages until the new
         // looper is ready, instead of posting to a handler whose looper has stopped.
         mMessageHandler = null;

         mMessageHandlerThread = new HandlerThread("messageHandlerThread")
         {
            @Override
            protected void onLooperPrepared()
            {
               super.onLooperPrepared();

               // The handler lives on the background looper, so requestData and
               // updateBlocksToRender run off the UI thread.
               mMessageHandler = new Handler(getLooper())
               {
                  @Override
                  public void handleMessage(Message message)
                  {
                     switch (message.what)
                     {
                        case messageUpdateBlocksToRender:
                        {
                           @SuppressWarnings("unchecked")
                           HashMap<EpgBlock, EpgBlock> blocksToRender = (HashMap<EpgBlock, EpgBlock>) message.obj;
                           // Builds views for any wanted block that is neither waiting nor
                           // rendered. Blocks whose batch has not loaded build nothing yet.
                           updateBlocksToRender(blocksToRender);

                           // this runs on the handler thread, so the layout request is posted to the UI thread
                           postRequestLayout();
                        }
                           break;

                        case messageRequestData:
                        {
                           RequestDataObject obj = ((RequestDataObject) message.obj);
                           HashMap<EpgBatch, EpgBatch> batchesToLoadAtCurrentScrollPosition = obj.batchesToLoadAtCurrentScrollPosition;
                           HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentScrollPosition = obj.blocksToRenderAtCurrentScrollPosition;

                           // Starts loads for any missing batches, then sends an update message to
                           // this same handler.
                           requestData(batchesToLoadAtCurrentScrollPosition, blocksToRenderAtCurrentScrollPosition);
                        }
                           break;

                        default:
                           break;
                     }
                  }
               };

               // Replays the payloads queued before the handler existed, in their original order.
               // Objects of any other type are dropped.
               if (mPendingMessages.size() > 0)
               {
                  for (Object object : mPendingMessages)
                  {
                     Message msg = null;

                     if (object instanceof HashMap)
                     {
                        msg = mMessageHandler.obtainMessage(messageUpdateBlocksToRender, object);
                     }
                     else if (object instanceof RequestDataObject)
                     {
                        msg = mMessageHandler.obtainMessage(messageRequestData, object);
                     }

                     if (msg != null)
                     {
                        mMessageHandler.sendMessage(msg);
                     }
                  }
                  // Cleared after replay so that a later handler start does not send the same
                  // payloads twice.
                  mPendingMessages.clear();
               }
            }
         };

         mMessageHandlerThread.start();
      }

      return;
   }


   /**
    * Sends the map straight away when the handler is ready. Otherwise the map itself is queued,
    * and the replay recognises it by its HashMap type.
    */
   private void sendMessageUpdateBlocksToRender(HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentScrollPosition)
   {
      startMessageHandler();

      if (mMessageHandler != null)
      {
         Message msg = mMessageHandler.obtainMessage(messageUpdateBlocksToRender, blocksToRenderAtCurrentScrollPosition);
         mMessageHandler.sendMessage(msg);
      }
      else
      {
         mPendingMessages.add(blocksToRenderAtCurrentScrollPosition);
      }
   }


   // Sends a request data message to the message handler
   private void sendMessageRequestData(HashMap<EpgBatch, EpgBatch> batchesToLoadAtCurrentScrollPosition,
      HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentScrollPosition)
   {
      // Ensures the thread exists. The handler may still be null afterwards, in which case the
      // object is queued instead.
      startMessageHandler();

      // one message carries both the batches to load and the blocks to render
      RequestDataObject requestDataObject = new RequestDataObject(batchesToLoadAtCurrentScrollPosition,
         blocksToRenderAtCurrentScrollPosition);

      if (mMessageHandler != null)
      {
         Message msg = mMessageHandler.obtainMessage(messageRequestData, requestDataObject);
         mMessageHandler.sendMessage(msg);
      }
      else
      {
         mPendingMessages.add(requestDataObject);
      }
   }


   /**
    * Counts requestData calls, only for the debug log.
    */
   private int requestDataCount = 0;
   // Runs on the message handler thread
   private void requestData(HashMap<EpgBatch, EpgBatch> batchesToLoadAtCurrentScrollPosition,
      HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentScrollPosition)
   {
      // For each wanted batch that is neither loading nor loaded, marks it as loading and asks
      // EpgData to load and index it. The block map goes along with the request and comes back in
      // the indexed event. An update is always sent at the end so that batches already in the
      // cache render without waiting.
      requestDataCount++;
      MobiLog.getLog().d(TAG, "requestData {} threadId {}", requestDataCount, Thread.currentThread().getName());

      for (EpgBatch batch : batchesToLoadAtCurrentScrollPosition.keySet())
      {
         if (isBatchLoading(batch))
         {
            MobiLog.getLog().d(TAG, "requestData batch is loading {}", batch.toString());
         }
         else if (isBatchLoaded(batch))
         {
            MobiLog.getLog().d(TAG, "requestData batch is loaded {}", batch.toString());
         }
         else
         {
            // Marked before the request so that an overlapping request for the same batch is
            // skipped. onProgramBatchIndexed clears the mark.
            loadingBatch(batch, true);
            EpgData.getInstance().loadAndIndexPrograms(batch.pageNumber, batch.batchNumber, blocksToRenderAtCurrentScrollPosition);
         }
      }

      sendMessageUpdateBlocksToRender(blocksToRenderAtCurrentScrollPosition);
   }

   /**
    * Non-zero once any channel request has gone out. scrollTo uses it together with
    * mChannelDataIndexed.
    */
   private int requestChannelsCount = 0;
   /**
    * Sends a request for all channels, skipped while the time scroll offset is negative.
    */
   private void postRequestChannels()
   {
      // Only request if time scroll offset is not negative
      if (mCurrentScrollX >= 0)
      {
         requestChannelsCount++;
         EpgData.getInstance().getChannels(new ChannelRequestInfo(ChannelRequestInfo.RequestType.CHANNEL_ALL, null, null));
      }
   }


   public void setScrollListener(EpgScrollListener scrollListener)
   {
      mScrollListener = scrollListener;
   }


   /**
    * Adds or removes the batch from the in-flight set under its lock. requestData runs on the
    * handler thread and onProgramBatchIndexed runs on the bus thread, and both use this set.
    */
   private void loadingBatch(EpgBatch batch, boolean loading)
   {
      synchronized (mBatchesLoadingLock)
      {
         if (loading)
         {
            mBatchesLoading.put(batch, batch);
         }
         else
         {
            mBatchesLoading.remove(batch);
         }
      }
   }


   private boolean isBatchLoading(EpgBatch batch)
   {
      synchronized (mBatchesLoadingLock)
      {
         return mBatchesLoading.containsKey(batch);
      }
   }

   private final Object mBatchesLoadedLock = new Object();

   /**
    * A null program list removes the batch. Otherwise the list is stored, replacing any earlier
    * one.
    */
   private void loadedBatch(EpgBatch batch, ArrayList<ArrayList<EpgProgram>> programs)
   {
      synchronized (mBatchesLoadedLock)
      {
         if (programs != null)
         {
            mBatchesLoaded.put(batch, programs);
         }
         else
         {
            mBatchesLoaded.remove(batch);
         }
      }
   }


   private boolean isBatchLoaded(EpgBatch batch)
   {
      synchronized (mBatchesLoadedLock)
      {
         return mBatchesLoaded.containsKey(batch);
      }
   }


   /**
    * Keeps only loaded batches that are in the set from the last data request. That set changes
    * only when updateForScroll decides to request data, so the cache is trimmed to the latest
    * neighbourhood of up to nine batches.
    */
   private void purgeBatchCache()
   {
      ArrayList<EpgBatch> batchesToRemove = new ArrayList<EpgBatch>();
      synchronized (mBatchesLoadedLock)
      {
         Collection<EpgBatch> batchKeys = mBatchesLoaded.keySet();
         if (batchKeys != null && batchKeys.size() > 0)
         {
            Iterator<EpgBatch> iterator = batchKeys.iterator();
            EpgBatch batch;
            while (iterator.hasNext())
            {
               batch = iterator.next();
               // Removal is deferred to the loop below, because removing while iterating the
               // keySet would throw ConcurrentModificationException.
               if (!mBatchesToLoadAtCurrentScrollPosition.containsKey(batch))
               {
                  batchesToRemove.add(batch);
               }
            }
            if (batchesToRemove.size() > 0)
            {
               for (EpgBatch b : batchesToRemove)
               {
                  MobiLog.getLog().d(TAG, "purgeBatchCache remove {}", b.toString());
                  mBatchesLoaded.remove(b);
               }
            }
         }
      }
   }


   /**
    * Drops every loaded batch. resetGuide calls it when the guide is rebuilt.
    */
   private void clearBatchCache()
   {
      synchronized (mBatchesLoadedLock)
      {
         mBatchesLoaded.clear();
      }
   }


   private synchronized void recycleOffscreenBlocksInLayout()
   {
      // Rendered blocks that the latest updateForScroll no longer lists are detached, recycled and
      // forgotten.
      ArrayList<EpgBlock> blocksToRecycle = new ArrayList();

      // Keys are collected first and removed afterwards, so the keySet is not changed during
      // iteration.
      for(EpgBlock block : mBlocksRendered.keySet()) {
         if(!mBlocksToRenderAtCurrentScrollPosition.containsKey(block)) {
            blocksToRecycle.add(block);
         }
      }

      for(EpgBlock block : blocksToRecycle) {
         ArrayList<ArrayList<EpgProgramView>> views  = mBlocksRendered.get(block);
         if(null != views) {
            recycleBlockInLayout(views);
         }
         synchronized (mBlocksLock){
            // Also drops any pending copy, so a recycled block is rebuilt from fresh views if it
            // is needed again.
            mBlocksToRender.remove(block);
         }
         synchronized(mBlocksLock) {
            mBlocksRendered.remove(block);
         }
      }
   }

   // Getting called when datamanager is finished indexing a program batch request
   // (Or loading it from the cache to batch loaded cache)
   @Subscribe
   public void onProgramBatchIndexed(EpgEvents.ProgramBatchIndexedEvent event)
   {
      // A null program list still leads to the update below, so blocks whose batches are already
      // cached still render.
      ArrayList<ArrayList<EpgProgram>> programs = event.mProgramsIndexed;
      if (programs != null)
      {
         EpgBatch batch = new EpgBatch(event.mPageNumber, event.mBatchNumber);

         MobiLog.getLog().d(TAG, "onProgramBatchIndexed {} contains {} channels, threadId {}", batch.toString(), programs.size(), Thread.currentThread().getName());

         // The batch leaves the in-flight set before its programs are stored. A batch that
         // finished loading is therefore no longer reported as loading.
         loadingBatch(batch, false);
         loadedBatch(batch, programs);
      }

      // This hashmap is for the new calculate blocks to render as well
      @SuppressWarnings("unchecked")
      HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentPosition = (HashMap<EpgBlock, EpgBlock>) event.objectToReturnToSubscriber;

      // The map is the one requestData passed to EpgData. It comes back as
      // objectToReturnToSubscriber and describes the blocks wanted when the request was made.
      sendMessageUpdateBlocksToRender(blocksToRenderAtCurrentPosition);
   }


   // Update blocks to render takes our latest HashMap of x/y grid positions to render at current scroll position
   // Checks which of those are neither to be rendered nor rendered yet
   // And builds those blocks, to be rendered the next onLayout pass
   private synchronized boolean updateBlocksToRender(HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentScrollPosition) {
      // Returns true if at least one new block was built. Blocks whose batch is not loaded yet
      // return null from makeProgramViewsForBlock, are left out, and are retried on the next
      // update.
      boolean blocksUpdated = false;

      ArrayList<EpgBlock> blocks = new ArrayList<EpgBlock>();

      // Only the check for existing blocks holds the lock. Views are built through the adapter
      // outside it, so onLayout is not blocked while they are made.
      synchronized (mBlocksLock){
         for (EpgBlock block : blocksToRenderAtCurrentScrollPosition.keySet()) {
            // only if we don't already have the block
            if(!mBlocksRendered.containsKey(block) && !mBlocksToRender.containsKey(block)) {
               blocks.add(block);
            }
         }
      }

      for(EpgBlock block : blocks) {
         ArrayList<ArrayList<EpgProgramView>> views = makeProgramViewsForBlock(block);
         if(views != null) {
            synchronized(mBlocksLock) {
               mBlocksToRender.put(block, views);
               blocksUpdated = true;
            }
         }
      }
      return blocksUpdated;
   }


   /**
    * Returns one view list per channel row of the block, or null when the block's batch is not
    * loaded or holds no channels.
    */
   private ArrayList<ArrayList<EpgProgramView>> makeProgramViewsForBlock(EpgBlock block) {
      // Get from batch loaded cache
      EpgBatch batch = new EpgBatch(block.pageNumber, block.batchNumber);

      ArrayList<ArrayList<EpgProgram>> programsForBatch = null;
      ArrayList<ArrayList<EpgProgramView>> programViews = null;

      synchronized(mBatchesLoadedLock) {
         programsForBatch = mBatchesLoaded.get(batch);
      }
      // if we got batch data...
      if(null != programsForBatch && (programsForBatch.size() > 0)){
         programViews = new ArrayList<ArrayList<EpgProgramView>>();

         // Gives the block's first row within its batch. For example, CHANNELS_PER_BLOCK 5 and
         // CHANNELS_PER_BATCH 20 put block 6 at row 30 % 20 = 10.
         int topChannelBlockIndex = (block.blockNumber * EpgConfig.CHANNELS_PER_BLOCK) % EpgConfig.CHANNELS_PER_BATCH;
         int nextExpectedIndex = (block.batchNumber * EpgConfig.CHANNELS_PER_BATCH) + topChannelBlockIndex;

         if (EpgConfig.CHANNELS_PER_BLOCK > 0)
         {
            int topBlockChannelIndex = (block.blockNumber * EpgConfig.CHANNELS_PER_BLOCK) % EpgConfig.CHANNELS_PER_BATCH;
            // The last row is clipped to the channels the batch holds. Continuing the example,
            // rows 10 to 14 become 10 to 11 if the batch has 12 channels.
            int bottomBlockChannelIndex = topBlockChannelIndex + EpgConfig.CHANNELS_PER_BLOCK - 1;
            if (bottomBlockChannelIndex >= programsForBatch.size())
            {
               bottomBlockChannelIndex = programsForBatch.size() - 1;
            }

            for (int i = topBlockChannelIndex; i <= bottomBlockChannelIndex; i++)
            {
               // make the views for the program list of a channel
               ArrayList<EpgProgramView> views = mAdapter.makeViewsForChannelPrograms(programsForBatch.get(i), block.pageNumber);

               views.size();
               programViews.add(views);
            }
         }
         else
         {
            // Without blocks the whole batch is built. A channel with no programs gets placeholder
            // views, indexed by its absolute channel number, which starts at batchNumber ×
            // CHANNELS_PER_BATCH and counts up one per row.
            for (ArrayList<EpgProgram> channelPrograms : programsForBatch)
            {
               // we may need to create an "empty" placholder program
               ArrayList<EpgProgramView> views;
               if (channelPrograms.size() > 0)
               {
                  views = mAdapter.makeViewsForChannelPrograms(channelPrograms, block.pageNumber);
               }
               else
               {
                  views = mAdapter.makeEmptyViewsForChannel(nextExpectedIndex, EpgData.getNumberOfPagesPerDay(), mStartEpochSeconds, block);
               }
               views.size();
               programViews.add(views);
               nextExpectedIndex += 1;
            }
         }
      }
      return programViews;
   }


   // Need to call this whether view is detached (and re-added) or not, to set the layout params with their programs values
   private void layoutBlockViews(EpgBlock block, ArrayList<ArrayList<EpgProgramView>> channels, boolean addToLayout)
   {
      // Positions every view of each row and attaches the rows first when addToLayout is true.
      // updateProgramView passes false to reposition views that are already attached.
      for (ArrayList<EpgProgramView> channel : channels)
      {
         if(addToLayout)
         {
            addRowInLayout(channel);
         }
         layoutProgramViews(channel);
      }
   }
   
   /**
    * Maps a channel index to the program view picked as that channel's focus target through
    * EpgView.setChannelFocusable.
    */
   private ArrayMap<Integer, EpgProgramView> mMinScrollPrograms = new ArrayMap<Integer, EpgProgramView>();
   
   public void resetMinScrollPrograms()
   {
      mMinScrollPrograms.clear();
   }

   /**
    * Scans a row for attached program views and picks a focus target for its channel, stopping at
    * the first attached view whose channel already has a target. A target moves to a view whose
    * right edge is further left but still past MIN_SCROLL_X. For example, with an old right edge
    * of 900, a new one of 600 and MIN_SCROLL_X 300, the target moves. Without a target, only the
    * row's first view is taken. The grandparent must be an EpgView.
    */
   private void updateFocusable(ArrayList<EpgProgramView> row) {
      if (MobiUtil.isEmpty(row))
      {
         return;
      }
      
      EpgView epgView = (EpgView) getParent().getParent();

      for (EpgProgramView programView : row)
      {
         if (mAddedPrograms.containsKey(programView.getProgramId()))
         {
            int channelIndex = programView.getChannelIndex();
            if (mMinScrollPrograms.containsKey(channelIndex))
            {
               EpgProgramView oldProgramView = mMinScrollPrograms.get(channelIndex);

               if (oldProgramView.getRightPosition() > programView.getRightPosition()
                     && programView.getRightPosition() > EpgConfig.MIN_SCROLL_X)
               {
                  epgView.setChannelFocusable(channelIndex, programView.getId());
                  mMinScrollPrograms.put(channelIndex, programView);
               }

               break;
            }
            else if (row.indexOf(programView) == 0 && programView.getRightPosition() > EpgConfig.MIN_SCROLL_X)
            {
               epgView.setChannelFocusable(channelIndex, programView.getId());
               mMinScrollPrograms.put(channelIndex, programView);

               break;
            }
         }
      }
   }


   /**
    * Works out the pages, batches and blocks around the viewport and hands them to the handler
    * thread. When isFinished is true and a boundary was crossed, or when no children exist, it
    * sends a full data request. Otherwise it only sends an update that builds blocks from batches
    * already loaded. While a scroll is still moving, boundary crossings are noticed but not
    * committed.
    */
   private void updateForScroll(boolean isFinished)
   {
      boolean requestData = false;
      HashMap<EpgBlock, EpgBlock> blocksToRenderAtCurrentPosition = null;

      // update current page and batch numbers
      mCurrentPage = scrollXToPageNumber(mCurrentScrollX);
      mCurrentBatchNumber = scrollYToBatchNumber(mCurrentScrollY);
      mCurrentDay = scrollXToDayNumber(mCurrentScrollX);
      // check if we've crossed a page or batch boundary as defined at x/y scroll, and if so need
      // to purge/load batch cache items etc...
      if (mCurrentPage != mPreviousPage || (mPreviousBatchNumber != mCurrentBatchNumber))
      {

         // the scroll state should indicate idle?
         if(isFinished)
         {
            if(mCurrentDay != mPreviousDay) {
               if(mScrollListener != null) {
                  // The listener hears of a day change only after a finished scroll that also
                  // crossed a page or batch boundary.
                  mScrollListener.scrollChangedDay(mCurrentDay);
               }
               mPreviousDay = mCurrentDay;
            }

            mPreviousPage = mCurrentPage;
            mPreviousBatchNumber = mCurrentBatchNumber;
            requestData = true;
         }
      }

      mCurrentPageAtRightEdge = scrollXToPageNumber(mCurrentScrollX + EpgConfig.DISPLAY_WIDTH);
      mCurrentBatchNumberAtBottomEdge = scrollYToBatchNumber(mCurrentScrollY + EpgConfig.DISPLAY_HEIGHT);
      mCurrentDayAtRightEdge = scrollXToDayNumber(mCurrentScrollX + EpgConfig.DISPLAY_WIDTH);

      if ((mCurrentPageAtRightEdge != mPreviousPageAtRightEdge ||
              (mPreviousBatchNumberAtBottomEdge != mCurrentBatchNumberAtBottomEdge)))
      {
         // the scroll state should indicate idle?
         if(isFinished)
         {
            if(mCurrentDayAtRightEdge != mPreviousDayAtRightEdge) {
               mPreviousDayAtRightEdge = mCurrentDayAtRightEdge;
            }

            mPreviousPageAtRightEdge = mCurrentPageAtRightEdge;
            mPreviousBatchNumberAtBottomEdge = mCurrentBatchNumberAtBottomEdge;

            requestData = true;
         }
      }

      // check the left and right neighbor pages, if they need to load
      int pageLeft = mCurrentPage - 1;
      // The neighbourhood is the current page and batch plus one on each side, clipped at 0 and,
      // for pages, at EpgData.getMaxPageNumber. batchBottom has no upper clip.
      if (pageLeft < 0)
      {
         pageLeft = 0;
      }

      // check the left and right neighbor pages, if they need to load
      int pageRight = mCurrentPage + 1;
      if (pageRight > EpgData.getMaxPageNumber())
      {
         pageRight = EpgData.getMaxPageNumber();
      }

      // check the upper and bottom neighbor batch, if they need to load
      int batchTop = mCurrentBatchNumber - 1;
      if (batchTop < 0)
      {
         batchTop = 0;
      }

      int batchBottom = mCurrentBatchNumber + 1;

      blocksToRenderAtCurrentPosition = new HashMap<EpgBlock, EpgBlock>();

      // block logic always get blacks at current scroll position, whether we need to request data or not
      mBlocksToRenderAtCurrentScrollPosition.clear();

      if (EpgConfig.CHANNELS_PER_BLOCK > 0)
      {
         int topBlockNumber = scrollYToBlockNumber(mCurrentScrollY);
         int bottomBlockNumber = scrollYToBlockNumber(mCurrentScrollY + EpgConfig.DISPLAY_HEIGHT);
         // For example, 20 channels per batch and 5 per block give 4 blocks per batch, so block 9
         // belongs to batch 2. Each visible block is wanted on the left, current and right pages.
         int blocksPerBatch = EpgConfig.CHANNELS_PER_BATCH / EpgConfig.CHANNELS_PER_BLOCK;

         for (int i = topBlockNumber; i <= bottomBlockNumber; i++)
         {
            int batchNumber = i / blocksPerBatch;

            for (int pageNumber = pageLeft; pageNumber <= pageRight; pageNumber++)
            {
               EpgBlock block = new EpgBlock(pageNumber, batchNumber, i);
               mBlocksToRenderAtCurrentScrollPosition.put(block, block);

               blocksToRenderAtCurrentPosition.put(block, block);
            }
         }
      }
      else
      {
         // For example, page 4 batch 2 gives pages 3 to 5 by batches 1 to 3, or nine blocks. At
         // page 0 batch 0 the clipping leaves four.
         for (int batchNumber = batchTop; batchNumber <= batchBottom; batchNumber++)
         {
            for (int pageNumber = pageLeft; pageNumber <= pageRight; pageNumber++)
            {
               EpgBlock block = new EpgBlock(pageNumber, batchNumber);
               mBlocksToRenderAtCurrentScrollPosition.put(block, block);

               blocksToRenderAtCurrentPosition.put(block, block);
            }
         }
      }

      // if there's nothing loaded at all (initially, or if the parent asked for a total reload)
      // then prepare a request
      if (getChildCount() == 0)
      {
         // With nothing attached, for example after resetGuide, any leftover in-flight marks are
         // dropped so that every batch can be requested again.
         mBatchesLoading.clear();
         requestData = true;
      }

      // request the batches around the current scroll position
      if (requestData)
      {
         // Batches always cover the three-by-three neighbourhood, even in block mode where only
         // the visible blocks are built.
         HashMap<EpgBatch, EpgBatch> batchesToLoadAtCurrentPosition = new HashMap<EpgBatch, EpgBatch>();
         mBatchesToLoadAtCurrentScrollPosition.clear();

         for (int batchNumber = batchTop; batchNumber <= batchBottom; batchNumber++)
         {
            for (int pageNumber = pageLeft; pageNumber <= pageRight; pageNumber++)
            {
               EpgBatch batch = new EpgBatch(pageNumber, batchNumber);
               mBatchesToLoadAtCurrentScrollPosition.put(batch, batch);
               batchesToLoadAtCurrentPosition.put(batch, batch);
            }
         }

         // Take the load request off the UI thread and dispatch the info for requestData to the message handler
         // It in turn passes it to the datamanager, which loads and indexes the batches, letting us know when it's done with our
         // onProgramBatchIndexed event callback
         sendMessageRequestData(batchesToLoadAtCurrentPosition, blocksToRenderAtCurrentPosition);
      }
      // No need to ask the epgdata to request data... see if we can re-layout to show updated batch cells
      else
      {
         // Even without a new request, blocks for batches loaded since the last pass can now be
         // built.
         sendMessageUpdateBlocksToRender(blocksToRenderAtCurrentPosition);
      }
   }

   /**
    * Runs layoutProgramView again on every rendered view without reattaching any. Snap decorations
    * and the fallback edges, which depend on mCurrentScrollX, then match the current scroll.
    */
   public void updateProgramView(){
      synchronized (mBlocksLock){
         for(EpgBlock block : mBlocksRendered.keySet()) {
            ArrayList<ArrayList<EpgProgramView>> views = mBlocksRendered.get(block);
            layoutBlockViews(block, views, false);
         }
      }
   }

   public void onChannelDataParsedAndIndexed(EpgEvents.ChannelDataParsedAndIndexedEvent event)
   {
      // may be called off the UI thread, so the update is posted
      mChannelDataIndexed = true;
      postUpdateForScroll();
   }


   //reset whole epg guide for refresh
   private synchronized void resetGuide()
   {
      // Setting the previous pages to -1 makes the next finished updateForScroll see a page
      // change. Removing all views also forces a data request through the child-count check.
      mPreviousPage = -1;
      mPreviousPageAtRightEdge = -1;
      mCurrentPage = 0;
      mCurrentPageAtRightEdge = 0;
      mPreviousDay = 0;
      mPreviousDayAtRightEdge = 0;
      mCurrentDay = 0;
      mCurrentDayAtRightEdge = 0;
      mLeftPageNumber = 99999;
      mRightPageNumber = -1;
      mMaxPageNumber = 0;
      mPreviousBatchNumber = 0;
      mPreviousBatchNumberAtBottomEdge = 0;
      mCurrentBatchNumber = 0;
      mCurrentBatchNumberAtBottomEdge = 0;

      // Loaded batches, added ids and both block maps are cleared along with the child views. The
      // in-flight batch set is left for updateForScroll to clear once it finds no children.
      clearBatchCache();
      mAddedPrograms.clear();
      mBlocksToRender.clear();
      mBlocksRendered.clear();
      removeAllViews();
      invalidate();
   }

}
