package com.symerex.client.connect.mobile.modules;

import android.support.v7.widget.RecyclerView;

/**
 * Presenter specific stub implementation for the Module Presenter.
 * For any Presenter extending this we have stub implementation for
 * optional methods "onAttached", "onDetached", and "saveState".
 *
 * @param <M> The data given to be consumed by the bind method.
 * @param <VH> The view holder that will take the consumed data.
 */
public abstract class SimpleModulePresenter<M, VH extends RecyclerView.ViewHolder> implements ModulePresenter<M, VH> {

    /**
     * Empty defaults, so subclasses need only implement bind.
     */
    @Override
    public void onAttached(VH holder) {

    }

    @Override
    public void onDetached(VH holder) {

    }

    @Override
    public void saveState(VH holder) {

    }
}
