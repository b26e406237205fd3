/*
 * Static helpers with no shared state, used across screens. Navigation builds a path with
 * getDetailsPath and hands it to Flow, together with request codes that tell the returning screen
 * where it came back from. Playback first runs the PlaybackAuthenticator checks as an Rx
 * Completable and navigates only when the checks complete. Other helpers bind content state to
 * views (play icons, badges, recent tags, progress) and derive colors and images, including a
 * two-pass box blur on a downscaled copy. The rest wires up listeners for text, tabs, app bars,
 * windows and orientation.
 */
package com.symerex.client.connect.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.authorization.PlaybackAuthenticator;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.rest.data.DefaultConstants;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * UI helpers shared by the screens: navigation to details, playback and web pages, play buttons
 * and badges, thumbnails, colors, orientation and view setup.
 */
public class UIUtils {

    public static final String TAG = UIUtils.class.getSimpleName();

    /** Request code of the details screens. */
    private static final int REQUEST_CODE_DETAILS = Constants.COMING_BACK_FROM_DETAILS;
    /** Request code of the details screens opened to start playback. */
    private static final int REQUEST_CODE_PLAYBACK = Constants.COMING_BACK_FROM_PLAYBACK;

    /** Blurred images are made at a quarter of the size, which also widens the blur. */
    private static final float BLUR_SCALE = 0.25f;
    /**
     * Pixels averaged on each side by boxBlur, so every pass averages a window of 2*8+1 = 17
     * pixels.
     */
    private static final int BLUR_RADIUS = 8;

    /**
     * Private so the class is only used through its static methods.
     */
    private UIUtils() {
    }

    // ----------------------------------------------------------------------------------------
    // Navigation

    /**
     * @return the path of the details screen of the content, or "" for a type without one
     */
    public static String getDetailsPath(ContentData data) {
        // Checked first because a switch on a null enum throws NullPointerException.
        if (data == null || data.getType() == null) {
            return "";
        }
        switch (data.getType()) {
            case NETWORK:
                return PathHelper.getNetworkDetails(data.getNetwork());
            case OFFER:
                Offer offer = data.getOffer();
                // An offer marked as a service opens the service details; any other offer, or a
                // null offer object, opens the offer details keyed by the content id.
                return offer != null && offer.isService() ? PathHelper.getServiceDetails(data.getId())
                        : PathHelper.getOfferDetails(data.getId());
            case EXTERNAL:
                // External content gets the local playback path instead of a details path.
                return PathHelper.getLocalNowPlayback(data.getId());
            case CHANNEL:
                // Prefers the full channel object when present; otherwise the channel is given by
                // id only.
                return data.getChannelData() != null ? PathHelper.getChannelDetails(data.getChannelData())
                        : PathHelper.getChannelDetails(data.getId());
            case PROGRAM:
                // The program's channel id is passed when program data exists, otherwise null.
                return PathHelper.getProgramDetails(data.getId(),
                        data.getProgramData() != null ? data.getProgramData().channel_id : null);
            case SERIES:
                return PathHelper.getSeriesDetails(data.getId());
            case EPISODE:
            // Episodes and segments share the generic on-demand details path.
            case SEGMENT:
                return PathHelper.getVodDetails(data.getId());
            case CLIP:
                return PathHelper.getClipDetails(data.getId());
            case MOVIE:
                return PathHelper.getMovieDetails(data.getId());
            case MUSIC:
                return PathHelper.getMusicDetails(data.getId());
            default:
                return "";
        }
    }

    /**
     * Opens the details screen of the content; content without one is ignored.
     */
    public static void goToDetails(Activity activity, ContentData data) {
        String path = getDetailsPath(data);
        // A path rejected by MobiUtil.isValid only logs the type, which is null when the data
        // itself was null.
        if (MobiUtil.isValid(path)) {
            Flow.goTo(activity, path, null, REQUEST_CODE_DETAILS);
        } else {
            MobiLog.getLog().w(TAG, "No details screen for {}", data != null ? data.getType() : null);
        }
    }

