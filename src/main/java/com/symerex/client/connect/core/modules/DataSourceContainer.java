/*
 * Pairs a content data source with the request object to run against it; ModuleDataSourceMapper
 * builds it, and neither part changes afterwards.
 */
package com.symerex.client.connect.core.modules;

import com.symerex.client.connect.core.datasources.ContentDataSource;

public class DataSourceContainer {

    private final ContentDataSource mDataSource;
    private final Object mRequest;

    public DataSourceContainer(ContentDataSource dataSource, Object request) {
        mDataSource = dataSource;
        mRequest = request;
    }

    public ContentDataSource getDataSource() {
        return mDataSource;
    }

    public Object getRequestData() {
        return mRequest;
    }
}
