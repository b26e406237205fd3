/*
 * Draws one guide program cell: its title, trimmed and faded to fit, plus a play, purchase or
 * prepaid button that starts playback when tapped, shown for a program airing now on non-TV
 * devices. The owner calls setContainer with the visible container edges and the cell's own edges,
 * then setProgram. onDraw redoes the text position, trimming, background and button only when the
 * size or program changed, marked by mTextLeft being -1 or by mProgramChanged. Each draw that
 * shows the button stores its hit region, which onTouchEvent uses to track a press and its
 * release.
 */
package com.symerex.client.connect.core.epg.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.guide.Channel;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.VendingManager;

public class EpgProgramView extends LinearLayout
{
   public static final String TAG = EpgProgramView.class.getSimpleName();

   /**
    * Half-size in pixels of the box around the press point; moving outside it before release
    * cancels the press.
    */
   private static final int PLAY_BUTTON_MAX_SWIPE = 35;

   private EpgProgram mProgram;

   /**
    * Set when a different program is bound or by setProgramChanged, and cleared at the end of
    * onDraw's layout pass.
    */
   private boolean mProgramChanged = false;

   private String mProgramName;

   private Paint mPaint = null;

   private int mViewWidth = 0;

   private int mViewHeight = 0;

   private boolean mShowPlayBtn;

   private Bitmap mPlayBtn;

   /**
    * -1 is the value onSizeChanged sets to force onDraw to recompute the layout.
    */
   private float mTextLeft = 0;

   private float mTextAscent;

   private Rect mBounds = new Rect();

   private int mContainerRight;

   private int mContainerLeft;

   private int mLeft;

   private int mRight;

   /**
    * Hit area of the play button; rebuilt on each draw that shows the button and null while it is
    * hidden.
    */
   private Region mPlayBtnRegion;

   /**
    * Treated as armed while its left bound is nonzero; setting it to all zeros disarms the press.
    */
   private Region mActionDownRegion = new Region();

   private Shader mTextShader;

   private float mMinimumTextWidth;

   private int mChannelIndex;

   public int mChannelIndexForLayout;

   private float mTitleTextMarginLeft;

   private float mTitleTextMarginRight;

   /**
    * When false, onDraw skips the fade shader and the play button; setProgramChanged turns it back
    * on.
    */
   public boolean mEnableViewDecoration = true;

   private boolean mIsTvLayout;

