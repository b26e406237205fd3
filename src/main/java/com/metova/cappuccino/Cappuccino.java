/*
 * Every watcher accessor returns the same shared empty CappuccinoResourceWatcher, and the busy and
 * tag methods have no effect. The named and unnamed variants behave identically, so callers get no
 * per-name state.
 */
package com.metova.cappuccino;

public final class Cappuccino {
    /**
     * Created once and shared by every accessor, so repeated calls return the same instance.
     */
    private static final CappuccinoResourceWatcher NO_OP_RESOURCE_WATCHER = new CappuccinoResourceWatcher();

    public static CappuccinoResourceWatcher newIdlingResourceWatcher() {
        return NO_OP_RESOURCE_WATCHER;
    }

    public static CappuccinoResourceWatcher newIdlingResourceWatcher$786c66e() {
        return NO_OP_RESOURCE_WATCHER;
    }

    public static CappuccinoResourceWatcher getResourceWatcher() {
        return NO_OP_RESOURCE_WATCHER;
    }

    /**
     * Has no body, so marking busy changes nothing.
     */
    public static void markAsBusy() {

    }

    public static void setTagForTesting() {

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
