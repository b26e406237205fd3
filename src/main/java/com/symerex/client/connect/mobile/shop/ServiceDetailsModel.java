/*
 * Loads the service-specific content of a service details screen. verifyOfferOrThrow rejects any
 * offer that is not a service. loadRelatedContent turns the tiles given with the offer into
 * Screenshot objects on the main thread and reports them, or an error, to the listener, which must
 * implement this file's ModelListener. Screenshot is a Parcelable pair of image id and format so
 * the list can travel in an Intent.
 */
package com.symerex.client.connect.mobile.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.util.ScalarSynchronousSingle;

/**
 * Data loading logic for ServiceDetails
 */

public class ServiceDetailsModel extends BaseOfferDetailsModel {
    /**
     * Taking a ModelListener here makes sure the casts in loadRelatedContent succeed.
     */
    public ServiceDetailsModel(ModelListener receiver) {
        super(receiver);
    }

    @Override
    protected void verifyOfferOrThrow(ExtendedOffer offer) throws SimpleException {
        // A non-service offer fails the load with a SERVER_ERROR SimpleException.
        if (!offer.isService()) {
            throw new SimpleException(ErrorType.SERVER_ERROR, "Offer not found!");
        }
    }

    @Override
    protected Completable loadRelatedContent(ExtendedOffer offer, HomeScreenResponse.Tiles tiles) {
        // Wraps the already loaded tiles in a Single that emits at once; observeOn moves the
        // callbacks to the main thread so the listener can touch views, and fromSingle drops the
        // value and completes when the Single succeeds.
        return Completable.fromSingle(ScalarSynchronousSingle.create(tiles)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Action1<HomeScreenResponse.Tiles>() {
                    @Override
                    public void call(HomeScreenResponse.Tiles tiles) {
                        List<Screenshot> screenshots = new ArrayList<>();
                        // When MobiUtil.hasFirstItem rejects tile_items the loop is skipped and
                        // the listener still receives an empty list.
                        if (MobiUtil.hasFirstItem(tiles.tile_items)) {
                            for (Tile tile : tiles.tile_items) {
                                // The first thumbnail format is used, falling back to "PNG" when
                                // hasFirstItem rejects the format list.
                                String format = MobiUtil.hasFirstItem(tile.thumbnail_format_list) ? tile.thumbnail_format_list.get(0) : "PNG";
                                screenshots.add(new Screenshot(tile.thumbnail_id, format));
                            }
                        }
                        ((ModelListener) mModelListener).onScreenshotsLoaded(screenshots);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    // Reports the failure to the listener; doOnError does not consume it, so the
                    // Completable still ends with the error.
                    @Override
                    public void call(Throwable throwable) {
                        ((ModelListener) mModelListener).onScreenshotsFailedToLoad(throwable);
                    }
                }));
    }

    /**
     * Image id and format of one screenshot, Parcelable so a list of them can be put in an Intent
     * extra.
     */
    public static class Screenshot implements Parcelable {
        private String mImageId;
        private String mImageFormat;

        public Screenshot(String imageId, String imageFormat) {
            this.mImageId = imageId;
            this.mImageFormat = imageFormat;
        }

        /**
         * Reads in the same order writeToParcel writes; changing one order without the other swaps
         * id and format.
         */
        protected Screenshot(Parcel in) {
            mImageId = in.readString();
            mImageFormat = in.readString();
        }

        public String getImageId() {
            return mImageId;
        }

        public String getImageFormat() {
            return mImageFormat;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mImageId);
            dest.writeString(mImageFormat);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild Screenshot objects, for example when
         * the list is read back from an Intent.
         */
        public static final Parcelable.Creator<Screenshot> CREATOR = new Parcelable.Creator<Screenshot>() {
            @Override
            public Screenshot createFromParcel(Parcel in) {
                return new Screenshot(in);
            }

            @Override
            public Screenshot[] newArray(int size) {
                return new Screenshot[size];
            }
        };
    }

    /**
     * Callbacks for screenshot loading, delivered on the main thread by loadRelatedContent.
     */
    public interface ModelListener extends BaseOfferDetailsModel.BaseModelListener {
        void onScreenshotsLoaded(List<Screenshot> screenshots);

        void onScreenshotsFailedToLoad(Throwable e);
    }
}
