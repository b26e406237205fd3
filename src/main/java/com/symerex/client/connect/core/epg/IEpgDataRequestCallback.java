package com.symerex.client.connect.core.epg;

import com.symerex.client.guide.ChannelsResponse;

/**
 * This callback interface is passed into specific EPG data requests; handle the appropriate callbacks in
 * order to discriminate incoming data appropriately.
 */
public interface IEpgDataRequestCallback {
    void onEpgDataRequestSuccess(ChannelsResponse channelsResponse);

    void onEpgDataRequestServerFailure(ChannelsResponse channelsResponse);

    void onEpgDataRequestDataFailure(ChannelsResponse channelsResponse);
}
