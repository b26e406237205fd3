/*
 * Maps an integer template type from FeaturedModuleConstants to the presenter or view holder for
 * that layout, with one static method for each pairing of module or item with presenter or view
 * holder. The presenter methods construct a new instance on every call and fall back to a
 * Landscape Brief presenter for any type they do not know. The view-holder methods delegate to a
 * static creator on the matching presenter class and throw IllegalArgumentException for an unknown
 * type. Module and item methods draw their type values from the same constant set, but the item
 * switches have no full-bleed case. The class holds no state.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters;

import android.content.Context;
import android.view.ViewGroup;

import com.symerex.client.connect.core.modules.FeaturedModuleConstants;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeBriefItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeFreeScrollItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeGridItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeSnapScrollItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterBriefItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterFreeScrollItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterGridItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.SmallLandscapeListItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.FullBleedPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.LandscapeBriefPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.LandscapeFreeScrollPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.LandscapeGridPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.LandscapeSnapScrollPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.PosterBriefPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.PosterFreeScrollPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.PosterGridPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.SmallLandscapeListPresenter;

/**
 * Factory class to create appropriate viewHolder and module/item presenters, if needed.
 */
public class FeaturedPresenterFactory {


    /**
     * Create a {@link FeaturedModulePresenter} using a moduleTemplateType
     *
     * @param moduleTemplateType must be a supported module template type
     * @return a presenter corresponding to a valid moduleTemplateType value
     *         returns {@link LandscapeBriefPresenter} if moduleTemplateType is an invalid value
     */
    public static FeaturedModulePresenter createModuleTemplate(int moduleTemplateType) {
        // Nothing is cached: two calls with the same type return two separate presenter instances.
        FeaturedModulePresenter presenter;

        // The types here must match the cases in createModuleVH so a presenter is paired with
        // the view holder it expects; adding a type means adding it to both switches.
        switch (moduleTemplateType) {
            case FeaturedModuleConstants.TYPE_FULL_BLEED:
                presenter = new FullBleedPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_GRID:
                presenter = new LandscapeGridPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF:
                presenter = new LandscapeBriefPresenter();
                break;
            case FeaturedModuleConstants.TYPE_POSTER_BRIEF:
                presenter = new PosterBriefPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_FREE_SCROLL:
                presenter = new LandscapeFreeScrollPresenter();
                break;
            case FeaturedModuleConstants.TYPE_POSTER_FREE_SCROLL:
                presenter = new PosterFreeScrollPresenter();
                break;
            case FeaturedModuleConstants.TYPE_POSTER_GRID:
                presenter = new PosterGridPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_SNAP_SCROLL:
                presenter = new LandscapeSnapScrollPresenter();
                break;
            case FeaturedModuleConstants.TYPE_SMALL_LANDSCAPE_LIST:
                presenter = new SmallLandscapeListPresenter();
                break;
            // Any value without a case, such as a negative or unassigned number, gets a Landscape
            // Brief presenter instead of an error.
            default:
                presenter = new LandscapeBriefPresenter();
        }

        return presenter;
    }


