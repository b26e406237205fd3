package com.obtebex.cappuccino;

/**
 * Every method here is a no-op. The watcher getters all return one shared instance that holds no
 * state.
 */
public final class Cappuccino {
    private static final CappuccinoResourceWatcher NO_OP_RESOURCE_WATCHER = new CappuccinoResourceWatcher();

    public static CappuccinoResourceWatcher newIdlingResourceWatcher$15319f80() {
        return NO_OP_RESOURCE_WATCHER;
    }

    public static CappuccinoResourceWatcher newIdlingResourceWatcher$786c66e() {
        return NO_OP_RESOURCE_WATCHER;
    }

    public static CappuccinoResourceWatcher getResourceWatcher$786c66e() {
        return NO_OP_RESOURCE_WATCHER;
    }

    public static void markAsBusy$552c4e01() {

    }

    public static void setTagForTesting$7e55ba3e() {

    }

    public static CappuccinoResourceWatcher newIdlingResourceWatcher(String name) {
        return NO_OP_RESOURCE_WATCHER;
    }

    public static CappuccinoResourceWatcher getResourceWatcher(String name) {
        return NO_OP_RESOURCE_WATCHER;
    }

    public static void markAsBusy(String name) {

    }
}
