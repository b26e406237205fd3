/*
 * Music variant of the featured screen. The base FeaturedFragment asks it for a module model,
 * which is built from the app-wide aggregator, this fragment's context and the section listener
 * the base passes in. It also reports its own screen name for analytics.
 */
package com.symerex.client.connect.mobile.music;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.SimpleDataSectionListener;
import com.symerex.client.connect.core.modules.models.ModularModel;
import com.symerex.client.connect.mobile.modules.featured.FeaturedMusicModularModel;
import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FeaturedMusicFragment extends FeaturedFragment implements OnRefreshListener {

    @Override
    protected ModularModel getFeaturedModularModel(SimpleDataSectionListener dataSectionListener) {
        return new FeaturedMusicModularModel(AppManager.getModels().getAggregator(), getContext(),
                dataSectionListener);
    }

    @Override
    public String getScreenName() {
        return "Home/Featured Music";
    }
}
