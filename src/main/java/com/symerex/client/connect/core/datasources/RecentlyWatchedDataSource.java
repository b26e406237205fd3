/*
 * Loads the signed-in user's recently watched list from the local preferences model and turns it
 * into content rows in watch order. The first stage gathers the reference ids from the recents
 * events into inventoryIds, trims them to mMaxResults and asks the on-demand model for those
 * inventories. The second stage reads the same inventoryIds to put the returned items back in
 * recents order. The list is a single page, so hasMoreData is cleared on every load.
 */
package com.symerex.client.connect.core.datasources;

import android.support.v4.util.ArrayMap;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.InventoryRequest;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.personalization.RecentsEvent;
import com.symerex.client.personalization.RecentsRequest;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;

class RecentlyWatchedDataSource extends ContentDataSource {

    protected RecentlyWatchedDataSource() {
        super(Type.RECENTLY_WATCHED);
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }

    @Override
    protected Observable<ContentData> createObservable(Object requestData) {
        PrefsDataModel prefsDataModel = AppManager.getModels().getPrefDataModel();
        final Single<List<RecentsEvent>> single;
        // A RecentsRequest narrows the local query; any other request object, null included, falls
        // back to the unfiltered recents.
        if (requestData instanceof RecentsRequest) {
            single = prefsDataModel.getLocalRecents((RecentsRequest) requestData);
        } else {
            single = prefsDataModel.getLocalRecents();
        }
        // Written by the first flatMap and read by the second, so the ids must be filled before
        // the inventory response is handled; each createObservable call creates a fresh list.
        final List<String> inventoryIds = new ArrayList<>();

        return single.toObservable()
                .flatMap(new Func1<List<RecentsEvent>, Observable<OnDemandResponse>>() {
                    @Override
                    public Observable<OnDemandResponse> call(List<RecentsEvent> recentlyWatchedList) {
                        setHasMoreData(false);
                        // No recents means no inventory call and an empty stream.
                        if (MobiUtil.isEmpty(recentlyWatchedList)) {
                            return Observable.empty();
                        }
                        // Cleared first so that a repeated emission does not append to the ids
                        // from an earlier pass.
                        inventoryIds.clear();
                        for (RecentsEvent recentItem : recentlyWatchedList) {
                            inventoryIds.add(recentItem.getData().ref_id);
                        }

                        // A max of -1 keeps every id; otherwise the tail is cut. For example, 15
                        // ids with a max of 10 drop the last 5 and keep the first 10.
                        boolean truncate = mMaxResults != -1 && inventoryIds.size() > mMaxResults;
                        if (truncate) {
                            inventoryIds.subList(mMaxResults, inventoryIds.size()).clear();
                        }

                        InventoryRequest inventoryRequest = new InventoryRequest(inventoryIds);
                        return AppManager.getModels().getOnDemand().getInventories(inventoryRequest);
                    }
                })
                .flatMap(new Func1<OnDemandResponse, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(OnDemandResponse onDemandResponse) {
                        final List<ContentData> recentlyWatched = new ArrayList<>();
                        // Items are indexed by id so that the output order comes from
                        // inventoryIds, not from the order in which the response lists them.
                        if (MobiUtil.hasFirstItem(onDemandResponse.getItems())) {
                            ArrayMap<String, BaseOnDemandItem> items = new ArrayMap<>();

                            // keep only episodes and features, keyed by id
                            for (BaseOnDemandItem item : onDemandResponse.getItems()) {
                                // Only EPISODE and FEATURE items can produce rows; any other
                                // content type is left out of the map.
                                switch (item.getContentType()) {
                                    case EPISODE:
                                    case FEATURE:
                                        items.put(item.getId(), item);
                                        break;
                                    default: // do nothing
                                }
                            }

                            // add them back into the list in the same order as the watched list
                            for (String id : inventoryIds) {
                                // Ids missing from the response or belonging to another content
                                // type look up null and are skipped; an id listed twice in the
                                // recents yields two rows.
                                BaseOnDemandItem item = items.get(id);

                                if (item != null) {
                                    ContentData row = ContentDataFactory.fromOnDemandItem(item);
                                    // Marks each row as coming from RECENTLY_WATCHED, whatever
                                    // type fromOnDemandItem set.
                                    row.mDataSourceType = Type.RECENTLY_WATCHED;
                                    recentlyWatched.add(row);
                                }
                            }
                        }
                        return Observable.from(recentlyWatched);
                    }
                });
    }
}
