/*
 * Wraps one ProgramData record from the REST layer as a guide entry. The constructor keeps the
 * record and calls initialize, which copies its fields through the package-private setters;
 * callers then read them through the public getters. Lists are stored by reference, so the getters
 * return the record's own list objects. The original record stays reachable through getData.
 */
package com.symerex.client.guide;

import com.symerex.client.rest.data.ProgramData;

import java.util.ArrayList;
import java.util.List;

public class Program {

	private String mProgramId;
	private String mName;
	private String mDescription;
	private String mSeriesDescription;
	private String mProgramType;
	/**
	 * Copied unchanged from the matching ProgramData fields. No unit conversion is done, and
	 * nothing checks that end minus start equals duration.
	 */
	private long mOriginalAirDate, mStartEpochSeconds, mEndEpochSeconds,
			mDurationEpochSeconds;
	/**
	 * Not filled by initialize, so it stays 0 until a caller in this package calls
	 * setChannelIndex.
	 */
	private int mChannelIndex;
	private List<String> mGenreList;
	private List<String> mVideoFlags;
	private List<String> mThumbnail_formats;
	private String mThumbnail_id;
	private String mChannelId;
	/**
	 * mIsBlackedOut comes from the record's is_location_chk_reqd field, not from a field of the
	 * same name.
	 */
	private boolean mLetterbox, mIsBlackedOut;

	/**
	 * Kept so getData can return the exact record this object was built from.
	 */
	private ProgramData mOrigData;
	public String getThumbnailId() {
		return mThumbnail_id;
	}
	public List<String> getThumbnailFormats() {
		return mThumbnail_formats;
	}

	public void setThumbnailId(String thumbnail_id) {
		mThumbnail_id = thumbnail_id;
	}
	public void setThumbnailFormats(List<String> thumbnail_formats) {
		mThumbnail_formats = thumbnail_formats;
	}

	/**
	 * program must be non-null, because initialize reads its fields directly and a null record
	 * throws NullPointerException.
	 */
	public Program(ProgramData program) {
		mOrigData = program;
		initialize(program);
	}
	public ProgramData getData() {
		return mOrigData;
	}
	/**
	 * Calling this again with another record overwrites the copied fields but leaves mOrigData
	 * alone, so getData still returns the constructor's record.
	 */
	void initialize(ProgramData program) {
		setId(program.id);
		setName(program.name);
		setDescription(program.description);
		setType(program.type);
		setStartTime(program.start_time);
		setEndTime(program.end_time);
		setDuration(program.duration);
		setAllowRecording(program.allow_recording);
		setChannelId(program.channel_id);
		setGenreList(program.genre_list);
		setVideoFlags(program.video_flags);
		setIsRepeat(program.is_repeat);
		setOriginalAirDate(program.original_air_date);
		setLetterbox(program.letter_box);
		// The blackout flag is taken from the location-check field of the record.
		setIsBlackedOut(program.is_location_chk_reqd);
		setThumbnailId(program.thumbnail_id);
		setThumbnailFormats(program.thumbnail_formats);
	}

	public String getName() {
		return mName;
	}

	void setName(String programName) {
		mName = programName;
	}

	public String getDescription() {
		return mDescription;
	}

	void setDescription(String programDescription) {
		mDescription = programDescription;
	}

	public String getId() {
		return mProgramId;
	}

	void setId(String id) {
		mProgramId = id;
	}

	public String getChannelId() {
		return mChannelId;
	}

	void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	public String getSeriesDescription() {
		return null;
	}

	void setSeriesDescription(String seriesDescription) {
	}

	public String getType() {
		return mProgramType;
	}

	void setType(String programType) {
		this.mProgramType = programType;
	}

	public long getOriginalAirDate() {
		return mOriginalAirDate;
	}

	void setOriginalAirDate(long airDateEpochSeconds) {
		this.mOriginalAirDate = airDateEpochSeconds;
	}

	public long getStartTime() {
		return mStartEpochSeconds;
	}

	void setStartTime(long startTimeEpochSeconds) {
		this.mStartEpochSeconds = startTimeEpochSeconds;
	}

	public long getEndTime() {
		return mEndEpochSeconds;
	}

	void setEndTime(long endTimeEpochSeconds) {
		this.mEndEpochSeconds = endTimeEpochSeconds;
	}

	public long getDuration() {
		return mDurationEpochSeconds;
	}

	void setDuration(long duration) {
		this.mDurationEpochSeconds = duration;
	}
	public int getChannelIndex() {
		return mChannelIndex;
	}

	/**
	 * Package-private and never called from initialize, so the index is assigned by other guide
	 * code after construction.
	 */
	void setChannelIndex(int channelIndex) {
		this.mChannelIndex = channelIndex;
	}

    public List<String> getGenreList() {
		return mGenreList;
	}

	void setGenreList(List<String> genreList) {
		this.mGenreList = genreList;
	}

    public List<String> getVideoFlags() {
		return null;
	}

	void setVideoFlags(List<String> flags) {
	}

    void setIsRepeat(boolean isRepeat) {
	}

	public boolean isRepeat() {
		return false;
	}
	void setLetterbox(boolean letterbox) {
		this.mLetterbox = letterbox;
	}
	void setIsBlackedOut(boolean isBlackedOut) {
		this.mIsBlackedOut = isBlackedOut;
	}
    public boolean isLetterbox() {
		return mLetterbox;
	}
	void setAllowRecording(boolean allowRecording) {
	}

    public boolean allowRecording() {
		return false;
	}

    void setVideoFlags(ArrayList<String> viewFlags) {
	}

    public ArrayList<String> getVideoFlags(ArrayList<String> videoFlags) {
		return null;
	}

    public boolean isBlackedOut() {
		return mIsBlackedOut;
	}
}
