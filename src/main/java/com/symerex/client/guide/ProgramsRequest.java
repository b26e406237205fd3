/*
 * Describes a query for programs between two Dates over a range of a channel list, given by from
 * and to indices. Once built, the values are only read through getters.
 */
package com.symerex.client.guide;

import java.util.Date;
import java.util.List;

public class ProgramsRequest {
	private Date mStartTime;
	private Date mEndTime;
	List<Channel> mChannelList;
	private int mFromChannelIndex, mToChannelIndex;

	/**
	 * Covers the whole list: the from index is 0 and the to index equals the list size, so 5
	 * channels give 0 and 5. A null list throws here.
	 */
	public ProgramsRequest(Date startTime, Date endTime,
			List<Channel> channelList) {
        mStartTime = startTime;
        mEndTime = endTime;
        mChannelList = channelList;
        mFromChannelIndex = 0;
        mToChannelIndex = channelList.size();
	}

	/**
	 * Indices are stored as given, with no range check against the list.
	 */
	public ProgramsRequest(Date startTime, Date endTime,
			List<Channel> channelList, int fromChannelIndex, int toChannelIndex) {
        mStartTime = startTime;
        mEndTime = endTime;
        mChannelList = channelList;
        mFromChannelIndex = fromChannelIndex;
        mToChannelIndex = toChannelIndex;
	}

	public Date getStartTime() {
		return mStartTime;
	}
	public Date getEndTime() {
		return mEndTime;
	}

	public List<Channel> getChannelList() {
		return mChannelList;
	}

	public int getFromChannelIndex() {
		return mFromChannelIndex;
	}

	public int getToChannelIndex() {
		return mToChannelIndex;
	}
}
