package com.symerex.client.connect.mobile.modules;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.symerex.client.connect.core.modules.LoggingDecorator;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A base for RecyclerView.Adapters built on the modules API. It forwards the
 * appropriate calls to the Presenters of each module.
 *
 * <p>
 * Important Note: This base class DOES NOT have an implementation of
 * onCreateViewHolder(); subclasses provide it. onBindViewHolder() binds the
 * module's data through the presenter of the module associated to the
 * passed position.
 *
 * <p>
 * This class is generified in order to allow for each child class to have a
 * specific view holder type.
 *
 * @param <MODULE> the type of the module used by this concrete adapter.
 * @param <VH>     the type of the view holder used by this adapter.
 */
public abstract class BaseModuleAdapter<MODULE extends
        Module, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public final String TAG = BaseModuleAdapter.this.getClass().getSimpleName();

    private static final boolean LOG_ENABLED = false;

    protected List<MODULE> mModules;

    protected WeakReference<Activity> mActivityRef;

    private LoggingDecorator mLoggingDecorator;

    public BaseModuleAdapter(List<MODULE> modules, Activity activity) {
        mModules = modules;
        // Held weakly so the adapter, which RecyclerView may keep alive, does not keep the
        // activity from being collected.
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The position indexes mModules directly, so the list must not change without notifying
        // the adapter. Otherwise the lookup can throw or bind the wrong module.
        MODULE module = mModules.get(position);
        // The activity is read from the weak reference at bind time. It may be null once the
        // activity has been collected, and presenters receive it as is.
        module.getPresenter().bind(module.getData(), holder, mActivityRef.get(), mLoggingDecorator);
    }

    /**
     * Returns the presenter of the module at the position. Callers check the position first with
     * isHolderAdapterPositionValid.
     */
    private ModulePresenter getModuleTemplate(int position) {
        return mModules.get(position).getPresenter();
    }

    @Override
    public int getItemCount() {
        return mModules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The module's type is the view type RecyclerView passes back to onCreateViewHolder.
        // Modules with equal types must therefore accept the same kind of holder.
        return mModules.get(position).getType();
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);

        // getAdapterPosition is negative (NO_POSITION) while the holder is being removed or its
        // data changed. Callbacks for such holders are skipped.
        int position = holder.getAdapterPosition();
        if (isHolderAdapterPositionValid(position)) {
            getModuleTemplate(position).onAttached(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);

        int position = holder.getAdapterPosition();
        if (isHolderAdapterPositionValid(position)) {
            getModuleTemplate(position).onDetached(holder);
        }
    }

    @Override
    public void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);

        // A recycled holder may already have lost its position. In that case saveState is not
        // called and its state is dropped.
        int position = holder.getAdapterPosition();
        if (isHolderAdapterPositionValid(position)) {
            getModuleTemplate(position).saveState(holder);
        }
    }

    /**
     * True only for 0 <= position < item count. For example, with 3 modules, -1 and 3 are both
     * rejected.
     */
    private boolean isHolderAdapterPositionValid(int position) {
        return (position >= 0 && position < getItemCount());
    }
}
