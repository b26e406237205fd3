/*
 * A GuideListener whose callbacks only log: successes at debug level and failures at warn level.
 * Subclasses override only the callbacks they need.
 */
package com.symerex.client.guide;

import com.symerex.client.rest.data.Navigator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuideListenerAdapter implements GuideListener {
    private final Logger mLogger =
            LoggerFactory.getLogger(GuideListenerAdapter.class);

	public void onChannelRequestSuccess(ChannelsResponse response) {
		mLogger.debug("onChannelRequestSuccess");
	}

	public void onChannelRequestFailure(ChannelsResponse response) {
		mLogger.warn("onChannelRequestFailure");
	}

	public void onProgramRequestSuccess(ProgramsResponse response) {
		mLogger.debug("onProgramRequestSuccess");
	}

	public void onProgramRequestFailure(ProgramsResponse response) {
		mLogger.warn("onProgramRequestFailure");
	}

	public void onNavigatorResultsReceived(List<Navigator> navigatorList)
	{
		// The navigator list is ignored here; a subclass must override this method to receive it.
		mLogger.debug("NOT Implemented");
	}
}
