/*
 * Creates an item view of type T for a given parent and view type.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.content.Context;
import android.view.ViewGroup;

public interface VHProvider<T extends ModuleItemView > {
    T createVH(Context context, ViewGroup viewParent, int viewType);
}
