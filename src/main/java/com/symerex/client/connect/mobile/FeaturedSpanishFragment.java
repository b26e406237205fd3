/*
 * Featured home screen that reuses FeaturedFragment but supplies a Spanish-content modular model
 * and its own screen name.
 */
package com.symerex.client.connect.mobile;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.SimpleDataSectionListener;
import com.symerex.client.connect.core.modules.models.ModularModel;
import com.symerex.client.connect.mobile.modules.featured.FeaturedSpanishModularModel;
import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

/**
 * Simple extension of the {@link FeaturedFragment} implementation to provide a selection of
 * Spanish content brands.
 */
public class FeaturedSpanishFragment extends FeaturedFragment {
    @Override
    protected ModularModel getFeaturedModularModel(SimpleDataSectionListener dataSectionListener){
        // The model is built from the app's shared aggregator and the given listener, so its data
        // sections report back through the parent fragment.
        return new FeaturedSpanishModularModel(AppManager.getModels().getAggregator(), getContext(), dataSectionListener);
    }

    @Override
    public String getScreenName() {
        return "Home/Featured Spanish";
    }
}
