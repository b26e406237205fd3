/*
 * Turns named metadata tokens such as "title", "duration", "price" or "time_since" into display
 * strings for three kinds of source objects: ContentData, Program and EpgProgram. Each source type
 * has its own static map from token name to a Func1 op, built once at class load with double-brace
 * initialization and then wrapped read-only by Collections.unmodifiableMap. Callers either look up
 * one key through formatMetadata, formatProgram or formatEpgProgram, or get a TokenTranslator from
 * getTokenTranslator that binds a ContentData to the map and resolves tokens one at a time. Many
 * ops first resolve the item's Channel through EpgData and ask LocalNowUtil for a per-channel
 * model. When that gives no string that isValid accepts, they fall back to the source object's own
 * fields. The EpgData, LocalNowUtil, ServerClock, VendingManager and PurchaseManager singletons
 * and the AppManager context are read at call time, so the same token can give different text on
 * different calls.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseLocalNow;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.LocalNowUtil;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.rest.data.DefaultConstants;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.subscriptions.PurchasedDetails;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.functions.Func1;

import static com.symerex.client.util.MobiUtil.isValid;

/**
 * Only static members are declared here, so the class holds no per-instance state; the three maps
 * are the only shared state, and they cannot be modified once the static initializer has run.
 */
public class TokenTranslationMaps {
    /**
     * These private interfaces give each Func1 specialization a short name, so that the anonymous
     * classes in each map type-check against the map's value type and read as formatters for one
     * source type.
     */
    private interface ContentDataFormatOp extends Func1<ContentData, String> {}
    private interface ProgramFormatOp extends Func1<Program, String> {}
    private interface EpgProgramFormatOp extends Func1<EpgProgram, String> {}

    /**
     * It adds nothing to Func1<String,String> and serves as the named return type of
     * getTokenTranslator; the only instances built here come from createTokenTranslator, which
     * returns null for a token that has no op.
     */
    abstract static class TokenTranslator implements Func1<String,String> {

    }

    /**
     * No formatting happens here: the returned translator keeps a reference to contentData and
     * runs the matching CONTENTDATA op only when call(token) is invoked, so it reads the object's
     * state as it is at that moment.
     */
    static TokenTranslator getTokenTranslator(ContentData contentData) {
        return createTokenTranslator(contentData, CONTENTDATA);
    }

