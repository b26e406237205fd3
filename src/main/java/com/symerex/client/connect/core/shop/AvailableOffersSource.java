/*
 * Builds an asynchronous fetch of the available offers. Aggregator tiles may first pass through a
 * services filter; they are then flattened to single tiles, each tile is turned into a RawOffer,
 * and the results are collected into one list that goes through an A/B mapping step. The public
 * entry point always asks for the services step. The chain runs on a new thread and is returned as
 * a Single, with debug logs on subscribe and on success.
 */
package com.symerex.client.connect.core.shop;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.datamodel.AggregatorDataModel;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.rx.ListToItemObs;
import com.symerex.client.vending.offers.RawOffer;

import java.util.List;

import rx.Observable;
import rx.Single;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.internal.operators.OperatorDoOnSubscribe;
import rx.schedulers.Schedulers;

public class AvailableOffersSource
{
    private static final String TAG = AvailableOffersSource.class.getSimpleName();

    public static Single<List<RawOffer>> fetchAvailableOffers(Context contex)
    {
        // Passing true here means every caller of this public method gets the ServicesFilter step.
        return fetchOffers(contex, true);
    }

    private static Single<List<RawOffer>> fetchOffers(final Context context, final boolean
            updateServices)
    {
        Observable<List<Tile>> offerTilesObservable =
                AppManager.getModels().getAggregator().getAvailableOffers();


        if (updateServices)
        {
            offerTilesObservable =
                    offerTilesObservable.flatMap(new ServicesFilter(context));
        }

        // The lift with OperatorDoOnSubscribe logs only when a subscriber attaches, so nothing is
        // fetched until then. toSingle fails the Single with an error if the chain above it emits
        // no item or more than one.
        return offerTilesObservable.lift(new OperatorDoOnSubscribe<>(
                new Action0()
                {
                    @Override
                    public void call()
                    {
                        MobiLog.getLog().d("VENDING", "Fetching offers.... updating " +
                                "services? " + updateServices);
                    }
                })).flatMap(new ListToItemObs())
                .map(new AggregatorDataModel.RawOfferTransform())
                .toList()
                .flatMap(ShopABHelper.getInstance().new ABMappingTransform())
                .subscribeOn(Schedulers.newThread())
                .toSingle()
                .doOnSuccess(new Action1<List<RawOffer>>()
                {
                    @Override
                    public void call(List<RawOffer> offers)
                    {
                        MobiLog.getLog().d("VENDING", "List of Offer Ids has been " +
                                "determined.");
                    }
                });
    }
}
