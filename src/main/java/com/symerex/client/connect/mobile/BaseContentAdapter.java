/*
 * Binds a list of ContentData items to cells inflated from one layout resource, caching each
 * cell's child views in a ViewHolder stored as a view tag. getView inflates or reuses a cell and
 * then applies the item's state: network logo, sub-menu listener, watch progress, just-added tag,
 * play icon, text and thumbnail. Protected flags set by subclasses decide which of these views are
 * looked up and bound. They also decide whether the text and thumbnail areas get separate click
 * handlers or the whole cell gets one. The empty protected methods are hooks for subclasses, and
 * getPlaylist derives an id list from the same backing list.
 */
package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.PaginationAdapter;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter holding list of content data items.
 */
public class BaseContentAdapter extends PaginationAdapter<ContentData> {
    /**
     * Compared with the list's first visible position in getView. A recycled view asked for
     * position 0 is returned untouched once more than this many positions are scrolled past: first
     * visible 11 skips the bind, 10 still rebinds.
     */
    private static final int MAX_EXPECTED_COLUMNS = 10;
    public static final String TAG = BaseContentAdapter.class.getSimpleName();

    private int mLayout;

    /**
     * These flags are read both at inflation and on every bind, so subclasses set them before the
     * first getView. A cell inflated while mShowDuration or mShowOverlayTag is false stores null
     * for that view in its holder.
     */
    protected boolean mShowDuration = true;
    protected boolean mShowBadge = true;
    protected boolean mShowOverlayTag = true;
    protected boolean mCustomTextClickListener = true;
    protected boolean mLogImpressionEvent = false;
    protected boolean mShowSubMenu = false;

    /**
     * Read once when the adapter is created and passed to UIUtils.updateProgress on each bind to
     * fill the progress bar.
     */
    private PrefsDataModel mPrefsModel = AppManager.getModels().getPrefDataModel();

    public BaseContentAdapter(Context context, int resource, List<ContentData> items) {
        super(context, resource, items, true);
        mLayout = resource;
        // getItem and getPlaylist read items straight from this list.
        mData = items;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // skip rebinding the first cell while the list is scrolled far away from it
        if (position == 0
                && ((AbsListView) parent).getFirstVisiblePosition()
                > MAX_EXPECTED_COLUMNS
                && convertView != null) {
            return convertView;
        }
        if (position >= getCount()) { // Dont render if grid is not fully loaded yet
            return convertView;
        }

        TextView title;
        TextView info;
        ImageView thumbnail;
        View textArea;
        ImageView playIcon;
        ImageView vevoLogo;
        ImageView subMenu;
        View cellThumbArea;
        ProgressBar playbackProgress = null;
        TextView overlayTag = null;

        // A new cell looks up each child once and stores the references under R.id.content_view. A
        // recycled cell takes the same references from that holder instead of searching its view
        // tree again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, null);
            title = (TextView) convertView.findViewById(R.id.cell_txt_title);
            info = (TextView) convertView.findViewById(R.id.cell_txt_desc);
            if (mShowDuration) {
                playbackProgress = (ProgressBar) convertView.findViewById(R.id.mkt_cell_progress);
            }
            if (mShowOverlayTag) {
                overlayTag = (TextView) convertView.findViewById(R.id.cell_overlay_tag);
            }
            thumbnail = (ImageView) convertView.findViewById(R.id.cell_thumb);
            textArea = convertView.findViewById(R.id.cell_area_txt);
            playIcon = (ImageView) convertView.findViewById(R.id.cell_icon_play);
            vevoLogo = (ImageView) convertView.findViewById(R.id.vod_vevo_logo);
            subMenu = (ImageView) convertView.findViewById(R.id.cell_sub_menu);
            cellThumbArea = convertView.findViewById(R.id.cell_area_thumb);
            convertView.setTag(R.id.content_view, new ViewHolder(title, info, thumbnail, playbackProgress, textArea,
                    overlayTag, playIcon, vevoLogo, subMenu, cellThumbArea));


        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag(R.id.content_view);
            title = holder.mTitle;
            info = holder.mInfo;
            playbackProgress = holder.mProgressBar;
            overlayTag = holder.mOverlayTag;
            thumbnail = holder.mThumbnail;
            textArea = holder.mTextArea;
            playIcon = holder.mPlayIcon;
            vevoLogo = holder.mVevoLogo;
            subMenu = holder.mSubMenu;
            cellThumbArea = holder.mCellThumbArea;
        }

