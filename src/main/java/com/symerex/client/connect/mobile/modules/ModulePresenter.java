package com.symerex.client.connect.mobile.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.symerex.client.connect.core.modules.LoggingDecorator;

/**
 * Presenters of modules implement the ModulePresenter interface which
 * defines a common API that can be used by the BaseModuleAdapter in order
 * to ensure proper handling of displaying and updating view holders.
 * <p>
 * One must be able to create an implementation that binds out the View contained by
 * the ViewHolder. The rest of the methods are not necessarily so important to implement
 * but exist to keep the API uniform.
 *
 * @param <M>  the data type that can be bound to its ViewHolder
 * @param <VH> a ViewHolder that has access to the Views which will have their components initilized from the bind method
 */
public interface ModulePresenter<M, VH extends RecyclerView.ViewHolder> {

    /**
     * Called from onBindViewHolder each time the holder is reused. Views hidden for one item must
     * be shown again explicitly for the next. The activity may be null.
     */
    void bind(M data, VH holder, Activity activity, LoggingDecorator loggingDecorator); // initializes all the components on the View from the VH with the data specified by the POJO

    /**
     * Called only while the holder still has a valid adapter position.
     */
    void saveState(VH holder); // called when the VH is recycled, to save the state of its View

    /**
     * Called after the holder's view is attached to the window, and only when the holder has a
     * valid position.
     */
    void onAttached(VH holder);

    /**
     * Counterpart to onAttached, with the same position check.
     */
    void onDetached(VH holder);

}
