/*
 * Shows one channel row, with a logo and a number, and remembers which row index it is bound to.
 * setChannel fills the row from the view holder stored as the view's tag. The number shown is the
 * channel's display position from EpgData, and the logo is loaded through FrescoHelper.
 */
package com.symerex.client.connect.core.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.guide.Channel;

public class EpgChannelItemView extends LinearLayout {

    static class EpgChannelItemViewHolder {
        ImageView mLogo;
        TextView mNumber;
    }

    private Channel mChannel;
    private int mRow;

    public EpgChannelItemView(Context context) {
        super(context);
    }

    public EpgChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

    }

    /**
     * Set the channel for this view. This involves setting the thumbnail
     * for the channel logo, and the channel number to display.
     * @param channel The channel to set for this view.
     */
    protected void setChannel(Channel channel) {
        // The tag must already hold an EpgChannelItemViewHolder, or this cast and the field reads
        // fail.
        EpgChannelItemViewHolder viewHolder = (EpgChannelItemViewHolder)getTag();
        mChannel = channel;

        // The number view is optional, so rows without one only get a logo and a content
        // description.
        if (viewHolder.mNumber != null) {
            EpgData epgData = EpgData.getInstance();
            String channelNumStr =
                    Integer.toString(epgData.getDisplayPosition(mChannel.getId()));
            viewHolder.mNumber.setText(channelNumStr);
        }

        FrescoHelper.loadEpgIcon(mChannel.getThumbnailId(), mChannel.getData().thumbnail_formats, viewHolder.mLogo);
        setContentDescription(mChannel.getName());
    }

    @Override
    public String toString() {
        // The row index in brackets, for example row 5 gives "[5]".
        return "[" + mRow + "]";
    }

    public int getRow() {
        return mRow;
    }
    protected Channel getChannel() {
        return mChannel;
    }
    public void setRow(int rowNumber) {
        mRow = rowNumber;
    }

}
