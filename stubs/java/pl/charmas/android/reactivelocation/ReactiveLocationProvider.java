/*
 * Stand-in for Android-ReactiveLocation (pl.charmas.android.reactivelocation), which no registry
 * serves here. The location comes from this machine: the JVM setting "device.location"
 * ("latitude,longitude") when it is given, else the last fix that Android's LocationManager holds.
 */
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import rx.Observable;
import rx.Subscriber;

/**
 * Locations as observables.
 */
public class ReactiveLocationProvider {

    /** The JVM setting that gives the device's location, "latitude,longitude". */
    static final String LOCATION_SETTING = "device.location";

    public final Context ctx;

    public ReactiveLocationProvider(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Emits the device's last known location, if there is one, and completes.
     */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                try {
                    Location location = lastKnownLocation();
                    if (location != null) {
                        subscriber.onNext(location);
                    }
                    subscriber.onCompleted();
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    private Location lastKnownLocation() {
        String setting = System.getProperty(LOCATION_SETTING);
        if (setting != null && !setting.trim().isEmpty()) {
            String[] parts = setting.split(",");
            if (parts.length != 2) {
                throw new IllegalArgumentException(LOCATION_SETTING + " must be \"latitude,longitude\": " + setting);
            }
            Location location = new Location(LOCATION_SETTING);
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setTime(System.currentTimeMillis());
            return location;
        }
        // Without the setting, this takes the newest fix among the enabled LocationManager
        // providers, whereas the library asks Google Play services' fused location provider for
        // its last location. In both, nothing is emitted before completion when there is no fix.
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best;
    }
}
