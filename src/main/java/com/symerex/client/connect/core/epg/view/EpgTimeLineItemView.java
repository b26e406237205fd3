/*
 * One 30-minute header cell that shows a time label and keeps its minute offset, which the
 * timeline reads to pick the next or previous time when it reuses the cell.
 */
package com.symerex.client.connect.core.epg.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.R;

public class EpgTimeLineItemView extends LinearLayout
{
   private short mTime;

   public EpgTimeLineItemView(Context context)
   {
      super(context);
   }

   public EpgTimeLineItemView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   /**
    * Moves the last two characters into lowercase small superscript, so "9:30 PM" shows 9:30 with
    * a raised pm. time needs at least two characters, and null keeps the old text while still
    * updating mTime.
    */
   public void setTime(String time, short t)
   {
      // Item may be recycled so time must be set each bind
      mTime = t;
      TextView timeView = (TextView)findViewById(R.id.time_cell_text);
      if (time != null)
      {
         String modifiedTime =
            time.substring(0, time.length() - 2)
               + "<sup><small>"
               + time.substring(time.length() - 2, time.length()).toLowerCase()
               + "</small></sup>";
         timeView.setText(Html.fromHtml(modifiedTime));
      }
   }

   public short getTime()
   {
      return mTime;
   }

   @Override
   public String toString()
   {
      return "[" + mTime + "]";
   }
}
