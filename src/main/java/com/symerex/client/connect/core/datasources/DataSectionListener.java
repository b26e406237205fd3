package com.symerex.client.connect.core.datasources;

/**
 * Interface defined for model to receive result from each particular {@link DataSection}.
 */
public interface DataSectionListener {
    /**
     * Called on the main thread once a section completes successfully.
     */
    void onSectionLoaded(ContentDataSource.Type sectionType);

    /**
     * Called on the main thread; the failed section still counts toward onAllSectionsLoaded.
     */
    void onSectionFailed(ContentDataSource.Type sectionType, Throwable throwable);

    /**
     * The argument is null when every section succeeded; otherwise it is the error of the last
     * failing section in add order.
     */
    void onAllSectionsLoaded(Throwable throwable);
}
