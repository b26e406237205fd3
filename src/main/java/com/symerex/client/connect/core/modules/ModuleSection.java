package com.symerex.client.connect.core.modules;

/**
 * Interface for all data modules contained on the Home Screen section.
 */
public interface ModuleSection<T> {
    /**
     * Order in which the section appears on screen.
     */
    int getDisplayPosition();
    T getModuleData();
}
