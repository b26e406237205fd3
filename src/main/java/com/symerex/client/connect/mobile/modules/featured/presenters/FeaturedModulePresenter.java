/*
 * Base for presenters that bind a whole featured module (an AggregatorModuleData) into its view
 * holder. The public bind is final: it wraps the caller's logging decorator in a
 * ModuleLoggingDecorator that holds the module and its adapter position, then hands off to the
 * protected abstract bind that subclasses implement. Subclasses can call bindTitleAndSeeAll to
 * fill the shared title and see-all views. A see-all click stores the module's data in
 * AggregatorDataSource, logs analytics and navigates to the module-child screen.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.AggregatorDataSource;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.modules.NavigationContext;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.mobile.modules.ModulePresenter;
import com.symerex.client.util.MobiUtil;

public abstract class FeaturedModulePresenter<T extends FeaturedModuleVH> implements ModulePresenter<AggregatorModuleData, T> {

    public static final String TAG = FeaturedModulePresenter.class.getSimpleName();

    /**
     * Because the wrapper's static type is ModuleLoggingDecorator, this call resolves to the
     * protected overload, so every subclass gets module context in its decorator. The position is
     * read once, at bind time, and is not updated if the row later moves.
     */
    @Override
    public final void bind(final AggregatorModuleData module, final T moduleVH, final Activity a, final LoggingDecorator loggingDecorator) {
        bind(module, moduleVH, a, new ModuleLoggingDecorator(module, moduleVH.getAdapterPosition(), loggingDecorator));
    }
    @Override
    public void onAttached(T moduleVH) {
        //nothing needed so far
    }
    @Override
    public void onDetached(T moduleVH) {
        //nothing needed so far
    }
    @Override
    public void saveState(T newState) {
        //nothing needed so far
    }


    /**
     * Binds module view holder
     * @param module  - data object
     * @param moduleVH - module viewHolder
     * @param a  - {@link Activity} context
     * @param loggingDecorator {@link LoggingDecorator} that adds decorated parameters to {@link NavigationContext} object
     */
    protected abstract void bind(final AggregatorModuleData module, final T moduleVH, final Activity a, final ModuleLoggingDecorator loggingDecorator);


    /**
     * Decides whether see-all is offered; bindTitleAndSeeAll passes it the application context,
     * not the activity.
     */
    protected abstract boolean hasMore(final Context c, final AggregatorModuleData module);


    public class ModuleLoggingDecorator extends LoggingDecorator {

        private AggregatorModuleData mModuleData;
        private int mPos;

        public ModuleLoggingDecorator(final AggregatorModuleData moduleData, int pos, LoggingDecorator decorator) {
            super(decorator);
            this.mModuleData = moduleData;
            this.mPos = pos;
        }

        /**
         * Writes the template id, section id and bound position into the event and returns that
         * same instance, so the caller's event is changed in place.
         */
        @Override
        protected NavigationContext onDecorate(NavigationContext event) {
            event.mModuleId = mModuleData.getTemplateId();
            event.mDataListId = mModuleData.getSectionId();
            event.mModulePos = mPos;
            return event;
        }

    }

    protected void bindTitleAndSeeAll (final AggregatorModuleData module, final T moduleVH, final Activity a) {

        TextView title = moduleVH.getTitleView();
        if (title != null) {
            if (MobiUtil.isValid(module.getName())) {
                title.setText(module.getName());
                title.setVisibility(module.getTitleVisibility() ? View.VISIBLE : View.GONE);
            } else {
                // INVISIBLE keeps the title's space in the layout when the name is not valid,
                // whereas a valid name with title visibility off uses GONE and collapses it.
                title.setVisibility(View.INVISIBLE);
            }
        }

        View seeAll = moduleVH.getSeeAllView();
        if (seeAll != null) {
            // See-all shows only when hasMore is true and the see-more flag is set; when hasMore
            // is false it is hidden whatever the flag says.
            if (hasMore(a.getApplicationContext(), module)) {
                seeAll.setVisibility(module.getSeeMoreVisibility() ? View.VISIBLE : View.GONE);
                seeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] flag = new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP};
                        // Position is read at click time, so it reflects where the row sits when
                        // tapped.
                        logSeeMoreEvent(module, moduleVH.getAdapterPosition());
                        Intent i = new Intent();
                        i.putExtra("title", module.getName());
                        i.putExtra("module_id", module.getSectionId());
                        i.putExtra("fullSearchQuery", module.getSourceQuery());
                        i.putExtra("moduleItemTemplate", module.getItemType());
                        // Module data is passed through a static setter rather than the intent,
                        // and it is set before Flow.goTo so the child screen can find it.
                        AggregatorDataSource.setChildModuleData(module.getData());
                        Flow.goTo(a, PathHelper.getModuleChild(), flag, 0, i);
                    }
                });

            } else {
                seeAll.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Passes the first element of the module's data, so the list must hold at least one item or
     * get(0) throws.
     */
    private void logSeeMoreEvent(AggregatorModuleData module, int itemPosition){
        Analytics.fillNavigationInfo("", "", Integer.valueOf(itemPosition), "", "", module.getData().get(0), module.getName(), "", module.getTemplateId(), module.getSectionId(), String.valueOf(itemPosition),"");
        String msg = "Module_ID: "+ " Template_ID: " +module.getTemplateId()+" Datalist_ID: " +module.getSectionId()+" Module_Position: "+ itemPosition + " Item_Position: " + "";
        MobiLog.getLog().i(TAG, msg);
        Analytics.logDetailPageSelectedEvent();
    }
}
