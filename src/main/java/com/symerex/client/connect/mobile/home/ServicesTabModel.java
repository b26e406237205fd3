/*
 * Loads the services tab's content from the offer source. It asks for offers in the MRC_AVAILABLE
 * or TRIAL_AVAILABLE purchase state with the EXTERNAL_APP purchase type, sorted by default display
 * position, and collects everything emitted into one list. Unlike the aggregator tile model, items
 * are not post-processed.
 */
package com.symerex.client.connect.mobile.home;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.OfferRequest;
import com.symerex.client.vending.constants.VendingConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Single;

public class ServicesTabModel implements SimpleDataModel {

    @Override
    public Single<List<ContentData>> load() {
        ContentDataSource source = ContentDataSourceFactory.createSource(ContentDataSource.Type.OFFER);
        List<String> availablePackagesStates = new ArrayList<>();
        availablePackagesStates.add(VendingConstants.PURCHASE_STATE.MRC_AVAILABLE.name());
        availablePackagesStates.add(VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE.name());
        // The builder itself is passed to getData; no build call is made here.
        OfferRequest.Builder requestData =
                new OfferRequest.Builder()
                    .ofPurchaseStates(availablePackagesStates)
                    .ofPurchaseTypes(Collections.singletonList(VendingConstants.PURCHASE_TYPE.EXTERNAL_APP.getValue()))
                    .sortBy(OfferRequest.DEFAULT_DISPLAY_POSITION);
        // toList gathers every emitted offer into one list so that toSingle yields exactly one
        // value.
        return source.getData(requestData)
                .toList()
                .toSingle();
    }
}
