package com.symerex.client.guide;

import com.symerex.client.rest.data.Navigator;

import java.util.List;

/**
 * Callbacks for guide API results; each request reports through exactly one of its success or
 * failure methods.
 */
public interface GuideListener {

	/**
	 * Will be called with response for channel request. Indicates
	 * that API call to retrieve channel data was successful.
	 *
	 * @param response The channel data response
	 */
	public void onChannelRequestSuccess(ChannelsResponse response);

	/**
	 * Will be called with response for channel request. Indicates
	 * that API call to retrieve channel data was unsuccessful
	 *
	 * @param response The channel data response
	 */
	public void onChannelRequestFailure(ChannelsResponse response);

	/**
	 * Will be called with response for program request. Indicates
	 * that API call to retrieve program data was successful
	 *
	 * @param response The program data response
	 */
	public void onProgramRequestSuccess(ProgramsResponse response);

	/**
	 * Will be called with response for program request. Indicates
	 * that API call to retrieve program data was unsuccessful
	 *
	 * @param response The program data response
	 */
	public void onProgramRequestFailure(ProgramsResponse response);

	/**
	 * Called with the navigator entries returned by a navigator request.
	 */
	public void onNavigatorResultsReceived(List<Navigator> navigatorList);
}
