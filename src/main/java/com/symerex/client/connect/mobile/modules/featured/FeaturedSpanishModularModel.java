/*
 * Feeds the featured Spanish module's tiles to TilesModularModel straight from the aggregator data
 * model's V2 Spanish tiles. Unlike the other featured models it reads no config flag, so it takes
 * the V2 source whatever the override flag says.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.datamodel.AggregatorDataModel;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.datasources.DataSectionListener;
import com.symerex.client.connect.core.modules.models.TilesModularModel;

import rx.Observable;

public class FeaturedSpanishModularModel extends TilesModularModel {

    public FeaturedSpanishModularModel(AggregatorDataModel aggregatorDataModel, Context context, DataSectionListener sectionListener) {
        super(aggregatorDataModel, context, sectionListener);
    }

    @Override
    protected Observable<HomeScreenResponse.Tiles> getTilesObservable(final Context context, AggregatorDataModel aggregatorDataModel) {
        return aggregatorDataModel.getSpanishTilesV2();

    }
}