        ContentData data = (ContentData) getItem(position);

        // With a null item nothing is bound and the view is returned as it came.
        if (data != null) {
            if (vevoLogo != null) {
                // Matches the item's network against the VEVO media class name, ignoring case; any
                // other network hides the logo.
                boolean isVevoContent = MediaConstants.MEDIA_CLASS.VEVO.toString()
                        .equalsIgnoreCase(data.getNetwork());
                vevoLogo.setVisibility(isVevoContent ? View.VISIBLE : View.GONE);
            }

            if (subMenu != null) {
                textArea.setVisibility(mShowSubMenu ? View.VISIBLE : View.GONE);
                // A fresh listener is attached on each bind and replaces the one from the view's
                // earlier position, so the captured position matches the item now shown.
                if (mShowSubMenu) {
                    subMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSubMenu(v, position);
                        }
                    });
                }
            }

            if (mShowDuration) {
                UIUtils.updateProgress(playbackProgress, mPrefsModel, data);
            }
            if (mShowOverlayTag) {
                updateOverlay(data, overlayTag);
            }

            UIUtils.updatePlayIcon(playIcon, data);

            if (mCustomTextClickListener) {
                if (textArea != null) {
                    // The position travels as a view tag and is read back at click time, with 0
                    // passed to MobiUtil.parseInt as its fallback. Details open only for a
                    // non-null item with a non-null id, after the logTileInfo hook runs.
                    textArea.setTag(position);
                    textArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (v.getTag() != null) {
                                int position = MobiUtil
                                        .parseInt(v.getTag().toString(), 0);
                                ContentData item = (ContentData) getItem(position);
                                if (item != null && item.getId() != null) {
                                    logTileInfo(item, position);
                                    goToDetails((Activity) getContext(), item,
                                            getDetailsPagePath(item));
                                }
                            }
                        }
                    });
                }

                // Thumbnail-area clicks go to onImageAreaClick, which starts playback by default.
                // The layout must contain cell_area_thumb whenever mCustomTextClickListener is
                // set.
                cellThumbArea.setTag(position);
                cellThumbArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = MobiUtil.parseInt(v.getTag()
                                .toString(), 0);
                        onImageAreaClick((ContentData) getItem(position), position);
                    }
                });
            } else {
                // Without custom text handling the whole cell is one click target. Its position is
                // stored under R.id.content_pos, and the item found there goes to onCellClick.
                convertView.setTag(R.id.content_pos, position);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = MobiUtil.parseInt(v
                                .getTag(R.id.content_pos).toString(), 0);
                        ContentData item = (ContentData) getItem(pos);
                        onCellClick(item, position);
                    }
                });
            }

            // Text, thumbnail and the bindMetadata hook run after visibility and listeners are
            // set. The impression hook fires on every bind, so a cell scrolled back into view is
            // reported again.
            initTitleView(data, title);
            initInfoView(data, info);
            loadImage(data, thumbnail);
            bindMetadata(data, thumbnail, title, textArea);
            if (mLogImpressionEvent) {
                logTileImpression(data);
            }
        }
        return convertView;
    }

