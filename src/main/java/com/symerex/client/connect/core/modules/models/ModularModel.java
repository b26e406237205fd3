package com.symerex.client.connect.core.modules.models;

import com.symerex.client.connect.core.modules.data.AggregatorModuleData;

import java.util.List;

/**
 * Contains all the Modules to be displayed
 */
public interface ModularModel {

    /**
     * Asynchronously load all modules
     */
    void loadData();

    /**
     * @return true if {@link #loadData()} is running.
     */
    boolean isPending();

    /**
     * @return get the list of modules
     */
    List<AggregatorModuleData> getModules();

    /**
     * Stops any load started by loadData; the modules already held stay as they are.
     */
    void cancelRequests();
}
