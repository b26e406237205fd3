/*
 * Ties aggregator module data to a featured presenter, passing the module type read from that data
 * as the base Module's third argument, so moduleData must be non-null.
 */
package com.symerex.client.connect.mobile.modules.featured;

import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModulePresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.FeaturedModuleVH;

public class FeaturedModule extends Module<AggregatorModuleData,FeaturedModulePresenter<? extends FeaturedModuleVH>>{

    public FeaturedModule(AggregatorModuleData moduleData, FeaturedModulePresenter presenter){
        super(moduleData,presenter,moduleData.getModuleType());
    }
}
