/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry serves here: starts the kits
 * that the app hands it.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the kits once per process; later calls keep the kits started first.
 */
public class Fabric {

    private static Fabric sFabric;

    private final List<Kit> mKits = new ArrayList<Kit>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sFabric != null) {
            Log.d("Fabric", "Fabric already started; the new kits are ignored");
            return sFabric;
        }
        sFabric = new Fabric();
        for (Kit kit : kits) {
            sFabric.start(context, kit);
        }
        return sFabric;
    }

    private void start(Context context, Kit kit) {
        if (mKits.contains(kit)) {
            return;
        }
        if (kit instanceof KitGroup) {
            for (Kit part : ((KitGroup) kit).getKits()) {
                start(context, part);
            }
        }
        mKits.add(kit);
        kit.start(context);
    }
}
