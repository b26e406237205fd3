package com.symerex.client.connect.core.datasources;

/**
 * Data source listener that implements {@link DataSectionListener}.
 * The callback for onSectionLoaded and onSectionFailed is set to final to prevent their
 * implementation.
 */
public abstract class SimpleDataSectionListener implements DataSectionListener {
    /**
     * Final and empty: subclasses cannot react to a single section loading and receive only
     * onAllSectionsLoaded.
     */
    @Override
    public final void onSectionLoaded(final ContentDataSource.Type dataSourceType) {
        // This empty implementation is set to final as we will not need to worry
        // about when individual section has loaded.
    }

    @Override
    public final void onSectionFailed(final ContentDataSource.Type dataSourceType, final Throwable e) {
        // This empty implementation is set to final as we will not need to worry
        // about when individual section fails to load.
    }

    /**
     * The error parameter comes from the caller; this class does not say whether it can be null.
     */
    @Override
    public abstract void onAllSectionsLoaded(Throwable e);
}
