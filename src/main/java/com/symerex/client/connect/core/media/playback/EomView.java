/*
 * Shows an end-of-playback overlay. When there is a playable next on-demand item, it offers that
 * item with a five-second auto-play countdown; otherwise it shows a browse panel. A caller passes
 * the finished item and the candidate next item to show, which drops a next item that is not
 * purchased and then, on the main thread, fills in the titles and makes the view visible. The
 * setVisibility override picks the panel and starts the countdown, and it cancels the countdown on
 * any hide. The registered EomListener supplies the series and performs the actual play.
 */
package com.symerex.client.connect.core.media.playback;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.BusEvent;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.vending.VendingManager;

public class EomView extends LinearLayout {

    public static final String TAG = EomView.class.getSimpleName();

    /**
     * Start value of the countdown; the display shows 5 first, and auto-play fires on the tick
     * after it reaches 0, so about 6 seconds after the view appears (ticks at 1s to 5s show 4 down
     * to 0, and the tick at 6s plays).
     */
    private final int COUNTDOWN_TIME_SECONDS = 5;
    /**
     * Interval between countdown ticks, and also the delay before the first tick and before the
     * first tick after resume.
     */
    private final int SCHEDULED_COUNTDOWN_DELAY_MS = 1000;

    private View mEomHeaderLayout;
    private TextView mTitleText1;
    private TextView mTitleText2;
    private View mNextLayout;
    private ImageView mEomThumb;
    private TextView mCountdown;
    private TextView mNextTitle;
    private TextView mNextNetwork;
    private View mBrowseLayout;

    /**
     * Created by initEomContent; pause, resume and any hide cancel or repost this same instance,
     * so they act only on the current countdown.
     */
    private Runnable mCountdownRunnable;
    /**
     * Seconds still shown on the countdown; pause does not reset it, so resume continues from
     * where the count stopped rather than starting again from 5.
     */
    private int mSecondsRemaining;

    private Context mContext;
    private EomListener mEomListener;
    /**
     * Next item to offer, or null when there is none or it is not purchased; set by show and read
     * by the title, thumbnail, countdown and play steps.
     */
    private OnDemandItem mNextOnDemandItem;

    /**
     * Bound to the main looper; show and showToast post through it so their view and toast work
     * runs on the UI thread whichever thread calls them.
     */
    private Handler mHandler;

    /**
     * Callbacks to the hosting player: getSeriesItem supplies the series name shown before an
     * episode's title, and play receives the next item, or null for a replay.
     */
    public interface EomListener {

        SeriesItem getSeriesItem();

        void play(OnDemandItem nextOnDemandItem);
    }

