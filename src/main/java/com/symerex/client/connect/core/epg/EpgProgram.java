/*
 * Holds one guide program's data, with start and end times in epoch seconds. It is built directly
 * through its constructors, or from a guide Program through fromProgram, which fills text fields
 * by token formatting. Programs sort by start time, and one whose start and end are both 0 counts
 * as an empty placeholder. Recording, reminder, to-be-announced and purchase state start false or
 * NOT_PURCHASED and change only through setters.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.guide.Program;
import com.symerex.client.vending.VendingManager;

import java.util.Collections;
import java.util.List;

public class EpgProgram implements Comparable<EpgProgram> {
    protected static final String NO_DATA_TEXT = "To be Announced";
    private static final long serialVersionUID = 2L;

    private String mName;
    public String mChannelId;
    public int mChannelIndex;
    private String mOriginalAirDate;
    private String mSeriesDescription;
    private String mDescription;
    public long mStartEpochSeconds;
    public long mEndEpochSeconds;
    private String mProgramId;

    //  cloud dvr Related Objects
    private boolean mReminder = false;
    private boolean mRecording =false;

    private boolean mToBeAnnounced = false;

    /**
     * A new program counts as NOT_PURCHASED until setPurchaseStatus is called.
     */
    private VendingManager.PurchaseStatus mPurchaseStatus = VendingManager.PurchaseStatus.NOT_PURCHASED;


    //Thumbnail info for epg.
    public String mThumbnail_id;
    public List<String> mThumbnail_formats;


    /**
     * No constructor sets these, so they stay 0 until assigned.
     */
    public int mPageNumber;
    public int mBatchNumber;

    public EpgProgram(String name, String description, long start, long end,
            String originalAirDate, String seriesDescription,
            String programId, String channelId) {
        mName = name;
        mDescription = description;
        mStartEpochSeconds = start;
        mEndEpochSeconds = end;
        mOriginalAirDate = originalAirDate;
        mSeriesDescription = seriesDescription;
        mProgramId = programId;
        mChannelId = channelId;
        mReminder = false;

    }
    
    /**
     * Every string starts empty and both times start at 0, so isEmptyPlaceholder returns true
     * until the times are set.
     */
    public EpgProgram() {
        this("", "", 0, 0, "", "", "", "");
    }

    /**
     * The remaining text fields become empty strings, and mToBeAnnounced stays false, so callers
     * must set it separately.
     */
    public EpgProgram(String name, long start, long end) {
        this(name, "", start, end, "", "", "", "");
        // For TBAs
        mStartEpochSeconds = start;
        mEndEpochSeconds = end;
    }


    public static EpgProgram fromProgram(Program program) {
        // Starting from the default constructor leaves the original air date and series
        // description as empty strings.
        EpgProgram retVal = new EpgProgram();
        retVal.mName = TokenTranslationMaps.formatProgram("title", program);
        retVal.mDescription = TokenTranslationMaps.formatProgram("description", program);
        retVal.mStartEpochSeconds = program.getStartTime();
        retVal.mEndEpochSeconds = program.getEndTime();
        retVal.mProgramId = program.getId();
        retVal.mChannelId = program.getChannelId();
        retVal.mThumbnail_id = TokenTranslationMaps.formatProgram("thumbnail_id", program);

        // singletonList returns a fixed one-element list, so adding to it throws
        // UnsupportedOperationException.
        retVal.mThumbnail_formats = Collections.singletonList(TokenTranslationMaps.formatProgram("thumbnail_format", program));

        return retVal;
    }

    public String toString() {
        return "[" + mChannelId + " : [" + "(" + mStartEpochSeconds + " - "
                + mEndEpochSeconds + ")" + mName + "]]";
    }
    
    public int compareTo(EpgProgram program) {
        // An earlier start sorts first. For example, starts of 1000 and 1600 give -600, so this
        // program orders before the other.
        return (int) (mStartEpochSeconds - program.mStartEpochSeconds);
    }


    public String getName() {
        return mName;
    }
    
    public String getChannelId(){
    	return mChannelId;
    }

    public int getChannelIndex() {
        return mChannelIndex;
    }
    
    public String getDescription() {
        return mDescription;
    }

    public String getShowDescription() {
        return mSeriesDescription;
    }

    public String getOrignalAirDate() {
        return mOriginalAirDate;
    }

    public long getStartTime() {
        return mStartEpochSeconds;
    }
    
    public long getEndTime() {
        return mEndEpochSeconds;
    }
    
    public String getProgramId() {
        return mProgramId;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public boolean isReminder() {
        return mReminder;
    }

    public String getThumbnailId() {
        return mThumbnail_id;
    }

    public List<String> getThumbnailFormats() {
        return mThumbnail_formats;
    }

    public boolean isEmptyPlaceholder() {
        // Both times must be 0. A program with start 0 but a nonzero end is not a placeholder.
        return mStartEpochSeconds == 0 && mEndEpochSeconds == 0;
    }

    public VendingManager.PurchaseStatus getPurhaseStatus() {
        return mPurchaseStatus;
    }

    public void setStartTime(short startTime) {
        // The short argument is widened to long on assignment.
        this.mStartEpochSeconds = startTime;
    }

    public void setRecording(boolean recordingSet){
        mRecording = recordingSet;
    }

    public void setReminder(boolean reminderSet){
        mReminder = reminderSet;
    }

    public boolean isToBeAnnounced() {
        return mToBeAnnounced;
    }

    public void setToBeAnnounced(boolean ToBeAnnounced) {
        this.mToBeAnnounced = ToBeAnnounced;
    }
    public void setPurchaseStatus(VendingManager.PurchaseStatus purchaseStatus){
        mPurchaseStatus = purchaseStatus;
    }
}