   public EpgProgramView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
      mIsTvLayout = AppManager.isTVDevice();
      // assign a new id, so subtree doesn't confuse Android's auto-focus
      setId(View.generateViewId());
   }

   public EpgProgramView(Context context)
   {
      this(context, null);
   }

   /**
    * The container values are the visible area's edges and left/right are this cell's edges, all
    * in the same coordinate space; onDraw and the touch region read them.
    */
   public void setContainer(int containerLeft, int containerRight, int left, int right)
   {
      mContainerLeft = containerLeft;
      mContainerRight = containerRight;
      mLeft = left;
      mRight = right;
   }

   /**
    * When the cell starts left of the visible edge and crosses it, returns the hidden width so the
    * title stays in view; mLeft 100, mContainerLeft 250 and mRight 400 give 150. Otherwise returns
    * 0.
    */
   private int getTextMarginLeft()
   {
      int padding = 0;
      if (mLeft < mContainerLeft && mContainerLeft < mRight)
      {
         padding = mContainerLeft - mLeft;
      }
      return padding;
   }

   /**
    * Pins the button to the visible right edge when the cell runs past it, else to the cell's
    * right end, centered vertically; mContainerRight 800, mLeft 600, button width 40 and padding
    * 10 give left 150. The hit region spans the full height and includes the right padding.
    */
   private void drawPlayBtnBitmap(Canvas canvas, int playBtnRightPadding)
   {
      int left = 0;

      if (mRight > mContainerRight)
      {
         left =
            (int)(mContainerRight - mLeft - mPlayBtn.getWidth()
               - playBtnRightPadding);
      }
      else
      {
         left =
            (int)(mViewWidth - mPlayBtn.getWidth() - playBtnRightPadding);
      }
      canvas.drawBitmap(mPlayBtn,
         left, ((mViewHeight - mPlayBtn.getHeight()) / 2), null);
      mPlayBtnRegion =
         new Region(left, 0, mPlayBtn.getWidth() + left + playBtnRightPadding,
            mViewHeight);
   }

   /**
    * Picks the bitmap by purchase status: purchased gets play, prepaid gets prepaid, and any other
    * status gets purchase; getPlayBtnPressState mirrors this for the pressed look.
    */
   private Bitmap getPlayBtnNormState()
   {
      if (mProgram.getPurhaseStatus() == VendingManager.PurchaseStatus.PURCHASED)
      {
         return EpgResources.epgBtnPlayNormal;
      }
      else if (mProgram.getPurhaseStatus() == VendingManager.PurchaseStatus.WAS_PREPAID)
      {
         return EpgResources.epgBtnPrepaidNormal;
      }
      return EpgResources.epgBtnPurchaseNormal;
   }

   private Bitmap getPlayBtnPressState()
   {
      if (mProgram.getPurhaseStatus() == VendingManager.PurchaseStatus.PURCHASED)
      {
         return EpgResources.epgBtnPlayPressed;
      }
      else if (mProgram.getPurhaseStatus() == VendingManager.PurchaseStatus.WAS_PREPAID)
      {
         return EpgResources.epgBtnPrepaidPressed;
      }
      return EpgResources.epgBtnPurchasePressed;
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      MobiLog.getLog().d(TAG, " onSizeChanged to {} X {} from {} X {}", w, h, oldw,
         oldh);
      // Makes the next onDraw measure the title again against the new size.
      mTextLeft = -1;
      mViewWidth = w;
      mViewHeight = h;
   }

   @Override
   public boolean onTouchEvent(MotionEvent e)
   {
      final int action = e.getAction();

      final int x = (int)e.getX();
      final int y = (int)e.getY();

      switch (action)
      {

         // A press inside the button shows the pressed bitmap, arms a 70-pixel box around the
         // touch point and consumes the event.
         case MotionEvent.ACTION_DOWN:
            if (mPlayBtnRegion != null && mPlayBtnRegion.contains(x, y))
            {
               mPlayBtn = getPlayBtnPressState();
               invalidate();
               mActionDownRegion.set(x - PLAY_BUTTON_MAX_SWIPE,
                  y - PLAY_BUTTON_MAX_SWIPE, x + PLAY_BUTTON_MAX_SWIPE,
                  y + PLAY_BUTTON_MAX_SWIPE);
               return true;
            }
            break;
         // Playback starts only if the release is inside the button and the press is still armed.
         // The channel comes from the program's own channel index; a missing channel skips
         // playback but still restores the normal bitmap.
         case MotionEvent.ACTION_UP:
            if (mPlayBtnRegion != null && mPlayBtnRegion.contains(x, y)
               && mActionDownRegion.getBounds().left != 0)
            {
               Channel channel =
                  EpgData.getInstance().getChannelByIndex(mProgram.mChannelIndex);
               if (channel != null)
               {
                  goToChannelDetails(channel);
               }
               mPlayBtn = getPlayBtnNormState();
               invalidate();
               return true;
            }
            break;
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_MOVE:
            // Dragging or cancelling outside the armed box reverts the bitmap and disarms, so a
            // later release does nothing.
            if (mActionDownRegion.getBounds().left != 0
               && !mActionDownRegion.contains(x, y))
            {
               mPlayBtn = getPlayBtnNormState();
               invalidate();
               mActionDownRegion.set(0, 0, 0, 0);
            }
            break;
         default:
            break;
      }
      return super.onTouchEvent(e);
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
      if (mProgram == null)
      {
         return;
      }

      Resources res = getContext().getResources();

      long currentTime = DateTimeHelper.getCurrentTimeSeconds();
      // Programs that start after the current time get the future color; programs that have
      // ended get the past color.
      int color =
         res.getColor(mProgram.getEndTime() <= currentTime ? R.color.epg_past_program_color
            : mProgram.getStartTime() > currentTime ? R.color.epg_future_program_color : R.color.epg_program_color);

      // set up the text paint
      if (mPaint == null)
      {
         // Built once and kept; the margins and minimum width read here are cached for every later
         // draw.
         mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
         mPaint.setTextAlign(Paint.Align.LEFT);
         mPaint.setTypeface(Typeface.DEFAULT);
         float size = res.getDimension(R.dimen.epg_text_size);
         mTitleTextMarginLeft = res.getDimension(R.dimen.epg_text_margin_left);
         mTitleTextMarginRight = res.getDimension(R.dimen.epg_text_margin_right);
         mPaint.setTextSize(size);
         // The width of three capital letters is the least space worth showing text in; narrower
         // cells show no title.
         mMinimumTextWidth = mPaint.measureText("ABC");
      }


      if (mTextLeft == -1 || mProgramChanged)
      {
         // Get formatted name to show in the cell
         mProgramName = TokenTranslationMaps.formatEpgProgram("title", mProgram);
         // Clears the button state so a program that is no longer airing loses its button and its
         // stale hit region.
         mShowPlayBtn = false;
         mPlayBtn = null;
         mPlayBtnRegion = null;
         mTextShader = null;
         // program has probably been changed - or it's the first time this
         // drawing is happening - calculate text position
         if (mProgram.getEndTime() <= currentTime)
         {
            color = res.getColor(R.color.epg_past_program_color);
            setBackground(res.getDrawable(R.drawable.program_cell_layer_past));
         }
         else
         {
            setBackground(res.getDrawable(R.drawable.program_cell_layer));
         }

         // The play button appears only for a program airing now, and never on TV layouts.
         if (!mIsTvLayout)
         {
            if (mProgram.getStartTime() <= currentTime
               && currentTime < mProgram.getEndTime())
            {
               mShowPlayBtn = true;
            }
         }

         mPaint.getTextBounds(mProgramName, 0, mProgramName.length(), mBounds);

         mTextLeft = getTextMarginLeft() + mTitleTextMarginLeft;

         float endPixel;
         // Text stops at the visible right edge when the cell runs past it; mContainerRight 800
         // and mLeft 600 give endPixel 200 even if the view is wider.
         if (mRight > mContainerRight && mContainerRight > mLeft)
         {
            endPixel = mContainerRight - mLeft;
         }
         else
         {
            endPixel = mViewWidth;
         }

         // Reserves room for the button plus its padding, or only the right margin when there is
         // no button.
         if (mShowPlayBtn)
         {
            mPlayBtn = getPlayBtnNormState();
            endPixel -=
               (mPlayBtn.getWidth() + res.getDimension(R.dimen.epg_play_btn_right_padding));
         }
         else
         {
            endPixel -= mTitleTextMarginRight;
         }

         mTextAscent =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mPaint.ascent(),
               res.getDisplayMetrics());
         // Ascent is negative, so subtracting it in the baseline formula moves the text down;
         // height 100, ascent -30 and text height 20 give a baseline of (100 + 30 - 10) / 2 = 60.
         mTextAscent = mPaint.ascent();

         final float availableWidth = endPixel - mTextLeft;
         if (availableWidth > mMinimumTextWidth)
         {
            if (mBounds.width() > availableWidth)
            {
               // trim the text - no text wrapping
               final int numChars =
                  mPaint.breakText(mProgramName, true, availableWidth, null);
               mProgramName = mProgramName.substring(0, numChars);

               // and add a fade color
               final int[] colors =
                  new int[]
               {
                  color, res.getColor(R.color.epg_program_fade_end)
               };
               final float[] positions = new float[]
               {
                  0.4f, 1.0f
               };

               // The gradient keeps the full color for the first 40% of the span from mTextLeft to
               // endPixel, then fades to the end color, so the cut edge looks soft.
               mTextShader =
                  new LinearGradient(mTextLeft, 0, endPixel, 0, colors, positions,
                     Shader.TileMode.CLAMP);
            }
         }
         else
         {
            // Too narrow for text: the title is dropped, and the button is hidden too when the
            // cell, less the arrow padding on both sides, is narrower than the bitmap.
            mProgramName = "";
            mTextLeft = mTitleTextMarginLeft;
            int padding = (int)res.getDimension(R.dimen.epg_play_btn_right_arrow_padding);
            int gap = mRight - mLeft - padding * 2;
            if (mShowPlayBtn && gap < mPlayBtn.getWidth())
            {
               mShowPlayBtn = false;
            }
         }

         mProgramChanged = false;
      }

      // A shader exists only for a trimmed title; otherwise the status color is applied directly.
      if (mTextShader != null && mEnableViewDecoration)
      {
         mPaint.setShader(mTextShader);
      }
      else
      {
         mPaint.setShader(null);
         mPaint.setColor(color);
      }

      if (mShowPlayBtn && mPlayBtn != null && mEnableViewDecoration)
      {
         // Uses the title padding when MobiUtil.isValid accepts the name, and the arrow padding
         // when the title was dropped.
         int playBtnRightPadding = getResources().getDimensionPixelOffset(
            MobiUtil.isValid(mProgramName) ? R.dimen.epg_play_btn_right_padding
               : R.dimen.epg_play_btn_right_arrow_padding);
         // Don't show text if there is not enough space to show it
         if (getWidth() > mPlayBtn.getWidth() + playBtnRightPadding * 2)
         {
            canvas.drawText(mProgramName, mTextLeft,
               (mViewHeight - mTextAscent - mBounds.height() / 2) / 2.0f, mPaint);
         }
         drawPlayBtnBitmap(canvas, playBtnRightPadding);
      }
      else
      {
         canvas.drawText(
            mProgramName,
            mTextLeft,
            (mViewHeight - mTextAscent - mBounds.height() / 2) / 2.0f,
            mPaint);
      }
   }

   @Override
   public String toString()
   {
      return "EpgProgramView{" + "mProgram=" + mProgram + ", mProgramName='"
         + mProgramName + '\'' + ", mChannelIndex=" + mChannelIndex + '}';
   }

   protected EpgProgram getProgram()
   {
      return mProgram;
   }

   protected int getChannelIndex()
   {
      return mChannelIndex;
   }

   public String getProgramId()
   {
      return mProgram == null ? null : mProgram.getProgramId();
   }

   public boolean isEmptyPlaceholder()
   {
      return mProgram == null || mProgram.isEmptyPlaceholder();
   }

   /**
    * Returns -1 when no program is bound, as getBatchNumber does.
    */
   public int getPageNumber()
   {
      return mProgram == null ? -1 : mProgram.mPageNumber;
   }

   public int getBatchNumber()
   {
      return mProgram == null ? -1 : mProgram.mBatchNumber;
   }

   /**
    * Marks a change only on the first bind or for a different program id, so rebinding the same
    * program keeps its cached layout; item must not be null.
    */
   protected void setProgram(EpgProgram item)
   {
      if (mProgram == null || !mProgram.getProgramId().equals(item.getProgramId()))
      {
         mProgramChanged = true;
      }
      mProgram = item;
      setContentDescription(item.getName());
   }

   /**
    * Forces a full layout pass on the next draw and re-enables decoration.
    */
   protected void setProgramChanged()
   {
      mProgramChanged = true;
      mEnableViewDecoration = true;
   }

   private void updateFocusable()
   {
      // If the program is hidden behind the channel row column, we shouldn't try to focus on it.
      if (mRight > EpgConfig.MIN_SCROLL_X)
      {
         setFocusable(true);
      }
      else
      {
         setFocusable(false);
      }
   }

   /**
    * Returns whether this program is entirely off screen on the left or the right.
    */
   public boolean isOffScreen()
   {
      return mRight < mContainerLeft || mLeft > mContainerRight;
   }

   public int getLeftPosition()
   {
      return mLeft;
   }

   public int getRightPosition()
   {
      return mRight;
   }

   protected void setChannelIndex(int channelIndex)
   {
      mChannelIndex = channelIndex;
   }

   /**
    * getContext must be an Activity, because it is cast for UIUtils.initiatePlayback.
    */
   private void goToChannelDetails(Channel channel)
   {
      UIUtils.initiatePlayback((Activity)getContext(),
         ContentDataFactory.fromChannel(channel));
   }
}
