/*
 * Stand-in for Android-ReactiveLocation (pl.charmas.android.reactivelocation), which no registry
 * serves here: the addresses at a place, from Android's Geocoder.
 */
package pl.charmas.android.reactivelocation.observables.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the list of addresses at a latitude and longitude (the closest one) and completes; errors
 * when the geocoder fails.
 */
public class ReverseGeocodeObservable implements Observable.OnSubscribe<List<Address>> {

    private final Context mContext;
    private final double mLatitude;
    private final double mLongitude;

    public ReverseGeocodeObservable(Context ctx, double latitude, double longitude) {
        mContext = ctx;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    public void call(Subscriber<? super List<Address>> subscriber) {
        try {
            // This always asks for one address in the default locale, whereas the library's
            // factory method takes both the locale and the maximum number of results from its
            // caller.
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(mLatitude, mLongitude, 1);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(addresses);
                subscriber.onCompleted();
            }
        } catch (IOException | RuntimeException e) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(e);
            }
        }
    }
}
