/*
 * Contract for a tab's data: one asynchronous load producing a content list.
 */
package com.symerex.client.connect.mobile.home;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import rx.Single;

public interface SimpleDataModel {
    Single<List<ContentData>> load();
}
