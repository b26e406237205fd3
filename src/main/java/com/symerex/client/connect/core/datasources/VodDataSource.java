/*
 * Loads one VOD inventory entry, using the request data as its single inventory id. Each returned
 * item is turned into ContentData and emitted one by one, and the source is marked as having no
 * further pages.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.InventoryRequest;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * <p>
 * Data Source for requesting VOD action item
 * </p>
 **/
class VodDataSource extends ContentDataSource {

    protected VodDataSource() {
        super(Type.VOD);
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    protected Observable<ContentData> createObservable(Object requestData) {
        // Non-String request data fails immediately with an error Observable, and no request is
        // sent.
        if (!(requestData instanceof String)) {
            return Observable.error(new SimpleException("RequestData is not a String!"));
        }

        List<String> inventoryIdList = new ArrayList<>();
        inventoryIdList.add((String)requestData);
        InventoryRequest inventoryRequest = new InventoryRequest(inventoryIdList);

        return AppManager.getModels().getOnDemand()
                .getInventories(inventoryRequest)
                .flatMap(new Func1<OnDemandResponse, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(final OnDemandResponse onDemandResponse) {
                        // This runs inside flatMap, so the flag is cleared only after a response
                        // arrives.
                        setHasMoreData(false); // do not allow VOD data source to get more data

                        List<ContentData> data = new ArrayList<>();
                        // A response with no first item produces an empty Observable that
                        // completes without emitting anything.
                        if (MobiUtil.hasFirstItem(onDemandResponse.getItems())) {
                            for (BaseOnDemandItem item : onDemandResponse.getItems()) {
                                data.add(ContentDataFactory.fromOnDemandItem(item));
                            }
                        }
                        return Observable.from(data);
                    }
                });
    }
}
