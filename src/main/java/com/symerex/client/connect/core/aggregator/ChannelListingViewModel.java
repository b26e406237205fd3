package com.symerex.client.connect.core.aggregator;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.functions.Action1;

/**
 * ViewModel to handle the channel listing data.
 */
public class ChannelListingViewModel {


    /** List of channels */
    private final List<Tile> mTiles = new ArrayList<>();

    private Context mAppContext;

    public ChannelListingViewModel(Context appContext){
        this.mAppContext = appContext;
    }

    /**
     * @param tiles - List of channels to be set in mTiles
     */
    public void setTiles(List<Tile> tiles) {
        // Clearing first means the list only ever holds the latest set; a null argument leaves it
        // empty rather than keeping the previous channels.
        mTiles.clear();
        if (tiles != null) {
            mTiles.addAll(tiles);
        }
    }

    /**
     * @return the list of channels
     */
    public List<Tile> getTiles() {
        // Returns the live backing list, not a copy, so callers see later setTiles calls and can
        // change it.
        return mTiles;
    }


    /**
     * Makes a call to the AggregatorAPI to get list of channels and sets the content of mTiles.
     * @return Completable description of the result of the action. Does not return any value when complete.
     * Is completed when all items have been emitted.
     */
    public Completable getChannelListing() {
        // Each emitted list replaces mTiles; onErrorComplete below turns any failure into normal
        // completion, so subscribers never see the error.
        return Completable.fromObservable(AppManager.getModels().getAggregator().getChannelListing().doOnNext(new Action1<List<Tile>>() {
            @Override
            public void call(final List<Tile> tiles) {
               setTiles(tiles);
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the previous channels are dropped so the view never shows stale data
                // next to an error.
                mTiles.clear();
            }

        }))
                .onErrorComplete();
    }
}
