package com.symerex.client.connect.core.epg;

import java.util.List;

/**
 * Describes one channel lookup: how to interpret the channel info and whom to notify.
 */
public class ChannelRequestInfo {

	public static enum RequestType {
	    CHANNEL_ID,
		CHANNEL_INDEX,
		CHANNEL_NETWORK,
		CHANNEL_ALL
	}
	
	/**
	 * Its expected type depends on mRequestType, e.g. an id or index; it is not checked here.
	 */
	Object mChannelInfo;
	RequestType mRequestType;
	IEpgDataRequestCallback mEpgDataRequestCallback;
	/**
	 * Null until setSkuIds is called; toString leaves it out.
	 */
	List<String> mSkuIDs;


	public RequestType getRequestType() {
		return mRequestType;
	}
	
	public Object getChannelInfo() {
		return mChannelInfo;
	}

	public IEpgDataRequestCallback getEpgDataRequestCallback() {
		return mEpgDataRequestCallback;
	}


	/**
	 * Constructor that takes the Channel Request Type that will be used to
	 * fulfill the request
	 * 
	 * @param requestType
	 *            Type of requests that will be fulfilled (See Enum for more
	 *            detailed type)
	 * @param channelInfo
	 *            The channel information matching the request type
	 * @param epgDataRequestCallback
	 *            Callback notified with the result of the request
	 */
	public ChannelRequestInfo(RequestType requestType, Object channelInfo, IEpgDataRequestCallback epgDataRequestCallback) {
		mRequestType = requestType;
		mChannelInfo = channelInfo;
		mEpgDataRequestCallback = epgDataRequestCallback;
	}

	/**
	 * Stores the given list reference as is.
	 */
	public void setSkuIds(List<String> inSkuIDs) {
	    mSkuIDs = inSkuIDs;
	}

	public List<String> getSkuIDs() {
		return mSkuIDs;
	}

	@Override
	public String toString() {
		return "ChannelRequestInfo [mRequestType=" + mRequestType + ", mChannelInfo=" + mChannelInfo + "]";
	}
}
