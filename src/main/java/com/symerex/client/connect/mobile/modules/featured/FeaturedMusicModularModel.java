/*
 * Feeds the featured music module's tiles to TilesModularModel. Only with the V2 aggregator flag
 * set does it return the V2 featured music screen. With the flag off it returns an empty
 * observable, which completes at once without emitting anything, so the module receives no tiles.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.datamodel.AggregatorDataModel;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.datasources.DataSectionListener;
import com.symerex.client.connect.core.modules.models.TilesModularModel;
import com.symerex.client.connect.core.util.ClientConfigManager;

import rx.Observable;

public class FeaturedMusicModularModel extends TilesModularModel {
    public FeaturedMusicModularModel(AggregatorDataModel aggregatorDataModel, Context context, DataSectionListener sectionListener) {
        super(aggregatorDataModel, context, sectionListener);
    }

    @Override
    protected Observable<HomeScreenResponse.Tiles> getTilesObservable(Context context, AggregatorDataModel aggregatorDataModel) {
        boolean aggregatorOverwrite = ClientConfigManager.getInstance().getBool("CONFIG_OVERRIDE_V2_AGGREGATOR");
        return aggregatorOverwrite? aggregatorDataModel.getV2FeaturedMusicScreen() : Observable.<HomeScreenResponse.Tiles>empty();
    }
}
