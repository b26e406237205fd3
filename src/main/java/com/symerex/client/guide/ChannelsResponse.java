/*
 * Holds the result of a channel request: the channel list, an error message and an error type,
 * each with a getter.
 */
package com.symerex.client.guide;

import java.util.List;

public class ChannelsResponse {
	private List<Channel> mChannels;
	private String mErrorMessage;
	private TVGuide.ErrorType mErrorType;
	
	public ChannelsResponse(List<Channel> channels, String errorMessage) {
		super();
		this.mChannels = channels;
		this.mErrorMessage = errorMessage;
		// This constructor always records SUCCESS, even when given an error message; use the
		// three-argument form to report a failure.
		mErrorType = TVGuide.ErrorType.SUCCESS;
	}
	
	public ChannelsResponse(List<Channel> channels, String errorMessage, TVGuide.ErrorType errorType) {
		super();
		this.mChannels = channels;
		this.mErrorMessage = errorMessage;
		mErrorType = errorType;
	}

	public List<Channel> getChannels() {
		return mChannels;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public TVGuide.ErrorType getErrorType() {
		return mErrorType;
	}
}