    /**
     * Create a {@link FeaturedModuleVH} using a moduleTemplateType
     *
     * @param moduleTemplateType must be a supported module template type
     * @return a viewholder corresponding to a valid moduleTemplateType value
     *          raises an IllegalArgumentException if moduleTemplateType is an invalid value
     */
    public static FeaturedModuleVH createModuleVH(int moduleTemplateType, Context context, ViewGroup parent) {
        // For a type it does not know, this method throws, while createModuleTemplate returns the
        // Landscape Brief presenter for that same value. An unknown type therefore fails when the
        // view holder is created, not when the presenter is chosen.
        FeaturedModuleVH vh;

        switch (moduleTemplateType) {
            case FeaturedModuleConstants.TYPE_FULL_BLEED:
                // Each case calls the static creator on the same presenter class that
                // createModuleTemplate returns for that type, so the view holder has the layout
                // that presenter's bind expects.
                vh = FullBleedPresenter.createViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_GRID:
                vh = LandscapeGridPresenter.createViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF:
                vh = LandscapeBriefPresenter.createViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_POSTER_BRIEF:
                vh = PosterBriefPresenter.createViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_FREE_SCROLL:
                vh = LandscapeFreeScrollPresenter.createVH(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_POSTER_FREE_SCROLL:
                vh = PosterFreeScrollPresenter.createViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_POSTER_GRID:
                vh = PosterGridPresenter.createViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_SNAP_SCROLL:
                vh = LandscapeSnapScrollPresenter.createViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_SMALL_LANDSCAPE_LIST:
                vh = SmallLandscapeListPresenter.createViewHolder(context, parent);
                break;
            // IllegalArgumentException is unchecked, so the compiler does not require callers to
            // catch it.
            default:
                throw new IllegalArgumentException("UNSUPPORTED MODULE TYPE");
        }

        return vh;
    }



    /**
     * Create a {@link FeaturedItemPresenter} using an item template type
     *
     * @param itemTemplateType must be a supported item template type
     *
     * @return a presenter corresponding to valid itemTemplateType value
     *          returns {@link LandscapeBriefItemPresenter} if itemTemplateType is an invalid value.
     */
    public static FeaturedItemPresenter createItemTemplate(int itemTemplateType) {
        // Item types reuse the module type constants: the value that names a module layout also
        // names the layout of its items.
        FeaturedItemPresenter presenter;

        // This switch has no TYPE_FULL_BLEED case, so a full-bleed value falls to the default here
        // and to the exception in createItemVH.
        switch (itemTemplateType) {
            case FeaturedModuleConstants.TYPE_POSTER_BRIEF:
                presenter = new PosterBriefItemPresenter();
                break;
            case FeaturedModuleConstants.TYPE_POSTER_FREE_SCROLL:
                presenter = new PosterFreeScrollItemPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF:
                presenter = new LandscapeBriefItemPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_FREE_SCROLL:
                presenter = new LandscapeFreeScrollItemPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_GRID:
                presenter = new LandscapeGridItemPresenter();
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_SNAP_SCROLL:
                presenter = new LandscapeSnapScrollItemPresenter();
                break;
            case FeaturedModuleConstants.TYPE_POSTER_GRID:
                presenter = new PosterGridItemPresenter();
                break;
            case FeaturedModuleConstants.TYPE_SMALL_LANDSCAPE_LIST:
                presenter = new SmallLandscapeListItemPresenter();
                break;
            // Unknown item types get the Landscape Brief item presenter, the same fallback that
            // createModuleTemplate uses at module level.
            default:
                presenter = new LandscapeBriefItemPresenter();
                break;
        }

        return presenter;
    }

    /**
     * Create a {@link FeaturedModuleVH} using an item template type
     *
     * @param itemTemplateType must be a supported item template type
     *
     * @return a viewholder corresponding to valid itemTemplateType value
     *          raises an IllegalArgumentException if itemTemplateType is an invalid value.
     */
    public static FeaturedModuleVH createItemVH(int itemTemplateType, Context context, ViewGroup parent) {
        // Uses the same case set as createItemTemplate, and each case calls the static creator on
        // the matching item presenter class. Keep the two switches in step when adding a type, or
        // a presenter could be paired with a view holder it does not expect.
        FeaturedModuleVH vh;

        switch (itemTemplateType) {
            case FeaturedModuleConstants.TYPE_POSTER_BRIEF:
                vh = PosterBriefItemPresenter.createItemVH(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_POSTER_FREE_SCROLL:
                vh = PosterFreeScrollItemPresenter.createItemViewHolder(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_BRIEF:
                vh = LandscapeBriefItemPresenter.createItemVH(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_FREE_SCROLL:
                vh = LandscapeFreeScrollItemPresenter.createItemVH(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_GRID:
                vh = LandscapeGridItemPresenter.createItemVH(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_LANDSCAPE_SNAP_SCROLL:
                vh = LandscapeSnapScrollItemPresenter.createItemVH(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_POSTER_GRID:
                vh = PosterGridItemPresenter.createItemVH(context, parent);
                break;
            case FeaturedModuleConstants.TYPE_SMALL_LANDSCAPE_LIST:
                vh = SmallLandscapeListItemPresenter.createItemVH(context, parent);
                break;
            // Reached by TYPE_FULL_BLEED as well as by any unknown value.
            default:
                throw new IllegalArgumentException("UNSUPPORTED ITEM TEMPLATE TYPE");
        }

        return vh;
    }

}