    /**
     * The double-brace form creates an anonymous HashMap subclass whose instance initializer runs
     * the put calls; after the unmodifiableMap wrapper is applied, any later put on this field
     * throws. Ops return null, an empty string or text depending on the branch, and each op
     * decides the source-field priority for its own token.
     */
    private static final Map<String, ContentDataFormatOp> CONTENTDATA =
        Collections.unmodifiableMap(
            new HashMap<String, ContentDataFormatOp>(){{
                put("title", new ContentDataFormatOp(){
                    @Override
                    public String call(ContentData contentData) {
                        String title;
                        // A channel tile's own title is used, and the subtitle is used only when
                        // the item has no tile.
                        if (contentData.getType() == ContentData.Type.CHANNEL) {
                            if (contentData.getTile() != null) {
                                title = contentData.getTitle();
                            } else {
                                title = contentData.getSubtitle();
                            }
                        } else if (contentData.getType() == ContentData.Type.PROGRAM && contentData.getProgramData() != null) {
                            // Local Now: update title dynamically
                            title = getExternalChannelName(getChannel(contentData.getProgramData()));
                            // The channel-derived name wins whenever isValid accepts it;
                            // getExternalChannelName returns an empty string when the channel is
                            // missing, isn't accepted by LocalNowUtil, or has no model, so this
                            // fallback runs in those cases.
                            if (!isValid(title)) {
                                // if external title not valid, use program data name
                                title = contentData.getProgramData().name;
                            }
                        } else {
                            title = contentData.getTitle();
                        }
                        return title;
                    }
                });

                // The checks run in a fixed order: episode field, then the PROGRAM path, then a
                // SERIES item's own title, then the tile for any other type that has one, and an
                // empty string when nothing applies.
                put("series_name", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        String seriesName;
                        if (contentData.getType() == ContentData.Type.EPISODE) {
                            seriesName = contentData.getSeriesName();
                        } else if (contentData.getType() == ContentData.Type.PROGRAM) {
                            // Without program data there is no channel to consult, so a PROGRAM
                            // item uses the same series-name field as an episode.
                            if (contentData.getProgramData() == null) {
                                seriesName = contentData.getSeriesName();
                            } else {
                                // Local Now: use the external channel description
                                seriesName = getExternalChannelDescription(getChannel(contentData.getProgramData()));
                                if (!isValid(seriesName)) {
                                    // if external description not valid, use program data series name
                                    seriesName = contentData.getProgramData().series_name;
                                }
                            }
                        } else if (contentData.getType() == ContentData.Type.SERIES) {
                            /*
                             * seriesName for series on demand item is same as its
                             * title
                             */
                            seriesName = contentData.getTitle();
                        } else if (contentData.getTile() != null) {
                            // This branch is reached only by types other than EPISODE, PROGRAM and
                            // SERIES, so a series item with a tile still takes its title above
                            // rather than the tile's series_name.
                            seriesName = contentData.getTile().series_name;
                        } else {
                            seriesName = "";
                        }
                        return seriesName;
                    }
                });

                // Only on-demand items can give a result, and the result is null whenever either
                // the VOD data is not an OnDemandItem or both numbers equal
                // DefaultConstants.INTEGER_VALUE, the value that marks a number as absent.
                put("season_and_episode", new ContentDataFormatOp(){
                    @Override
                    public String call(ContentData contentData) {
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            OnDemandItem item = (OnDemandItem)contentData.getVodData();
                            int seasonNumber = item.getData().season_number;
                            int episodeNumber = item.getData().episode_number;
                            // Each number is checked against the marker on its own, so season 2
                            // with episode 5 selects the combined format, season 2 with no episode
                            // selects the season-only string, and episode 5 alone selects the
                            // episode-only string.
                            boolean haveSeason = (seasonNumber != DefaultConstants.INTEGER_VALUE);
                            boolean haveEpisode = (episodeNumber != DefaultConstants.INTEGER_VALUE);
                            if (haveSeason && haveEpisode) {
                                return AppManager.getContext().getString(R.string.metadata_format_season_x_episode_y, seasonNumber, episodeNumber);
                            } else if (haveSeason) {
                                return AppManager.getContext().getString(R.string.metadata_format_season_x, seasonNumber);
                            } else if (haveEpisode) {
                                return AppManager.getContext().getString(R.string.metadata_format_episode_y, episodeNumber);
                            }
                        }
                        return null;
                    }
                });

