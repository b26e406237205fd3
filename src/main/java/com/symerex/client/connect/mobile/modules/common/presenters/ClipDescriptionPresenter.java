/*
 * Fills the clip metadata header from a ContentData whose VOD payload is an OnDemandItem: title,
 * description, a third line that depends on the content type, rating, duration, and an optional
 * network button that opens that network's details. CommonViewFactory builds ClipDescVH for
 * CLIP_DESCRIPTION_VIEW, and BaseModuleAdapter calls bind with the module's ContentData.
 */
package com.symerex.client.connect.mobile.modules.common.presenters;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;

import java.util.Date;

public class ClipDescriptionPresenter extends SimpleModulePresenter<ContentData, ClipDescriptionPresenter.ClipDescVH> {

    @Override
    public void bind (final ContentData contentData, ClipDescVH moduleVH, final Activity activity, LoggingDecorator loggingDecorator) {
        // Precondition: getVodData must return an OnDemandItem, or this cast throws
        // ClassCastException.
        VideoOnDemandData data = ((OnDemandItem)contentData.getVodData()).getData();

        // Needs a non-null activity, since its resources supply the fallback description and the
        // air-date label.
        Resources res = activity.getResources();

        if (MobiUtil.isValid ( data.name )) {
            moduleVH.mTitle.setText ( data.name );
        }

        TextView detailsTxtDes = moduleVH.mDescription;
        // Falls back to the no_description_available string when MobiUtil.isValid rejects the
        // description.
        detailsTxtDes.setText (MobiUtil.isValid ( data.description ) ? data.description : res
                .getString( R.string.no_description_available ));

        TextView detailsAirDate = moduleVH.mAirDate;
        // Music items reuse the air-date view for the artist name and toggle the logo view; every
        // other type shows an air date instead.
        if ( ContentData.Type.MUSIC == contentData.getType() ) {
            // Case-insensitive match of media_class against the media-class constant's toString,
            // with the isValid check done first.
            boolean isVevoContent = MobiUtil.isValid(data.media_class) &&
                    data.media_class.equalsIgnoreCase(MediaConstants.MEDIA_CLASS.VEVO.toString());
            moduleVH.mVevoLogo.setVisibility( isVevoContent ? View.VISIBLE : View.GONE );

            // The artist name is the first value stored under the em_artist_name_tsi key of the
            // extended metadata.
            String artistName = AppUtils.getFirstValueFromMetaData(
                    data.extended_metadata_attribute, "em_artist_name_tsi");
            if (MobiUtil.isValid(artistName)) {
                detailsAirDate.setText (artistName);
            } else {
                detailsAirDate.setVisibility (View.GONE);
            }

            //On mobile devices, hide the description
            if ( AppManager.isMobile() ) {
                detailsTxtDes.setVisibility( View.GONE );
            }
        } else {
            // Prefers original_air_date and falls back to start_of_availability when it is zero or
            // negative. For example, 0 and 1500000000 give 1500000000, and 0 and 0 give 0, which
            // hides the line at the visibility step below.
            long airdate = data.original_air_date > 0 ? data.original_air_date : data.start_of_availability;

            // The value is in seconds, so it is multiplied by 1000 for the millisecond Date
            // constructor; the text is set even when the view ends up hidden.
            detailsAirDate.setText( res
                    .getString( R.string.details_air_date ) + DateTimeHelper.getDateInFormatMMDDYY( new Date( airdate * 1000 ) ) );
            detailsAirDate.setVisibility( airdate > 0 ? View.VISIBLE : View.GONE );
        }

        TextView detailsRating = moduleVH.mRating;
        if (MobiUtil.isValid ( data.child_protection_rating )) {
            detailsRating.setVisibility( View.VISIBLE );
            detailsRating.setText( data.child_protection_rating );
        } else {
            detailsRating.setVisibility( View.GONE );
        }

        TextView detailsDuration = moduleVH.mDurationView;
        // Duration is formatted only when positive; zero or less hides the view.
        if ( data.duration > 0 ) {
            detailsDuration.setText( AppUtils.getFormattedDuration( data.duration ) );
        } else {
            detailsDuration.setVisibility( View.GONE );
        }

        Button detailsNetworkName = moduleVH.mParentContentTitle;
        // findViewById returns null when the inflated layout has no details_show_network_name
        // view, so the button is optional.
        if ( detailsNetworkName != null ) {
            detailsNetworkName.setText( contentData.getNetwork () );
            detailsNetworkName.setOnClickListener ( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to the network details path for the same network name shown on the
                    // button, passing COMING_BACK_FROM_DETAILS.
                    Flow.goTo(activity, PathHelper.getNetworkDetails(contentData.getNetwork ()),
                            null, Constants.COMING_BACK_FROM_DETAILS);
                }
            });
        }
    }

    /**
     * Looks up each child view once when the holder is created, so bind only reads these fields.
     */
    public static class ClipDescVH extends RecyclerView.ViewHolder {
        protected TextView mTitle;
        protected TextView mDescription;
        protected TextView mAirDate;
        protected View mVevoLogo;
        protected TextView mRating;
        protected TextView mDurationView;
        protected Button mParentContentTitle;

        public ClipDescVH(View root) {
            super(root);
            this.mTitle = (TextView) root.findViewById(R.id.details_txt_title);
            this.mDescription = (TextView) root.findViewById(R.id.details_txt_desc);
            this.mAirDate = (TextView) root.findViewById(R.id.details_txt_airdate);
            this.mVevoLogo = root.findViewById(R.id.vod_vevo_logo);
            this.mRating = (TextView) root.findViewById(R.id.details_txt_rating);
            this.mDurationView = (TextView) root.findViewById(R.id.details_txt_duration);
            this.mParentContentTitle = (Button) root.findViewById(R.id.details_show_network_name);
        }
    }
}
