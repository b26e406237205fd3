package com.symerex.client.connect.mobile.modules;

import android.support.v7.widget.RecyclerView;

/**
 * A class that represents a Module that can be created and added to
 * a BaseModuleAdapter. This class is generified so its type can change depending on the
 * ModulePresenter implementation it is created with.
 * </p>
 * <p>
 * No ModulePresenter class should implement the boilerplate to host data and the associated presenter.
 * </p>
 * <p>
 * This class should provide an abstraction/flexibility above the exact implementation of how to keep track
 * of a "hosting" ModulePresenter and its 'associated' data.
 * </p>
 *
 * @param <DATA>      the data type that the ModulePresenter can bind
 * @param <PRESENTER> the ModulePresenter that will ensure that its DATA will bind to its "inheriting" ViewHolder
 */
public class Module<DATA, PRESENTER extends ModulePresenter<DATA, ? extends RecyclerView.ViewHolder>> {

    /**
     * Final, so a module's data, presenter and view type never change after construction.
     */
    private final DATA mModuleData;           // generic data to be consumed by the presenter

    private final PRESENTER mModulePresenter; // the presenter which binds the data to the view holder

    /**
     * Returned by getType and used by BaseModuleAdapter as the RecyclerView view type. It must
     * match a holder that PRESENTER can bind.
     */
    private final int mViewType;              // an identifier to differentiate between viewholders

    /**
     * Arguments are stored as given, with no null checks. A null presenter fails only later, when
     * the adapter binds or attaches the item.
     */
    public Module(DATA d, PRESENTER mp, int viewHolderType) {
        mModuleData = d;
        mModulePresenter = mp;
        mViewType = viewHolderType;
    }

    /**
     * @return the data associated with this Module as a generic
     */
    public DATA getData() {
        return mModuleData;
    }

    /**
     * @return the presenter associated with this Module as a generic
     */
    public PRESENTER getPresenter() {
        return mModulePresenter;
    }

    /**
     * @return the view type associated with this Module which is used by BaseModuleAdapter
     */
    public int getType() {
        return mViewType;
    }
}