                put("network", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // The item's own network is preferred; the channel lookup is tried only
                        // when MobiUtil.isEmpty rejects it, and the result may still be empty or
                        // null when there is no program data or no channel with that id.
                        String network = contentData.getNetwork();
                        if (MobiUtil.isEmpty(network)) {
                            if (contentData.getProgramData() != null) {
                                 Channel ch = EpgData.getInstance().getChannelByID(contentData.getProgramData().channel_id);
                                 if (ch != null) {
                                    network = ch.getNetwork();
                                 }
                            }
                        }
                        return network;
                    }
                });

                put("original_air_year", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // The primary date and the start of availability are both handed to
                        // getOriginalAirYear, which picks which of them gives the year; series
                        // items use the latest original air date of the series.
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            OnDemandItem item = (OnDemandItem) contentData.getVodData();
                            return TokenTranslationUtil
                                    .getOriginalAirYear(item.getData().original_air_date, item.getData().start_of_availability);
                        } else if (contentData.getVodData() instanceof SeriesItem) {
                            SeriesItem item = (SeriesItem) contentData.getVodData();
                            return TokenTranslationUtil
                                    .getOriginalAirYear(item.getData().latest_original_air_date, item.getData().start_of_availability);
                        } else if (contentData.getTile() != null) {
                            Tile tile = contentData.getTile();
                            // Tile dates are strings, so they are parsed here; a string that
                            // isValid rejects becomes 0 before both values go to the shared
                            // helper.
                            Long originalAirDate = (isValid(tile.original_air_date) ? Long.valueOf(tile.original_air_date) : 0L);
                            // The int literal 0 and the Long from valueOf unify to long in this
                            // conditional and are boxed back into a Long, so either branch gives
                            // the same type as originalAirDate.
                            Long startOfAvailability = (isValid(tile.start_of_availability)? Long.valueOf(tile.start_of_availability) : 0);
                            return TokenTranslationUtil.getOriginalAirYear(originalAirDate, startOfAvailability);
                        } else {
                            return null;
                        }
                    }
                });

                put("air_date", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // Unlike original_air_year, tiles are not consulted here; the branches
                        // depend only on the kind of VOD data.
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            OnDemandItem item = (OnDemandItem) contentData.getVodData();
                            return TokenTranslationUtil.getOriginalAirDate(item.getData().original_air_date, item.getData().start_of_availability);
                        } else if (contentData.getVodData() instanceof SeriesItem) {
                            SeriesItem item = (SeriesItem) contentData.getVodData();
                            return TokenTranslationUtil.getOriginalAirDate(item.getData().latest_original_air_date, item.getData().start_of_availability);
                        } else if (contentData.getVodData() == null) {
                            // With no VOD data the start of availability is passed as both
                            // arguments, so it serves as the date and as its own fallback.
                            return TokenTranslationUtil.getOriginalAirDate(contentData.getStartOfAvailability(), contentData.getStartOfAvailability());
                        } else {
                            // VOD data that is neither an OnDemandItem nor a SeriesItem gives
                            // null.
                            return null;
                        }
                    }
                });

                put("parental_guidance_rating", new ContentDataFormatOp(){
                    @Override
                    public String call(ContentData contentData) {
                        // The rating string is returned as stored, with no formatting; VOD data
                        // takes priority over the tile.
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            OnDemandItem item =  (OnDemandItem) contentData.getVodData();
                            return item.getData().child_protection_rating;
                        } else if (contentData.getVodData() instanceof SeriesItem) {
                            SeriesItem item = (SeriesItem) contentData.getVodData();
                            return item.getData().child_protection_rating;
                        } else if (contentData.getTile() != null) {
                            return contentData.getTile().child_protection_rating;
                        } else {
                            return null;
                        }
                    }
                });

                put("duration", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // Each source's duration goes through durationFromSecs with the app
                        // context, so all three branches give the same text style; program data is
                        // checked before the tile.
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            OnDemandItem item = (OnDemandItem)contentData.getVodData();
                            return TokenTranslationUtil.durationFromSecs(AppManager.getContext(), item.getDuration());
                        } else if (contentData.getProgramData() != null) {
                            ProgramData programData = contentData.getProgramData();
                            return TokenTranslationUtil.durationFromSecs(AppManager.getContext(), programData.duration);
                        } else if (contentData.getTile() != null) {
                            Tile tile = contentData.getTile();
                            return TokenTranslationUtil.durationFromSecs(AppManager.getContext(), tile.duration);
                        } else {
                            return null;
                        }
                    }
                });

                put("artist_name", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // The on-demand artist name comes through UIUtils, while a tile gives its
                        // raw em_artist_name field.
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            return UIUtils.getArtistName((OnDemandItem)contentData.getVodData());
                        } else if (contentData.getTile() != null) {
                            return contentData.getTile().em_artist_name;
                        } else {
                            return null;
                        }
                    }
                });

                put("genre", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // genreList stays null when no source below applies, and it is still
                        // passed to getDisplayGenres.
                        List<String> genreList = null;
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            genreList = (((OnDemandItem) contentData.getVodData())).getData().genre_list;
                        } else if (contentData.getVodData() instanceof SeriesItem) {
                            genreList = (((SeriesItem) contentData.getVodData())).getData().genre_list;
                        } else if (contentData.getProgramData() != null) {
                            genreList = contentData.getProgramData().genre_list;
                        } else if (contentData.getTile() != null) {
                            // External tiles keep their genre in an extended property and return
                            // it at once, so they skip the display-genre filtering and the
                            // first-item selection below.
                            if (ContentData.Type.EXTERNAL == contentData.getType()) {
                                return contentData.getTile().getExtendedProperty("genre");
                            }
                            genreList = contentData.getTile().genre_list;
                        }

                        // The list is filtered to display genres before the first entry is taken,
                        // so the shown genre may differ from the first raw genre of the source.
                        genreList = FilterManager.getInstance().getDisplayGenres(genreList);

                        return TokenTranslationUtil.getFirstItemInList(genreList);
                    }
                });

                put("description", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        String description;
                        // VOD data comes first, then program data, then the tile; external tiles
                        // read the description from an extended property instead of the tile
                        // field.
                        if (contentData.getVodData() instanceof OnDemandItem) {
                            description = (((OnDemandItem)contentData.getVodData())).getDescription();
                        } else if (contentData.getVodData() instanceof SeriesItem) {
                            description = (((SeriesItem)contentData.getVodData())).getData().description;
                        } else if (contentData.getProgramData() != null) {
                            // For program data the channel-derived description overrides the
                            // program's own description whenever isValid accepts it.
                            description = getExternalChannelDescription(getChannel(contentData.getProgramData()));
                            if (!isValid(description)) {
                                // if external description not valid, use program data description
                                description = contentData.getProgramData().description;
                            }
                        } else if (contentData.getTile() != null) {
                            if (ContentData.Type.EXTERNAL == contentData.getType()) {
                                description = contentData.getTile().getExtendedProperty("description");
                            } else {
                                description = contentData.getTile().description;
                            }
                        } else {
                            description = null;
                        }

                        return description;
                    }
                });

                put("time_since", new ContentDataFormatOp() {
                    // The start of availability is compared in seconds, since server time is
                    // divided by 1000 before the subtraction; 86400 is the number of seconds in a
                    // day.
                    private static final int SECS_IN_DAY = 86400;
                    private static final int DAYS_IN_MONTH = 30;
                    private static final int DAYS_IN_TWO_MONTHS = 60;
                    private static final int DAYS_IN_YEAR = 365;

                    @Override
                    public String call(ContentData contentData) {
                        String text = null;
                        // Items whose start of availability is zero or negative get null instead
                        // of any text.
                        if (contentData.getStartOfAvailability() > 0) {
                            // The difference is divided by 86400 as a long and then cast, so
                            // partial days are dropped; an item that became available 47 hours ago
                            // counts as 1 day.
                            int daysAvailable = (int) ((ServerClock.getInstance().getCurrentServerTimeMillis() / 1000 - contentData.getStartOfAvailability()) / SECS_IN_DAY);
                            // Worked cases: 400 days gives the one-year string; 89 days gives 89 /
                            // 30 = 2 months through integer division; 45 days gives the one-month
                            // string; 10 days gives "10 days"; 0 or 1 day, or a start still in the
                            // future (a negative count), gives the one-day string. The network is
                            // always passed as the last format argument.
                            if (daysAvailable >= DAYS_IN_YEAR) {
                                text = AppManager.getContext().getString(R.string.metadata_format_one_year_ago_from, contentData.getNetwork());
                            } else if (daysAvailable >= DAYS_IN_TWO_MONTHS) {
                                text = AppManager.getContext().getString(R.string.metadata_format_months_ago_from, daysAvailable / DAYS_IN_MONTH, contentData.getNetwork());
                            } else if (daysAvailable >= DAYS_IN_MONTH) {
                                text = AppManager.getContext().getString(R.string.metadata_format_one_month_ago_from, contentData.getNetwork());
                            } else if (daysAvailable > 1) {
                                text = AppManager.getContext().getString(R.string.metadata_format_days_ago_from, daysAvailable, contentData.getNetwork());
                            } else {
                                text = AppManager.getContext().getString(R.string.metadata_format_one_day_ago_from, contentData.getNetwork());
                            }
                        }
                        return text;
                    }
                });

                put("start_time", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // Boxed Longs let null mean "not known", so a tile whose start parses but
                        // whose end does not still leaves the pair incomplete and the op returns
                        // null.
                        Long startTimeSecs = null;
                        Long endTimeSecs = null;
                        // Program data is preferred; its times are used as given, while tile times
                        // are strings that must parse as longs.
                        if (contentData.getProgramData() != null) {
                            ProgramData programData = contentData.getProgramData();
                            startTimeSecs = programData.start_time;
                            endTimeSecs = programData.end_time;
                        } else if (contentData.getTile() != null) {
                            try {
                                startTimeSecs = Long.valueOf(contentData.getTile().start_time);
                                endTimeSecs = Long.valueOf(contentData.getTile().end_time);
                            } catch (NumberFormatException ex) {
                                // continue without a complete start and end time
                            }
                        }
                        if (startTimeSecs != null && endTimeSecs != null) {
                            long currentTimeSecs = ServerClock.getInstance().getCurrentServerTimeMillis() / 1000;
                            // Both ends are inclusive, so a program is "now playing" from its
                            // exact start second through its exact end second.
                            if (startTimeSecs <= currentTimeSecs && currentTimeSecs <= endTimeSecs) {
                                // currently "NOW Playing"
                                final long minutesLeft = Math.max(1, (endTimeSecs - currentTimeSecs) / 60);
                                return AppManager.getContext().getString(R.string.metadata_format_now_playing_x_minutes_remaining, minutesLeft);
                            } else if (startTimeSecs > currentTimeSecs) {
                                // upcoming program
                                final Date startDate = new Date(startTimeSecs * 1000);
                                // Locale.US fixes the month abbreviation and the AM/PM marker
                                // whatever the device language, while SimpleDateFormat still uses
                                // the JVM's default time zone; the date shows abbreviated month
                                // and day, the time a 12-hour clock with minutes.
                                final String date = new SimpleDateFormat("MMM d", Locale.US).format(startDate);
                                final String time = new SimpleDateFormat("h:mm a", Locale.US).format(startDate);

                                return AppManager.getContext().getString(R.string.metadata_format_upcoming_date_at_time, date, time);
                            }
                        }
                        // Programs that have already ended, and items without a usable start and
                        // end, get null.
                        return null;
                    }
                });

                put("price", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        // Offer items get an empty string rather than null when there is nothing
                        // to show, which keeps them apart from non-offer items, which get null.
                        if (contentData.getType() == ContentData.Type.OFFER) {
                            Offer offer = contentData.getOffer();
                            if (offer == null) {
                                return "";
                            }
                            // A price is shown only while the offer can still be taken up or is in
                            // an active trial; every other purchase state gives an empty string.
                            switch (offer.getPurchaseState()) {
                                case TRIAL_AVAILABLE:
                                case TRIAL_ACTIVE:
                                case MRC_AVAILABLE:
                                    return PurchaseManager.getInstance().getFormattedOfferPrice(offer.getOfferDetails());

                                default:
                                    return "";
                            }
                        } else if (contentData.getTile() != null && ContentData.Type.EXTERNAL == contentData.getType()) {
                            return contentData.getTile().getExtendedProperty("price");
                        } else {
                            return null;
                        }
                    }
                });

                put("subscribe_status", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData contentData) {
                        if (contentData.getType() == ContentData.Type.OFFER) {
                            Offer offer = contentData.getOffer();
                            if (offer == null) {
                                return "";
                            }
                            VendingConstants.PURCHASE_STATE state = offer.getPurchaseState();
                            switch (state) {
                                case TRIAL_CANCELED:
                                    // This is the only case built with String.format on the
                                    // fetched template, filled with VendingManager's next billing
                                    // date; the other cases use getString without arguments.
                                    return String.format(AppManager.getContext().getString(R.string.metadata_format_avail_next_billing_date), VendingManager.getInstance().getNextBillingDate());

                                // Offers that can be bought, including one with a trial still
                                // available, count as not in the package, while active,
                                // cancelled-but-running, free, trial and prepaid states count as
                                // in it; any other state gives an empty string.
                                case TRIAL_AVAILABLE:
                                case MRC_AVAILABLE:
                                    return AppManager.getContext().getString(R.string.metadata_format_not_in_package);
                                case MRC_ACTIVE:
                                case MRC_CANCELED:
                                case FREE:
                                case TRIAL_ACTIVE:
                                case PREPAID:
                                    return AppManager.getContext().getString(R.string.metadata_format_in_package);

                                default:
                                    return "";
                            }
                        } else {
                            return null;
                        }
                    }
                });

                put("access_time", new ContentDataFormatOp() {
                    // Partial days round up, so any time left shows at least one day: 90000
                    // seconds is 1.04 days and gives 2, 86400 gives exactly 1, and 0 gives 0.
                    private int toDays(long seconds) {
                        final int SECONDS_PER_DAY = 24 * 60 * 60;
                        double days = (double) seconds / SECONDS_PER_DAY;
                        return (int) Math.ceil(days);
                    }

                    @Override
                    public String call(ContentData contentData) {
                        if (contentData.getType() == ContentData.Type.OFFER) {
                            Offer offer = contentData.getOffer();
                            if (offer == null) {
                                return "";
                            }
                            VendingConstants.PURCHASE_STATE state = offer.getPurchaseState();
                            // purchasedDetails is read once here and checked for null inside each
                            // case that needs it, so a missing record gives an empty string rather
                            // than a day count.
                            PurchasedDetails purchasedDetails = offer.getPurchasedDetails();
                            switch (state) {
                                case TRIAL_AVAILABLE:
                                    return AppManager.getContext().getString(R.string.free_trial_for_day, offer.getOfferDetails().getTrialBillingCycle());

                                // Active and cancelled trials both count down the trial's
                                // remaining duration, while a cancelled monthly plan uses the
                                // general remaining duration; only the active trial uses the "more
                                // days of free trial" wording.
                                case TRIAL_ACTIVE:
                                    return purchasedDetails != null
                                            ? AppManager.getContext().getString(R.string.free_trial_for_more_day, toDays(purchasedDetails.getTrialRemainingDuration()))
                                            : "";
                                case TRIAL_CANCELED:
                                    return purchasedDetails != null
                                            ? AppManager.getContext().getString(R.string.more_day_left, toDays(purchasedDetails.getTrialRemainingDuration()))
                                            : "";
                                case MRC_CANCELED:
                                    return purchasedDetails != null
                                            ? AppManager.getContext().getString(R.string.more_day_left, toDays(purchasedDetails.getRemainingDuration()))
                                            : "";
                                case PREPAID:
                                    long accessTimeInMillis = VendingManager.getInstance().getNextBillingDateInMilliseconds();
                                    int numDaysLeft;
                                    // A next-billing time of 0 is treated as "no date" and shows 0
                                    // days instead of a large negative count.
                                    if (accessTimeInMillis == 0) {
                                        numDaysLeft = 0;
                                    } else {
                                        // The gap in milliseconds is divided by the milliseconds
                                        // in a day as a double and rounded up, so 36 hours ahead
                                        // gives ceil(1.5) = 2; a time 12 hours past gives
                                        // ceil(-0.5), which the int cast turns into 0.
                                        numDaysLeft =  (int) Math.ceil((accessTimeInMillis - DateTimeHelper.getCurrentTimeMillis()) / (1000d * 60 * 60 * 24));
                                    }

                                    return AppManager.getContext().getString(R.string.content_accessible_on, numDaysLeft);

                                default:
                                    return "";
                            }
                        } else {
                            return null;
                        }
                    }
                });

                put("provider", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData data) {
                        // Only external items with a tile carry a provider, and every other item
                        // gets an empty string rather than null.
                        if (ContentData.Type.EXTERNAL == data.getType() && data.getTile() != null) {
                            return data.getTile().getExtendedProperty("provider");
                        }
                        return "";
                    }
                });

                put("thumbnail_id", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData data) {
                        String iconId;
                        // Without program data no channel can be found, so non-program items get
                        // an empty id.
                        if (data.getProgramData() != null) {
                            // Local Now: update thumbnail id
                            iconId = getExternalThumbnailId(getChannel(data.getProgramData()));
                            if (!isValid(iconId)) {
                                // Content Data
                                iconId = data.getProgramData().thumbnail_id;
                            }
                        } else {
                            iconId = "";
                        }
                        return iconId;
                    }
                });

                // The format has three sources in order: the channel model's format, the first
                // entry of the program data's format list, and the fixed "PNG" default; items
                // without program data get an empty string.
                put("thumbnail_format", new ContentDataFormatOp() {
                    @Override
                    public String call(ContentData data) {
                        String thumbnailFormat;
                        if (data.getProgramData() != null) {
                            // Local Now: update thumbnail format
                            thumbnailFormat = getExternalThumbnailFormat(getChannel(data.getProgramData()));
                            if (!isValid(thumbnailFormat)) {
                                // Content Data
                                if (MobiUtil.hasFirstItem(data.getProgramData().thumbnail_formats)) {
                                    thumbnailFormat = data.getProgramData().thumbnail_formats.get(0);
                                }
                                else {
                                    thumbnailFormat = "PNG"; // Default
                                }
                            }
                        } else {
                            thumbnailFormat = "";
                        }
                        return thumbnailFormat;
                    }
                });
            }}
        );

    /**
     * Mirrors the program-related entries of CONTENTDATA for Program objects, with four keys, and
     * unlike CONTENTDATA each op accepts a null program and returns an empty string for it.
     */
    private static final Map<String, ProgramFormatOp> PROGRAM_CONTENT_DATA =
            Collections.unmodifiableMap(
                    new HashMap<String, ProgramFormatOp>(){{
                        put("title", new ProgramFormatOp() {
                            @Override
                            public String call(Program program) {
                                // The channel for a Program is found by id first and by channel
                                // index second, via getChannel(Program).
                                String name;
                                if (program == null) {
                                    name = "";
                                }  else {
                                    // Local Now: update title dynamically
                                    name = getExternalChannelName(getChannel(program));
                                    if (!isValid(name)) {
                                        // if external title not valid, use program name
                                        name = program.getName();
                                    }
                                }
                                return name;
                            }
                        });

                        put("description", new ProgramFormatOp() {
                            @Override
                            public String call(Program program) {
                                // Description uses the same channel-first rule as the title, with
                                // the program's own description as the fallback.
                                String description;
                                if (program == null) {
                                    description = "";
                                } else {
                                    // Local Now: update program description dynamically
                                    description = getExternalChannelDescription(getChannel(program));
                                    if (!isValid(description)) {
                                        // if external description not valid, use program description
                                        description = program.getDescription();
                                    }
                                }
                                return description;
                            }
                        });

                        put("thumbnail_id", new ProgramFormatOp() {
                            @Override
                            public String call(Program program) {
                                String thumbnailId;
                                if (program == null) {
                                    thumbnailId = "";
                                } else {
                                    // Local Now: update thumbnail id
                                    thumbnailId = getExternalThumbnailId(getChannel(program));
                                    if (!isValid(thumbnailId)) {
                                        // Program data
                                        thumbnailId = program.getThumbnailId();
                                    }
                                }
                                return thumbnailId;
                            }
                        });

                        // The format fallback chain matches the one in CONTENTDATA: channel model,
                        // first listed format, then "PNG".
                        put("thumbnail_format", new ProgramFormatOp() {
                            @Override
                            public String call(Program program) {
                                String thumbnailFormat;
                                if (program == null) {
                                    thumbnailFormat = "";
                                } else {
                                    // Local Now: update thumbnail format
                                    thumbnailFormat = getExternalThumbnailFormat(getChannel(program));
                                    if (!isValid(thumbnailFormat)) {
                                        // Program data
                                        if (MobiUtil.hasFirstItem(program.getThumbnailFormats())) {
                                            thumbnailFormat = program.getThumbnailFormats().get(0);
                                        }
                                        else {
                                            thumbnailFormat = "PNG"; // Default
                                        }
                                    }
                                }
                                return thumbnailFormat;
                            }
                        });
                    }}
            );

    /**
     * Holds the same lookups for EpgProgram objects but only three keys, with no "description", so
     * formatEpgProgram has fewer valid keys than formatProgram; a null program gives an empty
     * string.
     */
    private static final Map<String, EpgProgramFormatOp> EPGPROGRAM_CONTENT_DATA =
            Collections.unmodifiableMap(
                    new HashMap<String, EpgProgramFormatOp>(){{
                        put("title", new EpgProgramFormatOp() {
                            @Override
                            public String call(EpgProgram epgProgram) {
                                String name;
                                // A null EpgProgram short-circuits before getChannel, which would
                                // otherwise dereference it.
                                if (epgProgram == null) {
                                    name = "";
                                }  else {
                                    // Local Now: update title dynamically
                                    name = getExternalChannelName(getChannel(epgProgram));
                                    if (!isValid(name)) {
                                        // if external title not valid, use program name
                                        name = epgProgram.getName();
                                    }
                                }
                                return name;
                            }
                        });

                        put("thumbnail_id", new EpgProgramFormatOp() {
                            @Override
                            public String call(EpgProgram epgProgram) {
                                String thumbnailId;
                                if (epgProgram == null) {
                                    thumbnailId = "";
                                } else {
                                    // Local Now: update thumbnail id
                                    thumbnailId = getExternalThumbnailId(getChannel(epgProgram));
                                    if (!isValid(thumbnailId)) {
                                        // Program data
                                        thumbnailId = epgProgram.getThumbnailId();
                                    }
                                }
                                return thumbnailId;
                            }
                        });

                        // Same three-step format choice as the Program version, reading the
                        // EpgProgram's own list as the middle step.
                        put("thumbnail_format", new EpgProgramFormatOp() {
                            @Override
                            public String call(EpgProgram epgProgram) {
                                String thumbnailFormat;
                                if (epgProgram == null) {
                                    thumbnailFormat = "";
                                } else {
                                    // Local Now: update thumbnail format
                                    thumbnailFormat = getExternalThumbnailFormat(getChannel(epgProgram));
                                    if (!isValid(thumbnailFormat)) {
                                        // Program data
                                        if (MobiUtil.hasFirstItem(epgProgram.getThumbnailFormats())) {
                                            thumbnailFormat = epgProgram.getThumbnailFormats().get(0);
                                        }
                                        else {
                                            thumbnailFormat = "PNG"; // Default
                                        }
                                    }
                                }
                                return thumbnailFormat;
                            }
                        });
                    }}
            );

    /**
     * The wildcard bound ? super T lets a map of ops written for T or a supertype be paired with
     * the data; data and translationMap are final so the anonymous class can capture them.
     */
    private static <T> TokenTranslator createTokenTranslator(final T data, final Map<String, ? extends Func1<? super T,String>> translationMap) {
        return new TokenTranslator() {
            @Override
            final public String call(String token) {
                // A token missing from the map gives null here instead of an exception, which sets
                // this path apart from the format* methods below.
                Func1<? super T, String> op = translationMap.get(token);
                return op != null ? op.call(data) : null;
            }
        };
    }

    /**
     * The id lookup runs twice when it succeeds, once for the test and once for the result; when
     * no channel has that id, the channel index is tried, and the result can still be null, which
     * every external helper accepts.
     */
    private static Channel getChannel(Program program) {
        return EpgData.getInstance().getChannelByID(program.getChannelId()) != null
                ? EpgData.getInstance().getChannelByID(program.getChannelId())
                : EpgData.getInstance().getChannelByIndex(program.getChannelIndex());
    }

    private static Channel getChannel(EpgProgram epgProgram) {
        return EpgData.getInstance().getChannelByID(epgProgram.getChannelId()) != null
                ? EpgData.getInstance().getChannelByID(epgProgram.getChannelId())
                : EpgData.getInstance().getChannelByIndex(epgProgram.getChannelIndex());
    }

    /**
     * Program data carries only a channel id, so there is no index fallback and a missing id gives
     * null.
     */
    private static Channel getChannel(ProgramData programData) {
        return EpgData.getInstance().getChannelByID(programData.channel_id);
    }

    /**
     * The key must be one of PROGRAM_CONTENT_DATA's keys, because the looked-up op is called
     * without a null check; the same rule holds for the two methods below with their own maps.
     */
    public static String formatProgram(String key, Program program) {
        ProgramFormatOp op = PROGRAM_CONTENT_DATA.get(key);
        return op.call(program);
    }

    /**
     * Valid keys are only "title", "thumbnail_id" and "thumbnail_format", the keys of
     * EPGPROGRAM_CONTENT_DATA.
     */
    public static String formatEpgProgram(String key, EpgProgram epgProgram) {
        EpgProgramFormatOp op = EPGPROGRAM_CONTENT_DATA.get(key);
        return op.call(epgProgram);
    }

    /**
     * The key must exist in CONTENTDATA; getTokenTranslator gives a null-returning lookup for
     * callers that cannot be sure of the key.
     */
    public static String formatMetadata(String key, ContentData data){
        ContentDataFormatOp op = CONTENTDATA.get(key);
        return op.call(data);
    }

    /**
     * An empty string is returned whenever there is no channel, LocalNowUtil does not accept the
     * channel, or no model exists for its media id; a model's program_title is returned as stored,
     * and callers decide with isValid whether to use it.
     */
    private static String getExternalChannelName(Channel channel) {
        if (channel != null && LocalNowUtil.isLocalNowChannel(channel)) {
            // Local Now: update title dynamically
            BaseLocalNow model = LocalNowUtil.getInstance().getLocalNowDataModel(channel.getMediaId());
            if (model != null) {
                return model.program_title;
            }
        }
        return "";
    }

    /**
     * Gives the same result as the combined condition in the other helpers, written as an early
     * return for a null channel before the LocalNowUtil check.
     */
    private static String getExternalChannelDescription(Channel channel) {
        if (channel == null) {
            return "";
        }

        if (LocalNowUtil.isLocalNowChannel(channel)) {
            // Local Now: update channel description dynamically
            BaseLocalNow model = LocalNowUtil.getInstance().getLocalNowDataModel(channel.getMediaId());
            if (model != null) {
                return model.program_description;
            }
        }
        return "";
    }

    /**
     * The model is looked up by the channel's media id, the same key the name and description
     * helpers use, so all of them read one per-channel model.
     */
    private static String getExternalThumbnailId(Channel channel) {
        if (channel != null && LocalNowUtil.isLocalNowChannel(channel)) {
            BaseLocalNow model = LocalNowUtil.getInstance().getLocalNowDataModel(channel.getMediaId());
            if (model != null) {
                return model.thumbnail_id;
            }
        }
        return "";
    }

    /**
     * The returned format string is not checked here; the callers' isValid test decides between it
     * and their fallback chain.
     */
    private static String getExternalThumbnailFormat(Channel channel) {
        if (channel != null && LocalNowUtil.isLocalNowChannel(channel)) {
            BaseLocalNow model = LocalNowUtil.getInstance().getLocalNowDataModel(channel.getMediaId());
            if (model != null) {
                return model.thumbnail_format;
            }
        }
        return "";
    }
}
