/*
 * Content source for the user's favorites; requiresAuth reports that it needs a signed-in user. It
 * reads the favorites list from the preferences model, splits the entries into series IDs and
 * program IDs, asks the on-demand service for both groups in parallel, and emits the matching
 * items in the order of the favorites list. Failures of either lookup are swallowed, so the
 * matching favorites are left out rather than failing the whole source. Paging is switched off
 * because every favorite is fetched in one pass.
 */
package com.symerex.client.connect.core.datasources;

import android.support.v4.util.ArrayMap;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.InventoryRequest;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Data source for Favorites feature, which requires Authentication.
 *
 * It can return both series/program items favorited by customer.
 */
final class FavoritesDataSource extends ContentDataSource {
    private final PrefsDataModel mPrefsModel;
    private final OnDemand mOnDemand;

    protected FavoritesDataSource() {
        super(Type.FAVORITES);
        mPrefsModel = AppManager.getModels().getPrefDataModel();
        mOnDemand = AppManager.getModels().getOnDemand();
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }

    @Override
    public Observable<ContentData> createObservable(Object payload) {
        // Captured by both stages below: the first fills it, the second reads it to restore the
        // favorites' order after the lookups return unordered.
        final List<FavoriteListItem> orderedFavoriteList = new ArrayList<>();

        return mPrefsModel.getFavorites().toObservable()
                .flatMap(new Func1<List<FavoriteListItem>, Observable<OnDemandResponse>>() {
                    @Override
                    public Observable<OnDemandResponse> call(List<FavoriteListItem> favoriteList) {
                        // Cleared before filling so that a repeated emission from the favorites
                        // observable does not append duplicates.
                        orderedFavoriteList.clear();
                        orderedFavoriteList.addAll(favoriteList);

                        // All favorites are requested at once, so there is never a further page.
                        setHasMoreData(false);

                        List<String> seriesIdList = new ArrayList<>();
                        List<String> inventoryIdList = new ArrayList<>();

                        if (MobiUtil.hasFirstItem(favoriteList)) {
                            for (FavoriteListItem item : favoriteList) {
                                // The check ignores case, and any other ref_type, including null,
                                // is treated as a program ID.
                                if ("series".equalsIgnoreCase(item.ref_type)) {
                                    seriesIdList.add(item.ref_id);
                                } else { // program item.
                                    inventoryIdList.add(item.ref_id);
                                }
                            }
                        }

                        // If there are series items in the list, make another request.
                        Observable<OnDemandResponse> seriesObservable = MobiUtil.hasFirstItem(seriesIdList) ?
                                mOnDemand.getSeries(new InventoryRequest(seriesIdList))
                                        .onErrorResumeNext(Observable.<OnDemandResponse>empty()) :
                                Observable.<OnDemandResponse>empty();

                        // If there are program items in the list, make another request.
                        Observable<OnDemandResponse> inventoryObservable = MobiUtil.hasFirstItem(inventoryIdList) ?
                                mOnDemand.getInventories(new InventoryRequest(inventoryIdList))
                                        .onErrorResumeNext(Observable.<OnDemandResponse>empty()) :
                                Observable.<OnDemandResponse>empty();

                        // Combine the two requests.
                        return Observable.merge(
                                seriesObservable.subscribeOn(Schedulers.io()),
                                inventoryObservable.subscribeOn(Schedulers.io()));
                    }
                })
                .toList()
                .flatMap(new Func1<List<OnDemandResponse>, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(List<OnDemandResponse> onDemandResponses) {
                        List<ContentData> contentDataList = new ArrayList<>();
                        ArrayMap<String, ContentData> assetMap = new ArrayMap<>();

                        // Create map of assets for easy finding of favorited items.
                        for (OnDemandResponse response : onDemandResponses) {
                            if (MobiUtil.hasFirstItem(response.getItems())) {
                                for (BaseOnDemandItem item : response.getItems()) {
                                    ContentData data = ContentDataFactory.fromOnDemandItem(item);
                                    assetMap.put(data.getId(), data);
                                }
                            }
                        }

                        // Look up favorited item in map in order received from server.
                        for (FavoriteListItem item : orderedFavoriteList) {
                            ContentData data = assetMap.get(item.ref_id);
                            if (data != null) {
                                contentDataList.add(data);
                            }
                        }
                        return Observable.from(contentDataList);
                    }
                });
    }
}