    /**
     * The checks that must pass before the playback screen opens (login, vending, purchase),
     * resolving a failed check with UI when asked; completes on the main thread.
     */
    public static Completable verifyMandatoryPlaybackChecks(Activity activity, ContentData data,
                                                            boolean shouldCheckForResolution) {
        MediaConstants.MEDIA_TYPE mediaType;
        // data must not be null, as it is dereferenced here. Channels and programs play as live
        // and external items as a URL; every other type, including a null type, plays as
        // on-demand.
        if (data.getType() == ContentData.Type.CHANNEL || data.getType() == ContentData.Type.PROGRAM) {
            mediaType = MediaConstants.MEDIA_TYPE.LIVE;
        } else if (data.getType() == ContentData.Type.EXTERNAL) {
            mediaType = MediaConstants.MEDIA_TYPE.EXTERNAL_URL;
        } else {
            mediaType = MediaConstants.MEDIA_TYPE.VOD;
        }
        // observeOn delivers completion and errors on the main thread, so subscribers can touch
        // views directly.
        return new PlaybackAuthenticator()
                .beforePlaybackScreenCompletable(activity, data, mediaType, shouldCheckForResolution)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static void initiatePlayback(Activity activity, ContentData data) {
        initiatePlayback(activity, data, Constants.DEFAULT_SEEK_POS);
    }

    /**
     * Runs the playback checks, then opens the content's details screen asking it to start full
     * screen playback at the seek position. A failed check is only logged.
     */
    public static void initiatePlayback(final Activity activity, final ContentData data, final long seekPosition) {
        // Without an activity or data, nothing runs and nothing is logged.
        if (activity == null || data == null) {
            return;
        }
        // true lets the checks resolve a failure with UI; converting to an Observable lets an
        // EmptySubscriber receive onCompleted and onError.
        verifyMandatoryPlaybackChecks(activity, data, true).toObservable().subscribe(new EmptySubscriber<Object>() {
            @Override
            public void onCompleted() {
                Intent intent = new Intent();
                // The details screen is opened, not a player; these extras ask it to go full
                // screen at the seek position, and REQUEST_CODE_PLAYBACK marks the result as
                // coming back from playback.
                intent.putExtra(Constants.INTENT_EXTRA_START_FULLSCREEN_PLAYBACK, true);
                intent.putExtra(Constants.INTENT_EXTRA_SEEK_POSITION, seekPosition);
                Flow.goTo(activity, getDetailsPath(data), null, REQUEST_CODE_PLAYBACK, intent);
            }

            @Override
            public void onError(Throwable throwable) {
                // On error no navigation happens; the current screen stays.
                MobiLog.getLog().e(TAG, "Error playing content. Message: " + throwable.getMessage());
            }
        });
    }

    /**
     * Opens a web page in the app's web screen.
     *
     * @param title           the screen title
     * @param webFragmentType which web fragment shows the page (see WebViewActivity)
     */
    public static void goToURL(Activity activity, String url, String title, String webFragmentType) {
        if (activity == null) {
            MobiLog.getLog().w(TAG, "No activity to open {}", url);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(Constants.INTENT_EXTRA_WEB_URL, url);
        intent.putExtra(Constants.INTENT_EXTRA_WEBVIEW_TITLE_TEXT, title);
        intent.putExtra(Constants.WEBFRAGMENT_TYPE, webFragmentType);
        // Every page opened here hides the web screen's action button and shows its controls.
        intent.putExtra(Constants.INTENT_EXTRA_WEBVIEW_BUTTON_ACTION_VISIBILITY, false);
        intent.putExtra(Constants.INTENT_EXTRA_WEBVIEW_CONTROL_VISIBLE, true);
        // Request code -1, unlike the details and playback navigations.
        Flow.goTo(activity, PathHelper.getWeb(), null, -1, intent);
    }

    // ----------------------------------------------------------------------------------------
    // Play buttons, badges and tags

    /**
     * Shows the floating play button anchored to the view with the anchor id, or hides it and
     * drops the anchor, so that the coordinator layout does not show it again.
     */
    public static void setFABVisibility(FloatingActionButton fab, int anchorId, boolean visible) {
        if (fab == null) {
            return;
        }
        ViewGroup.LayoutParams params = fab.getLayoutParams();
        // Only a FAB inside a CoordinatorLayout has an anchor; anywhere else only its visibility
        // changes.
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).setAnchorId(visible ? anchorId : View.NO_ID);
            // Setting the params again makes the changed anchor take effect on the next layout.
            fab.setLayoutParams(params);
        }
        fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void updatePlayButton(ImageView button, List<String> skuIds) {
        CarrierUtil.updatePlayButtonImage(button, skuIds);
    }

    /**
     * @param isReplay true to show the replay image
     */
    public static void updatePlayButton(ImageView button, List<String> skuIds, boolean isReplay) {
        CarrierUtil.updatePlayButtonImage(button, skuIds, isReplay);
    }

    /**
     * Shows the play icon on playable content and hides it on anything else.
     */
    public static void updatePlayIcon(ImageView icon, ContentData data) {
        if (icon == null) {
            return;
        }
        // A null type counts as not playable before isPlayable is asked; this method itself only
        // hides the icon and leaves the playable case to CarrierUtil.
        if (data != null && data.getType() != null && data.isPlayable()) {
            CarrierUtil.updatePlayIconImage(icon, data.getSkuIds());
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the play icon with the badge of the content's purchase state.
     */
    public static void updateBadgeAndPlayIcon(ImageView icon, List<String> skuIds) {
        if (icon == null) {
            return;
        }
        // The icon is made visible whatever drawable the badge lookup returns.
        icon.setImageResource(CarrierUtil.getBadgeDrawableId(skuIds, R.drawable.details_btn_play, false));
        icon.setVisibility(View.VISIBLE);
    }

    /**
     * @return true when one of the SKUs belongs to an offer that the user holds in an active or
     * cancelled free trial
     */
    public static boolean hasFTDialogffer(List<String> skuIds) {
        // Lists that fail MobiUtil.hasFirstItem return false without querying VendingManager.
        if (!MobiUtil.hasFirstItem(skuIds)) {
            return false;
        }
        VendingManager vendingManager = VendingManager.getInstance();
        // Stops at the first offer in trial; an offer id that VendingManager cannot resolve is
        // skipped.
        for (OfferDetails offerDetails : vendingManager.getOfferDetailsBySkuIds(skuIds, true)) {
            Offer offer = vendingManager.getOffer(offerDetails.getOfferId());
            if (offer != null && offer.isInTrial()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows "new episode" on series and "just added" on other on-demand content that became
     * available within the configured number of days; clips and other content get no tag.
     */
    public static void updateRecentTag(TextView tag, ContentData data) {
        if (tag == null) {
            return;
        }
        // Clips are ruled out before the VOD test, so they never get a tag even when isVod is
        // true; series pass even when isVod is false.
        if (data == null || data.getType() == null || data.getType() == ContentData.Type.CLIP
                || !(data.isVod() || data.getType() == ContentData.Type.SERIES)) {
            tag.setVisibility(View.GONE);
            return;
        }
        // Text is chosen first; whether the tag shows is decided last from the dates.
        tag.setText(data.getType() == ContentData.Type.SERIES ? R.string.shows_new_episode : R.string.movie_just_added);
        long currentTime = DateTimeHelper.getCurrentTimeSeconds();
        long startAvailTime = data.getStartOfAvailability();
        // The start must be positive, not in the future, and at most the configured number of
        // whole days old. Example: a start 3.5 days ago truncates to 3 days, so it shows with an
        // offset of 7 but not with 2. The config value falls back to
        // Constants.JUST_ADDED_DAYS_OFFSET.
        boolean justAdded = startAvailTime > 0 && startAvailTime <= currentTime
                && TimeUnit.SECONDS.toDays(currentTime - startAvailTime) <= ClientConfigManager.getInstance()
                .getInt("CONFIG_JUST_ADDED_DAYS_OFFSET", Constants.JUST_ADDED_DAYS_OFFSET);
        tag.setVisibility(justAdded ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows how much of the content was watched; hidden when it was not started or watched to the
     * end.
     */
    public static void updateProgress(ProgressBar progressBar, PrefsDataModel prefsModel, ContentData data) {
        if (progressBar == null) {
            return;
        }
        // Without prefs or data, the position is 0, which hides the bar.
        long pausedAt = prefsModel != null && data != null ? prefsModel.getLastPlayedPosition(data.getId()) : 0;
        Long duration = data != null ? data.getDuration() : null;
        // pausedAt must be strictly below duration, so content played to its end hides the bar,
        // and a zero duration can never reach the division.
        if (pausedAt > 0 && duration != null && pausedAt < duration) {
            progressBar.setMax(Constants.MAX_PROGRESS);
            // A percentage computed in long before the int cast: paused at 1800 of 3600 gives
            // 100*1800/3600 = 50.
            progressBar.setProgress((int) (100 * pausedAt / duration));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the icon of a rating filter: the drawable named like the filter's id, if the app has
     * one; other filters show none.
     */
    public static void setRatingImage(ImageView imageView, FilterSubcategory filter) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        // getIdentifier returns 0 when this package has no drawable of that name, which hides the
        // view.
        int drawableId = filter != null && MobiUtil.isValid(filter.getId())
                ? context.getResources().getIdentifier(filter.getId(), "drawable", context.getPackageName()) : 0;
        if (drawableId != 0) {
            imageView.setImageResource(drawableId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Metadata

    /**
     * @return the artist of a music item, or "" when it has none
     */
    public static String getArtistName(OnDemandItem item) {
        if (item == null || item.getData() == null) {
            return "";
        }
        return AppUtils.getFirstValueFromMetaData(item.getData().extended_metadata_attribute, "em_artist_name_tsi");
    }

    /**
     * @return the season and episode text, e.g. "Season 2, Episode 5", or "" when the item has
     * neither number
     */
    public static String getSeasonNumber(VideoOnDemandData data, Context context) {
        if (data == null) {
            return "";
        }
        // A number equal to DefaultConstants.INTEGER_VALUE counts as absent, the same as null.
        boolean haveSeason = data.season_number != null && !DefaultConstants.INTEGER_VALUE.equals(data.season_number);
        boolean haveEpisode = data.episode_number != null && !DefaultConstants.INTEGER_VALUE.equals(data.episode_number);
        if (haveSeason && haveEpisode) {
            return context.getString(R.string.metadata_format_season_x_episode_y, data.season_number, data.episode_number);
        } else if (haveSeason) {
            return context.getString(R.string.metadata_format_season_x, data.season_number);
        } else if (haveEpisode) {
            return context.getString(R.string.metadata_format_episode_y, data.episode_number);
        }
        return "";
    }

    /**
     * @return the R.id of the manage-offer action whose title this is, or 0 for an unknown title
     */
    public static int getIdFromTitle(Context context, String title) {
        if (title == null) {
            return 0;
        }
        // Titles are compared with strings from the given context, so they must come from the same
        // resources. Pricing, terms and unsubscribe match case-sensitively, while open, download
        // and register ignore case. The plain subscribe string also maps to the register action.
        if (title.equals(context.getString(R.string.actionsheet_option_pricing))) {
            return R.id.actionsheet_pricing;
        } else if (title.equals(context.getString(R.string.actionsheet_option_terms))) {
            return R.id.actionsheet_terms;
        } else if (title.equals(context.getString(R.string.actionsheet_option_unsubscribe))) {
            return R.id.actionsheet_unsubscribe;
        } else if (title.equalsIgnoreCase(context.getString(R.string.actionsheet_open_app))) {
            return R.id.actionsheet_open_app;
        } else if (title.equalsIgnoreCase(context.getString(R.string.actionsheet_download_app))) {
            return R.id.actionsheet_download_app;
        } else if (title.equalsIgnoreCase(context.getString(R.string.actionsheet_register))
                || title.equals(context.getString(R.string.subscribe))) {
            return R.id.actionsheet_register_account;
        }
        return 0;
    }

    // ----------------------------------------------------------------------------------------
    // Images and colors

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    /**
     * @return the color as "#RRGGBB", without alpha
     */
    public static String getHexColor(int color) {
        // Masking drops alpha and %06X pads with zeros: 0x80FF0000 gives "#FF0000", and 0xFF0000FF
        // gives "#0000FF".
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    /**
     * @return the color with its alpha replaced
     */
    public static int getARGB(int alpha, int color) {
        // Example: alpha 128 with 0xFF336699 gives 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * @return the bitmap's dominant color swatch, or null when none is found
     */
    public static Palette.Swatch generateSwatchFromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch = palette.getDominantSwatch();
        // Falls back to the muted swatch when there is no dominant one; both can be null.
        return swatch != null ? swatch : palette.getMutedSwatch();
    }

    /**
     * @return a new, blurred copy of the bitmap at a quarter of its size (the caller scales it
     * back up as needed)
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Rounds to a quarter but never below 1, since createScaledBitmap rejects a zero size:
        // 1000x1 becomes 250x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * BLUR_SCALE));
        int height = Math.max(1, Math.round(bitmap.getHeight() * BLUR_SCALE));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // A mutable ARGB_8888 copy is needed for setPixels and gives the 32-bit pixel layout that
        // boxBlur unpacks.
        Bitmap blurred = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // createScaledBitmap can return the source itself when the size does not change; recycling
        // it then would destroy the caller's bitmap.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        // The first pass reads pixels and writes pass; the second reads pass and writes back into
        // pixels, which setPixels then stores.
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal and then a vertical box blur.
        boxBlur(pixels, pass, height, width, width, 1);
        // Vertical pass: width columns of height pixels each, columns starting 1 apart, neighbours
        // a row (width) apart.
        boxBlur(pass, pixels, width, height, 1, width);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on either side along lines of the image
     * (edge pixels repeat past the border).
     *
     * @param lines      number of lines
     * @param length     pixels in a line
     * @param lineStride offset between the starts of two lines
     * @param step       offset between two pixels of a line
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStride, int step) {
        int size = BLUR_RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStride;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Seeds the window for pixel 0; indices below 0 clamp to the edge, so with radius 8
            // the first pixel counts 9 times.
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                // The unsigned shift keeps alpha in 0..255, where a signed shift would make opaque
                // pixels negative; the other channels are masked instead.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Writes the average first and then slides the window by one: it adds the clamped
                // pixel entering on the right and removes the one leaving on the left. Each line
                // therefore costs one step per pixel whatever the radius, and every sum stays
                // within 17*255, so averages fit in 8 bits.
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int added = in[start + Math.min(i + BLUR_RADIUS + 1, length - 1) * step];
                int removed = in[start + Math.max(i - BLUR_RADIUS, 0) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    /**
     * Loads the banner thumbnail of on-demand content.
     */
    public static void setVODThumbnail(ContentData data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        FrescoHelper.loadBanner(data.getThumbnailId(), data.getThumbnailFormat(), imageView);
    }

    /**
     * Loads the thumbnail of the live program (the guide program or the EPG program, whichever
     * is given), or the channel's when the program has none.
     */
    public static void setLiveThumbnail(ImageView imageView, Channel channel, Program program, EpgProgram epgProgram) {
        if (imageView == null) {
            return;
        }
        // If program, EPG program and channel are all missing, the image view keeps whatever it
        // showed before.
        if (program != null && MobiUtil.isValid(program.getThumbnailId())) {
            FrescoHelper.loadBanner(program.getThumbnailId(), program.getThumbnailFormats(), imageView);
        } else if (epgProgram != null && MobiUtil.isValid(epgProgram.getThumbnailId())) {
            FrescoHelper.loadBanner(epgProgram.getThumbnailId(), epgProgram.getThumbnailFormats(), imageView);
        } else if (channel != null) {
            FrescoHelper.loadBanner(channel.getThumbnailId(), channel.getThumbnailFormats(), imageView);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Views, windows and orientation

    /**
     * Collapses the text to a number of lines with a button that expands it to another number of
     * lines and back; the button shows only while the text does not fit the collapsed lines.
     */
    public static void setupMoreLessTextButton(final TextView textView, final TextView button,
                                               final int collapsedLines, final int expandedLines,
                                               final Resources resources) {
        if (textView == null || button == null) {
            return;
        }
        // Starts collapsed with the button hidden until layout shows whether the text is cut.
        textView.setMaxLines(collapsedLines);
        button.setText(resources.getString(R.string.details_more));
        button.setVisibility(View.GONE);
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the check runs only on the first layout; later text changes
                // do not update the button.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // && binds before ||, so either an ellipsized last line or more lines than the
                // collapsed limit makes the text count as cut.
                boolean cut = textView.getLayout() != null
                        && textView.getLayout().getEllipsisCount(textView.getLineCount() - 1) > 0
                        || textView.getLineCount() > collapsedLines;
                button.setVisibility(cut ? View.VISIBLE : View.GONE);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current max lines is the toggle state: equal to collapsedLines means
                // collapsed, so this click expands.
                boolean expand = textView.getMaxLines() == collapsedLines;
                textView.setMaxLines(expand ? expandedLines : collapsedLines);
                button.setText(resources.getString(expand ? R.string.details_less : R.string.details_more));
            }
        });
    }

    /**
     * Adds the pager's pages as tabs.
     */
    public static void setupWithViewPager(TabLayout tabLayout, ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Adds the pager's pages as tabs drawn with the given layout, whose android:id/text1 shows the
     * page title.
     */
    public static void setupWithViewPager(TabLayout tabLayout, ViewPager viewPager, int tabLayoutId) {
        tabLayout.setupWithViewPager(viewPager);
        // Tabs are created by setupWithViewPager, so this loop must run after it to find them.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabLayoutId);
            }
        }
    }

    /**
     * Expands the app bar when the list is scrolled back to its top.
     */
    public static void setupAppbarExpansion(RecyclerView recyclerView, final AppBarLayout appBarLayout) {
        if (recyclerView == null || appBarLayout == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // canScrollVertically(-1) being false means the list is at its top; checking only
                // when scrolling stops keeps the bar from expanding mid-fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(-1)) {
                    appBarLayout.setExpanded(true, true);
                }
            }
        });
    }

    public static void setTransitionName(View view, String transitionName) {
        ViewCompat.setTransitionName(view, transitionName);
    }

    /**
     * Sets the window's shared element transitions (entering and returning) to moving the shared
     * views, where the platform has them.
     */
    public static void initSharedTransitions(Activity activity) {
        // Before Lollipop, these window transitions do not exist, and the window keeps its
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition move = TransitionInflater.from(activity).inflateTransition(android.R.transition.move);
            activity.getWindow().setSharedElementEnterTransition(move);
            activity.getWindow().setSharedElementReturnTransition(move);
        }
    }

    /**
     * Shows the status and navigation bars, or hides them for full screen (they come back for a
     * moment on a swipe from the edge).
     */
    public static void setSystemUiVisibility(Activity activity, boolean visible) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // The whole flag set is replaced, so passing LAYOUT_STABLE alone clears any hide flags set
        // earlier.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!visible) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Restores the app's own orientation: portrait on phones, any on other devices.
     */
    public static void setScreenOrientation(Activity activity) {
        activity.setRequestedOrientation(AppManager.isMobile() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * @return true when the device configuration is portrait
     */
    public static boolean isPortraitMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return true when the activity's window is taller than wide (the configuration decides
     * before the window is laid out)
     */
    public static boolean isPortraitWindow(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Before layout the sizes are 0; a square window counts as portrait.
        if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
            return decorView.getHeight() >= decorView.getWidth();
        }
        return isPortraitMode(activity);
    }
}
