/*
 * Builds one list row per search result for the paginated list in BaseSearchFragment. getView
 * inflates each row once and caches its text views in a ViewHolder. It then fills them according
 * to the content type: a tag naming the type, a title, and subtitle and tertiary fields such as
 * network, genres, episode count, duration, air time or offer metadata. Small helpers format these
 * values, and setText hides a field that has no valid text. Rows are recycled, so each case resets
 * the visibility of the fields it uses.
 */
package com.symerex.client.connect.mobile.search.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.PaginationAdapter;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.util.Date;
import java.util.List;

public class SearchResultListAdapter extends PaginationAdapter<ContentData> {
    private LayoutInflater mInflater;
    /**
     * Kept for looking up strings and color resources while rows are bound.
     */
    private Context mContext;

    public SearchResultListAdapter(final Context context,
                                   final List<ContentData> data,
                                   boolean isNeedPagination) {
        // getView inflates its own layout, so this class does not use the resource argument passed
        // here.
        super(context, -1, data, isNeedPagination);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, matching how BaseSearchFragment's click handler
        // indexes results by position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentData data = mData.get(position);

        ViewHolder viewHolder;

        // A new row is inflated only when no recycled view is offered. The five lookups are stored
        // as the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater
                    .inflate(R.layout.cell_search_result_vod, null);
            viewHolder.mTitle = (TextView) convertView
                    .findViewById(R.id.item_search_title);
            viewHolder.mWeekday = (TextView) convertView
                    .findViewById(R.id.item_search_weekday);
            viewHolder.mSubTitle = (TextView) convertView
                    .findViewById(R.id.item_search_subtitle);
            viewHolder.mTertiaryText = (TextView) convertView
                    .findViewById(R.id.item_search_tertiary_text);
            viewHolder.mContentTag = (TextView) convertView
                    .findViewById(R.id.item_search_content_tag);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every case except PROGRAM hides the weekday field, because a recycled row may still show
        // a weekday from an earlier program row.
        switch (data.getType()) {
            case CLIP:
                viewHolder.mContentTag.setText(mContext
                        .getString(R.string.clips_tab));
                // CLIP, MUSIC, EPISODE, SEGMENT and MOVIE cast the VOD data to OnDemandItem, while
                // SERIES casts it to SeriesItem. The content type decides which class is expected.
                VideoOnDemandData vodData = ((OnDemandItem) data.getVodData()).getData();
                viewHolder.mTitle.setText(data.getTitle());
                viewHolder.mWeekday.setVisibility(View.GONE);
                setText(viewHolder.mSubTitle, vodData.network);
                setText(viewHolder.mTertiaryText, getGenreList(vodData));
                break;

            case MUSIC:
                viewHolder.mContentTag.setText(mContext
                        .getString(R.string.music_tab));
                vodData = ((OnDemandItem) data.getVodData()).getData();
                viewHolder.mTitle.setText(data.getTitle());
                viewHolder.mWeekday.setVisibility(View.GONE);
                // The subtitle shows the first value stored under the artist metadata key.
                setText(viewHolder.mSubTitle, AppUtils
                        .getFirstValueFromMetaData(
                                vodData.extended_metadata_attribute,
                                "em_artist_name_tsi"));
                setText(viewHolder.mTertiaryText, getGenreList(vodData));
                break;

            case SERIES:
                SeriesItem series = (SeriesItem) data.getVodData();
                viewHolder.mContentTag.setText(mContext
                        .getString(R.string.shows_tab));
                viewHolder.mTitle.setText(data.getTitle());
                viewHolder.mWeekday.setVisibility(View.GONE);
                setText(viewHolder.mSubTitle, getEpisodes(series.getEpisodeCount()));
                setText(viewHolder.mTertiaryText, data.getSubtitle());
                break;

            case EPISODE:
            case SEGMENT:
                vodData = ((OnDemandItem) data.getVodData()).getData();
                // Episodes and segments put the series name in the title and their own title in
                // the subtitle.
                viewHolder.mTitle.setText(vodData.series_name);
                viewHolder.mWeekday.setVisibility(View.GONE);
                setText(viewHolder.mSubTitle, data.getTitle());
                setText(viewHolder.mTertiaryText, getGenreList(vodData));

                if (data.getType() == ContentData.Type.EPISODE) {
                    viewHolder.mContentTag.setText(mContext
                            .getString(R.string.search_content_tag_episode));
                } else if (data.getType() == ContentData.Type.SEGMENT) {
                    viewHolder.mContentTag.setText(mContext
                            .getString(R.string.search_content_tag_segment));
                }
                break;

            case PROGRAM:
                viewHolder.mContentTag.setText(mContext
                        .getString(R.string.live_guide_tab));
                viewHolder.mTitle.setText(TokenTranslationMaps.formatMetadata("title", data));
                // The start and end times are multiplied by 1000 into the milliseconds Date
                // expects. For example, 3600 becomes 3,600,000.
                setProgramTime(viewHolder.mWeekday, viewHolder.mSubTitle,
                        data.getProgramData().start_time * 1000L, data.getProgramData().end_time * 1000L);
                setText(viewHolder.mTertiaryText, TokenTranslationMaps.formatMetadata("description", data));
                break;

            case MOVIE:
                vodData = ((OnDemandItem) data.getVodData()).getData();
                viewHolder.mContentTag.setText(mContext
                        .getString(R.string.movies_tab));
                viewHolder.mTitle.setText(data.getTitle());
                viewHolder.mWeekday.setVisibility(View.GONE);
                // Movies show their duration as whole minutes or seconds; see getDuration.
                setText(viewHolder.mSubTitle, getDuration(data.getDuration()));
                setText(viewHolder.mTertiaryText, getGenreList(vodData));
                break;

            case OFFER:
                // Put content tag to reflect the offer type
                viewHolder.mContentTag
                        .setText(mContext
                                .getString(R.string.search_content_tag_offer));
                // Put the offer name into the Title
                viewHolder.mTitle.setText(data.getTitle());
                // Pull out the offer's metadata and display it
                List<String> metaData = data.formatMetadata();
                // When there are values, three or more are needed because index 2 is read. If the
                // list is empty, the subtitle and tertiary text are hidden.
                viewHolder.mWeekday.setVisibility(View.GONE);
                if (!metaData.isEmpty()) {
                    setText(viewHolder.mSubTitle, metaData.get(0));
                    setText(viewHolder.mTertiaryText, metaData.get(2));
                } else {
                    viewHolder.mSubTitle.setVisibility(View.GONE);
                    viewHolder.mTertiaryText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    protected String getGenreList(VideoOnDemandData vodData) {
        // Returns an empty string when the genre list has no first item. Otherwise it joins the
        // display genres from FilterManager with ", ".
        return MobiUtil.hasFirstItem(vodData.genre_list) ? MobiUtil.listToString(FilterManager
                .getInstance().getDisplayGenres(vodData.genre_list), ", ") : "";
    }

    private void setText(TextView textView, String text) {
        // Visibility is set on both branches, because a recycled row may have hidden or shown this
        // view for a different item.
        if (MobiUtil.isValid(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private String getDuration(long seconds) {
        // Above 60 the value is shown in truncated whole minutes, so 150 gives 2 followed by the
        // minute label. 60 or less is shown in seconds, so 60 gives 60 followed by the second
        // label. The int cast applies to seconds before the division.
        if (seconds > 60) {
            int minutes = (int) seconds / 60;
            return minutes + mContext.getString(R.string.home_cell_min);
        } else {
            return (int) seconds + mContext.getString(R.string.home_cell_sec);
        }
    }

    private String getEpisodes(int episodeCount) {
        // Counts of zero or less yield an empty string. A count of 12 yields 12, a space and the
        // total-episodes label.
        if (episodeCount > 0) {
            return episodeCount + " "
                    + mContext.getString(R.string.shows_total_episodes);
        }
        return "";
    }

    /**
     * Set program time. If program is on-screen, display the "now" label with
     * the now playing program time. Otherwise, display day of week with
     * scheduled program time.
     */
    private void setProgramTime(TextView weekdayView, TextView programTimeView,
                                long startTime, long endTime) {
        // If either time is zero, both fields are hidden, since no time range can be shown.
        if (startTime == 0 || endTime == 0) {
            weekdayView.setVisibility(View.GONE);
            programTimeView.setVisibility(View.GONE);
            return;
        }

        String week;
        // The current time comes from ServerClock rather than the device clock.
        long now = ServerClock.getInstance().getCurrentServerTimeMillis();
        int textColor;
        // Both bounds are strict. With start 4,000 and end 6,000, a now of 5,000 shows the now
        // label, while a now of exactly 4,000 falls to the weekday branch.
        if (startTime < now && now < endTime) { // program is on-screen
            week = mContext.getString(R.string.search_program_time_now);
            textColor = R.color.selector_search_result_cell_tag_style_text;
        } else { // show day of week for other days
            Date date = new Date(startTime);
            week = DateTimeHelper.getDateInFormatEEEE(date);
            textColor = R.color.selector_search_result_cell_text;
        }

        // The time range is built from the start and end times whichever label was chosen.
        String time = DateTimeHelper.getTimeInFormatHMMA(new Date(startTime)) + " - "
                + DateTimeHelper.getTimeInFormatHMMA(new Date(endTime));

        programTimeView.setText(time);
        weekdayView.setText(week);
        // Both fields get the same color state list: the tag style while the program is on now,
        // and the plain cell style otherwise.
        weekdayView.setTextColor(mContext.getResources().getColorStateList(textColor));
        programTimeView.setTextColor(mContext.getResources().getColorStateList(textColor));
        programTimeView.setVisibility(View.VISIBLE);
        weekdayView.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the five text views of one row; an instance is stored as the row's tag.
     */
    private static class ViewHolder {
        private TextView mTitle;
        private TextView mWeekday;
        private TextView mSubTitle;
        private TextView mTertiaryText;
        private TextView mContentTag;
    }
}
