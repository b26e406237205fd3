/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry serves here: a kit made of other
 * kits.
 */
package io.fabric.sdk.android;

import java.util.Collection;

/**
 * A kit whose parts Fabric starts before the kit itself.
 */
public interface KitGroup {
    Collection<? extends Kit> getKits();
}
