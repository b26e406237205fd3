/*
 * Fills one item view of type T from a ContentData, given the hosting activity and an optional
 * logging decorator.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;

public interface VHBinder<T extends ModuleItemView > {
    void bind(ContentData data, T vh, Activity act, LoggingDecorator loggingDecorator);
}