/**
     * Can be overridden to display @data in the UI component similar to tile
     */
    protected void bindMetadata(ContentData data, ImageView imageThumbnailView,
                           TextView titleView, View textView) {
        // noop
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the item, when the list
        // changes.
        return position;
    }

    /** Override clickListener in Derived classes to handle playing items differently */
    public void onImageAreaClick(final ContentData item, int position) {
        // A null item is only logged with its position, and no playback starts.
        if (item != null) {
            UIUtils.initiatePlayback((Activity) getContext(), item);
        } else {
            MobiLog.getLog().w(TAG, "BaseContentFragment, onItemClick(), Item is null! Position={}",
                    position);
        }
    }

    protected void onCellClick(final ContentData item, final int position) {
        UIUtils.goToDetails((Activity) getContext(), item);
    }

    protected void initTitleView(final ContentData contentData, TextView titleView) {
        // The existing text stays in place when the item is null or MobiUtil.isValid rejects its
        // title.
        if (contentData != null && MobiUtil.isValid(contentData.getTitle())) {
            titleView.setText(contentData.getTitle());
        }
    }

    protected void initInfoView(final ContentData contentData, TextView infoView) {
        infoView.setText(contentData.getTitle());
    }

    protected String getDetailsPagePath(ContentData item) {
        return UIUtils.getDetailsPath(item);
    }

    protected void goToDetails(Activity activity, ContentData item, String path){
        // Opens the page at the path from getDetailsPagePath through Flow.goTo, passing null as
        // the third argument and Constants.COMING_BACK_FROM_DETAILS as the last.
        Flow.goTo(activity, path, null, Constants.COMING_BACK_FROM_DETAILS);
    }

    protected void logTileInfo(final ContentData data, int position){}

    /** Override this to consume impression in the client. */
    protected void logTileImpression(final ContentData data){
    }

    protected void showSubMenu(View v, int position){}

    private void updateOverlay(ContentData contentData, TextView overlayTag) {
        // Clips never show the tag. Series get the new-episode text and every other type gets the
        // just-added text, but the tag is visible only inside the configured day window.
        if (contentData.getVodData().getContentType() == OnDemand.ContentType.CLIP) {
            overlayTag.setVisibility(View.GONE);
        } else {
            boolean isSeries = (contentData.getVodData().getContentType() ==
                    OnDemand.ContentType.SERIES);
            overlayTag.setText(isSeries ? R.string.shows_new_episode :
                    R.string.movie_just_added);

            // Both times are in seconds. If availability started 3 days and 5 hours ago, toDays
            // truncates the gap to 3, so the tag shows when the CONFIG_JUST_ADDED_DAYS_OFFSET
            // value is 3 or more. Constants.JUST_ADDED_DAYS_OFFSET is getInt's default argument,
            // and a start time in the future hides the tag.
            long currentTime = DateTimeHelper.getCurrentTimeSeconds();
            long startAvailTime = contentData.getStartOfAvailability();
            boolean contentJustAdded = startAvailTime <= currentTime
                    && (TimeUnit.SECONDS.toDays(currentTime - startAvailTime)
                    <= ClientConfigManager.getInstance().getInt(
                            "CONFIG_JUST_ADDED_DAYS_OFFSET",
                            Constants.JUST_ADDED_DAYS_OFFSET));
            overlayTag.setVisibility(contentJustAdded ? View.VISIBLE : View.GONE);
        }
    }

    protected void loadImage(ContentData data, ImageView thumb) {
        FrescoHelper.loadTile(data.getThumbnailId(), data.getThumbnailFormat(), thumb);
    }

    /**
     * Holds one cell's child views so that rebinding skips findViewById. An entry is null when the
     * layout lacks that id. mProgressBar and mOverlayTag are also null when their flag was off at
     * inflation.
     */
    public static class ViewHolder {

        public final TextView mTitle;
        public final TextView mInfo;
        public final ImageView mThumbnail;
        public final ProgressBar mProgressBar;
        public final View mTextArea;
        public final TextView mOverlayTag;
        public final ImageView mPlayIcon;
        public final ImageView mVevoLogo;
        public final ImageView mSubMenu;
        public final View mCellThumbArea;

        public ViewHolder(TextView movieTitle,
                          TextView movieInfo,
                          ImageView thumbnail,
                          ProgressBar progressBar,
                          View textArea,
                          TextView overlayTag,
                          ImageView playLogo,
                          ImageView vevoLogo,
                          ImageView subMenu,
                          View areaThumb) {

            mTitle = movieTitle;
            mInfo = movieInfo;
            mThumbnail = thumbnail;
            mProgressBar = progressBar;
            mTextArea = textArea;
            mOverlayTag = overlayTag;
            mPlayIcon = playLogo;
            mVevoLogo = vevoLogo;
            mSubMenu = subMenu;
            mCellThumbArea = areaThumb;
        }

    }


    protected List<String> getPlaylist(String contentId) {
        // A null id yields null, not an empty list.
        if (contentId == null) {
            return null;
        }
        // Collects the ids of items before the first match, inserting each at index 0, so they
        // come out nearest first. For ids a, b, c, d and contentId c the result is b, a. If
        // nothing matches, every id is returned in reverse order.
        List<String> availableItemIds = new ArrayList<>();
        for (ContentData data : mData) {
            if (!data.getId().equals(contentId)) {
                availableItemIds.add(0, data.getId());
            } else {
                return availableItemIds;
            }
        }
        return availableItemIds;
    }
}