    /**
     * Inflates playback_eom into this layout and then caches its child views; initUI must run
     * after the inflate because it looks the children up by id.
     */
    public EomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mHandler = new Handler(Looper.getMainLooper());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.playback_eom, this);
        initUI();
    }

    public void setEomListener(EomListener eomListener) {
        mEomListener = eomListener;
    }

    /**
     * Showing with a listener set does one of two things: it fills the next panel and restarts the
     * countdown from 5, or it shows the browse panel; in both cases it hides the header. Without a
     * listener the panels keep their earlier state. Any other visibility cancels the pending tick,
     * which works because ticks are posted on this view with postDelayed rather than on mHandler.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (mEomListener != null) {

                if (mNextOnDemandItem != null) {
                    initEomContent();
                    mNextLayout.setVisibility(View.VISIBLE);
                    mBrowseLayout.setVisibility(View.GONE);
                } else {
                    mNextLayout.setVisibility(View.GONE);
                    mBrowseLayout.setVisibility(View.VISIBLE);
                }

                mEomHeaderLayout.setVisibility(View.GONE);
            }
        } else {
            removeCallbacks(mCountdownRunnable);
        }
    }

    private void setThumbImage() {
        if (mNextOnDemandItem != null && mNextOnDemandItem.getThumbnailId() != null) {
            FrescoHelper.loadBanner(mNextOnDemandItem.getThumbnailId(), mNextOnDemandItem.getData().thumbnail_formats, mEomThumb);
        } else {
            mEomThumb.setImageURI(null);
        }
    }

    /**
     * Builds the next-item line as the category, a space and the title, with the category in bold
     * blue. For category " Drama " and title "Pilot" the text is "Drama Pilot" and the span covers
     * 0 to 5. An empty category leaves spanIdx at -1, so no span is set and the line is just the
     * title.
     */
    private void setNextTitle() {
        // getCategoryName can return the network or artist value from the item data, which may be
        // null and is then treated as empty.
        String category = getCategoryName();
        category = category != null ? category.trim() : "";
        String title = getNextVodTitle();

        int spanIdx = -1;

        StringBuilder subTitleText = new StringBuilder();

        if (!category.isEmpty()) {
            spanIdx = category.length();
            subTitleText.append(category);
            subTitleText.append(" ");
        }

        subTitleText.append(title);

        Spannable wordtoSpan = new SpannableString(subTitleText.toString());

        if (spanIdx > 0) {
            wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.eom_blue_text)), 0, spanIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mNextTitle.setText(wordtoSpan);
    }

    /**
     * Runs each time the view becomes visible with a next item: it refills the labels and
     * thumbnail, resets the count to 5 and schedules a new runnable one tick out.
     */
    public void initEomContent() {
        setNextTitle();
        mNextNetwork.setText(getNextVODNetwork());

        mSecondsRemaining = COUNTDOWN_TIME_SECONDS;
        mCountdown.setText(String.valueOf(mSecondsRemaining));

        setThumbImage();

        mCountdownRunnable = new Runnable() {

            @Override
            public void run() {
                // Each tick lowers the count by one and reposts itself; the tick that finds 0
                // stops reposting and plays the next item.
                if (mSecondsRemaining > 0) {
                    mSecondsRemaining--;
                    mCountdown.setText(String.valueOf(mSecondsRemaining));
                    postDelayed(this, SCHEDULED_COUNTDOWN_DELAY_MS);
                } else {
                    playNext();
                }
            }
        };

        postDelayed(mCountdownRunnable, SCHEDULED_COUNTDOWN_DELAY_MS);
    }

    /**
     * Works out the titles and the movie and music flags on the calling thread, then posts the
     * view updates to the main thread, where setVisibility chooses the panel.
     */
    public void show(SeriesItem seriesItem, OnDemandItem onDemandItem, OnDemandItem nextOnDemandItem) {
        final String title1 = AppUtils.getVodParent(onDemandItem, seriesItem);
        final String title2 = (onDemandItem != null) ? onDemandItem.getName() : "";
        final boolean isMovieType = checkCategory(onDemandItem, "movies");
        final boolean isMusicType = checkCategory(onDemandItem, "music");

        // The next item is dropped when its data is present and VendingManager does not report its
        // SKU ids as purchased; a null next item, or one with null data, is kept as given.
        mNextOnDemandItem = (nextOnDemandItem != null && nextOnDemandItem.getData() != null && !VendingManager.getInstance().isPurchasedBySkuIds(nextOnDemandItem.getData().sku_ids))
                ? null
                : nextOnDemandItem;

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Movies is checked first, so a category containing both words gets the movies
                // text; any other category leaves the browse label as it was.
                if (isMovieType) {
                    ((TextView) (findViewById(R.id.eom_txt_browse))).setText(getResources().getString(R.string.browse_movies_text));
                } else if (isMusicType) {
                    ((TextView) (findViewById(R.id.eom_txt_browse))).setText(getResources().getString(R.string.browse_music_text));
                }

                mTitleText1.setText(title1);
                mTitleText2.setText(title2);

                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Cancels the pending tick without touching mSecondsRemaining; does nothing when no next item
     * is set, since the browse panel has no countdown.
     */
    public void pause() {
        if (mNextOnDemandItem != null && getVisibility() == View.VISIBLE) {
            removeCallbacks(mCountdownRunnable);
        }
    }

    /**
     * Reposts the tick one interval out, continuing the count from mSecondsRemaining.
     */
    public void resume() {
        if (mNextOnDemandItem != null && getVisibility() == View.VISIBLE) {
            postDelayed(mCountdownRunnable, SCHEDULED_COUNTDOWN_DELAY_MS);
        }
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    private void initUI() {
        mEomHeaderLayout = findViewById(R.id.eom_header_layout);

        mTitleText1 = (TextView) findViewById(R.id.eom_title_text1);
        mTitleText2 = (TextView) findViewById(R.id.eom_title_text2);
        mNextLayout = findViewById(R.id.eom_area_next);
        mEomThumb = (ImageView) findViewById(R.id.eom_thumb);
        mCountdown = (TextView) findViewById(R.id.eom_next_btn_countdown);
        mNextTitle = (TextView) findViewById(R.id.eom_next_title);
        mNextNetwork = (TextView) findViewById(R.id.eom_next_network);
        mBrowseLayout = findViewById(R.id.eom_area_browse);

        View.OnClickListener replayListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replay();
            }
        };
        findViewById(R.id.eom_next_btn_replay).setOnClickListener(replayListener);
        findViewById(R.id.eom_browse_btn_replay).setOnClickListener(replayListener);

        // Tapping the thumbnail plays the next item at once, without waiting for the countdown.
        findViewById(R.id.eom_thumb_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        // Posts the browse event and closes the screen; the cast requires this view to have been
        // created with an Activity context.
        findViewById(R.id.eom_browse_btn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new BusEvent.onEOMBrowseEvent());

                ((Activity) mContext).finish();
            }
        });
    }

    /**
     * Asks the listener to replay by passing a null item, then hides the overlay on the main
     * thread, and that hide also cancels the countdown.
     */
    private void replay() {
        if (mEomListener != null) {
            mEomListener.play(null);
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the overlay in both branches; with no listener or no next item the user only gets a
     * toast and a debug log line.
     */
    private void playNext() {
        if (mEomListener != null && mNextOnDemandItem != null) {
            mEomListener.play(mNextOnDemandItem);
        } else {
            showToast("No Next Item Exists!");
            MobiLog.getLog().d(TAG, "playNext(): No Next Item Exists.");
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }


    private String getNextVodTitle() {
        return mNextOnDemandItem != null ? mNextOnDemandItem.getName() : "";
    }

    /**
     * Chooses the label shown before the next title: the series name for an episode, the network
     * for a segment, clip or feature, and an empty string for other types. A category containing
     * "music" then overrides this with the artist name, whatever the content type.
     */
    private String getCategoryName() {
        String category = "";

        if (mNextOnDemandItem != null) {
            switch (mNextOnDemandItem.getContentType()) {
                case EPISODE:
                    if (mEomListener != null && mEomListener.getSeriesItem() != null) {
                        category = mEomListener.getSeriesItem().getName();
                    }
                    break;
                case SEGMENT:
                case CLIP:
                case FEATURE:
                    category = mNextOnDemandItem.getData().network;
                    break;
                default:
                    break;
            }

            if (mNextOnDemandItem.getData().category != null && mNextOnDemandItem.getData().category.contains("music")) {
                category = UIUtils.getArtistName(mNextOnDemandItem);
            }
        }

        return category;
    }

    private String getNextVODNetwork() {
        return mNextOnDemandItem != null ? mNextOnDemandItem.getData().network : "";
    }

    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Substring test on the item's category, so "movies" matches any category text that contains
     * it; a null item or null category gives false.
     */
    private boolean checkCategory(OnDemandItem item, String category) {
        return item != null && item.getData().category != null && item.getData().category.contains(category);
    }

}
