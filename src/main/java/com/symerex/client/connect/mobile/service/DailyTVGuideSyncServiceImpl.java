/*
 * Supplies the shared TV guide model from AppManager to the inherited daily guide sync service.
 */
package com.symerex.client.connect.mobile.service;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.guide.sync.DailyTVGuideSyncService;

/**
 * Service to perform Daily TV Guide sync
 */
public class DailyTVGuideSyncServiceImpl extends DailyTVGuideSyncService {

    @Override
    public TVGuide getTVGuide() {
        return AppManager.getModels().getTVGuide();
    }
}
