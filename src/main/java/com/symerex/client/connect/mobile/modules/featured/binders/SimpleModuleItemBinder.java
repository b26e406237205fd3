/*
 * Binds a content item to a module item view holder and wires its analytics. bind loads the tile
 * image, then bindData sets the play icon, logo, recent tag and both click listeners, then
 * MetadataBinder fills the text, and finally an impression is logged; subclasses extend bindData
 * and call super to keep these steps. Every view accessor is null-checked, so holders that lack a
 * given widget skip that step. Click handlers log through logClickEvent before navigating, using
 * the holder's item position at click time.
 */
package com.symerex.client.connect.mobile.modules.featured.binders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.modules.NavigationContext;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.modules.featured.ModuleItemView;
import com.symerex.client.connect.mobile.modules.featured.VHBinder;
import com.symerex.client.media.constants.MediaConstants;

import java.util.Collections;

/**
 * A simple module item view binder that is able to bind a simple {@link ModuleItemView} with certain features.
 */
public class SimpleModuleItemBinder<T extends ModuleItemView> implements VHBinder<T> {
    public static final String TAG = SimpleModuleItemBinder.class.getSimpleName();

    @Override
    public void bind(ContentData data, T view, Activity activity, LoggingDecorator moduleLoggingDecorator) {

        ImageView imageView = view.getImageView();
        if (imageView != null) {
            loadImage(data, imageView);
        }
        bindData(data, view, activity, moduleLoggingDecorator);
        MetadataBinder.bindMetadata(data, view);
        logImpression(data);
    }

    /**
     * Holds the per-item steps that do not depend on the image or text, and is the hook subclasses
     * override; both click listeners are set last.
     */
    protected void bindData(ContentData data, T view, Activity activity, LoggingDecorator loggingDecorator) {
        ImageView playIcon = view.getPlayLockIcon();
        if (playIcon != null) {
            UIUtils.updatePlayIcon(playIcon, data);
        }

        ImageView logoIcon = view.getLogoView();
        if (logoIcon != null) {
            // The logo is shown when the item's network equals the VEVO media class name, ignoring
            // case; any other network, including none, hides it.
            boolean isVevoContent = MediaConstants.MEDIA_CLASS.VEVO.toString().equalsIgnoreCase(data.getNetwork());
            logoIcon.setVisibility(isVevoContent ? View.VISIBLE: View.GONE);
        }

        TextView recentTag = view.getTagView();
        if (recentTag != null) {
            UIUtils.updateRecentTag(recentTag, data);
        }
        setPlayNavigationClickListener(activity, data, view, loggingDecorator);
        setDetailsNavigationClickListener(activity, data, view, loggingDecorator);
    }

    /**
     * The holder's position is read when clicked, not when bound, so a holder that was given a new
     * position logs its current one.
     */
    protected void setDetailsNavigationClickListener(
            final Activity activity,
            final ContentData data,
            final ModuleItemView view,
            final LoggingDecorator loggingDecorator) {
        View detailsNavView = view.getDetailsNavigationView();
        if (detailsNavView != null) {
            detailsNavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logClickEvent(data, loggingDecorator, view.getItemPosition());
                    UIUtils.goToDetails(activity, data);
                }
            });
        }
    }

    protected void setPlayNavigationClickListener(
            final Activity activity,
            final ContentData data,
            final ModuleItemView view,
            final LoggingDecorator loggingDecorator) {
        View playNavView = view.getPlaybackNavigationView();
        if (playNavView != null) {
            playNavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logClickEvent(data, loggingDecorator, view.getItemPosition());
                    // Items that cannot play fall back to the detail page, so the play view leads
                    // somewhere in either case.
                    if (data.isPlayable()) {
                        UIUtils.initiatePlayback(activity, data);
                    } else {
                        UIUtils.goToDetails(activity, data);
                    }
                }
            });
        }
    }

    protected void loadImage(ContentData data, ImageView imageView) {
        FrescoHelper.loadTile(data.getThumbnailId(), data.getThumbnailFormat(), imageView);
    }

    /**
     * Only recommendation-sourced items log an impression; other sources and a null item log
     * nothing. The navigation and content info are filled before the event is sent.
     */
    protected void logImpression(ContentData data) {
        if (data != null) {
            ContentDataSource.Type sourceType = data.getDataSourceType();
            if (ContentDataSource.Type.RECOMMENDATION == sourceType) {
                Analytics.fillNavigationInfo("", "", null, "", "", data, "Personal Recommendation");
                Analytics.fillContentInfo(data, "Recommendation Tile");
                MobiLog.getLog().getContentInfo().setContentOrderingSource(ContentInfo.Source.RECOMMENDATION_TILE);
                Analytics.logImpressionEvent();
            }
        }
    }

    protected void logClickEvent(ContentData data, LoggingDecorator loggingDecorator, int itemPosition) {
        Analytics.fillContentInfo(data, "");

        // Offer details are added only for offer items that carry an offer object.
        if (ContentData.Type.OFFER == data.getType()) {
            if (data.getOffer() != null) {
                Analytics.fillOfferInfo(Collections.singletonList(data.getOffer().getOfferDetails()));
            }
        }

        // A fresh context is used per click; the decorator, when present, returns the context to
        // use, which replaces this one.
        NavigationContext navigationContext = new NavigationContext();

        if (loggingDecorator != null) {
            navigationContext = loggingDecorator.decorate(navigationContext);
        }

        // -1 means the item has no known position
        if(itemPosition != -1) {
            navigationContext.mItemPos = itemPosition;
        }

        Analytics.fillNavigationInfo(navigationContext, data);
        Analytics.logDetailPageSelectedEvent();
    }
}
