package com.symerex.client.connect.core.epg.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.epg.EpgConfig;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.guide.Channel;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.VendingManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Adapter to provide views using the data in the dataset.
 * There are two types of views:
 * -channel name cell
 * -program details cell
 */
public final class EpgViewAdapter {

    public static final String TAG = EpgViewAdapter.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mInflater;

    private EpgData mEpgData;

    private VendingManager mVendingManager;

    /**
     * View cache for the EPG UI.
     */
    private LinkedList<EpgProgramView> mViewCache = new LinkedList<EpgProgramView>();

    /**
     * Instantiates a new epg view adapter.
     *
     * @param context the context
     */
    protected EpgViewAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mEpgData = EpgData.getInstance();
        mVendingManager = VendingManager.getInstance();
    }

    /**
     * Returns the channel name view for the given channel index.
     *
     * @param location     the location
     * @param inputChannelView the input channel view
     *
     * @return the view
     */
    protected final EpgChannelItemView getView(final int location, EpgChannelItemView inputChannelView) {

        // Stays null when the index has no channel, so callers must handle a null return.
        EpgChannelItemView channelItemView = null;

        Channel channel = mEpgData.getChannelByIndex(location);
        if (channel == null) {
            MobiLog.getLog().d(TAG, "getView for channel {} NULL", location);
        } else {
            if (inputChannelView == null) {
                // Inflated with no parent, so layout params come from the later parent. The holder
                // is built only here; a recycled view keeps the tag it got when first inflated.
                channelItemView = (EpgChannelItemView) mInflater.inflate(R.layout.epg_channel_cell, null);
                EpgChannelItemView.EpgChannelItemViewHolder viewHolder = new EpgChannelItemView.EpgChannelItemViewHolder();
                viewHolder.mNumber = (TextView) channelItemView.findViewById(R.id.channel_txt_num);
                viewHolder.mLogo = (ImageView) channelItemView.findViewById(R.id.channel_thumb);
                channelItemView.setTag(viewHolder);

                MobiLog.getLog().d(TAG, "****Inflated new EpgChannelItemView****");
            } else {
                channelItemView = inputChannelView;
            }
            // Set/reset all data
            channelItemView.setRow(location);
            channelItemView.setChannel(channel);
        }

        return channelItemView;
    }

    /**
     * Returns the total number of channels in the current dataset.
     *
     * @return the total number of the channels in the current dataset.
     */
    protected final int getChannelCount() {
        return mEpgData.getChannelCount();
    }

    /**
     * Clears the cache for the current view adapter
     * This cache belongs to the EPG UI (not data)
     */
    protected final void clearViewCache() {
        mViewCache.clear();
    }

    /**
     * Recycles the given view and places in on the view cache.
     * Method is public for external caches usages
     *
     * @param view view to be recycled.
     */
    public final void recycleView(final EpgProgramView view) {
        // Once the cache holds the configured maximum, further views are not kept and are left for
        // the garbage collector.
        if (mViewCache.size() < EpgConfig.MAXIMUM_PROGRAM_VIEWS_IN_RECYCLE_CACHE) {
            // Marked changed before caching so the next setProgram on this view is not taken as a
            // repeat of its old program.
            view.setProgramChanged();
            mViewCache.add(view);
        }
    }

    /**
     * Creates a new view for a program
     *
     * @param program program to create the view for
     * @return the view
     */
    private EpgProgramView makeViewForProgram(EpgProgram program) {
        EpgProgramView view = null;

        // Recycled previously
        if (MobiUtil.isValid(mViewCache)) {
            // Taken from the tail, the same end add() appends to, so the most recently recycled
            // view is reused first.
            view = mViewCache.removeLast();
        }

        if (view == null) {
            view = (EpgProgramView) mInflater.inflate(R.layout.epg_program_cell, null);
        }

        // Both the channel index and the layout copy are set, so a reused view is placed in the
        // new program's row.
        view.setChannelIndex(program.mChannelIndex);
        view.mChannelIndexForLayout = program.mChannelIndex;
        view.setProgram(program);

        return view;
    }

    /**
     * Creates a list of views for the given list of programs.
     *
     * @param programs    The programs.
     * @param batchNumber The page number.
     *
     * @return The ArrayList of views that represent the given list of programs.
     */
    public final ArrayList<EpgProgramView> makeViewsForChannelPrograms(ArrayList<EpgProgram> programs, int batchNumber) {
        // Null programs give a null result, not an empty list.
        ArrayList<EpgProgramView> views = null;

        if (programs != null) {
            // A program is kept when its page is within one of the requested batch, e.g. batch 5
            // keeps pages 4, 5 and 6.
            int batchMinusOne = batchNumber - 1;
            int batchPlusOne = batchNumber + 1;

            // Go over the given programs and check if they're relevant
            views = new ArrayList<EpgProgramView>();
            for (EpgProgram program : programs) {
                if ((program.mPageNumber >= batchMinusOne) && (program.mPageNumber <= batchPlusOne)) {
                    EpgProgramView programView = makeViewForProgram(program);
                    views.add(programView);
                }

                // Not relevant - rest are not either
                if (program.mPageNumber > batchPlusOne) break;
            }
        }

        return views;
    }

    /**
     * Creates a list of empty views for a TBA program
     *
     * @param channelIndex index of channel
     * @param numOfPagesPerDay number of pages per day
     * @param startTimeSec start time
     * @param block request block to be filled with "to be announced" item.
     *
     * @return The ArrayList of empty program views
     */
    public final ArrayList<EpgProgramView> makeEmptyViewsForChannel(int channelIndex, int numOfPagesPerDay, long startTimeSec, EpgContentView.EpgBlock block) {
        int batchNumber = block.pageNumber;

        // Page length is the total number of minutes divided by the requested pages per day
        long pageLengthMinutes = 24 / numOfPagesPerDay * 60;
        // With 360-minute pages and a 30-minute interval this makes 12 placeholder views.
        int epgViewsCountWithIntervals = (int)(pageLengthMinutes / EpgConfig.MINUTES_TO_UPDATE);
        ArrayList<EpgProgramView> views = new ArrayList<EpgProgramView>();

        Channel channel = mEpgData.getChannelByIndex(channelIndex);

        VendingManager.PurchaseStatus purchaseStatus;
        // A missing channel still gets placeholders, shown as not purchased and with no channel
        // id.
        if(channel == null) {
            purchaseStatus = VendingManager.PurchaseStatus.NOT_PURCHASED;
        } else {
            purchaseStatus = mVendingManager.getPurchaseStatusBySkuIds(channel.getSKUIds());
        }

        for (int i=0; i< epgViewsCountWithIntervals; i++) {
            EpgProgramView view = null;
            // Recycled previously
            if (MobiUtil.isValid(mViewCache)) {
                view = mViewCache.removeLast();
            }
            if (view == null) {
                view = (EpgProgramView) mInflater.inflate(R.layout.epg_program_cell, null);
            }

            // Create the program, each slot lasting 30 minutes
            long programStartTimeSec = startTimeSec + ((block.pageNumber) * pageLengthMinutes * 60L) + (i * 1800);
            long programEndTimeSec = programStartTimeSec + 1800L;
            EpgProgram program = new EpgProgram(mContext.getResources().getString(R.string.to_be_announced), programStartTimeSec, programEndTimeSec);
            program.mStartEpochSeconds = programStartTimeSec;
            program.mEndEpochSeconds = programEndTimeSec;
            // The page number comes from the block's pageNumber, while the batch number comes from
            // the block's batchNumber.
            program.mPageNumber = batchNumber;
            program.mBatchNumber = block.batchNumber;
            program.mChannelIndex = channelIndex;

            if(channel != null) {
                program.mChannelId = channel.getId();
            }

            // Every placeholder carries the channel's purchase status, so it looks like the
            // channel's real programs.
            program.setToBeAnnounced(true);
            program.setPurchaseStatus(purchaseStatus);

            view.setProgram(program);
            view.setChannelIndex(channelIndex);
            view.mChannelIndexForLayout = channelIndex;
            views.add(view);
        }

        return views;
    }

    public final int getRecycleCacheSize() {
        return mViewCache.size();
    }
}
