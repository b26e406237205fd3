/*
 * Static helpers used across the app: metadata and subfolder lookups, duration and
 * playback-position text, screen and system-bar measurements, package checks and app launching,
 * local broadcasts asking the app to restart or close, list shuffling, URL templating,
 * data-directory cleanup, and building a gap-free guide row for one channel. Many helpers take
 * their context from AppManager.getContext() rather than as a parameter, so they rely on it
 * returning a usable context. parsePrograms is the largest: it walks a channel's programs in order
 * and inserts placeholder entries for gaps, ending 24 hours after the current half hour. The class
 * keeps no state beyond its log tag.
 */
package com.symerex.client.connect.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.HeaderContentData;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.SubFolder;
import com.symerex.client.util.MobiUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Helper function to return first value from a MetaData list of given fieldName
     * @param metadataList List of extended metadata
     * @param fieldName filed name to search for in the metadata list
     * @return the first value if the field is found it returns "" otherwise
     */
    public static String getFirstValueFromMetaData(List<ExtendedMetaData> metadataList, String fieldName) {
        // A list or field name rejected by MobiUtil.isValid skips the search; a match needs both
        // an equal field name and at least one value, so an entry with the right name but no
        // values is passed over and the search continues.
        if(MobiUtil.isValid(metadataList) && MobiUtil.isValid(fieldName)) {
            for (ExtendedMetaData metaData : metadataList) {
                // Each element's fieldName must be non-null, because equals is called on it rather
                // than on the argument.
                if(metaData.fieldName.equals(fieldName) && MobiUtil.hasFirstItem(metaData.fieldValue)) {
                    return metaData.fieldValue.get(0);
                }
            }
        }
        return "";
    }

    /**
     * helper function to get CSV string for any given subfolder for given name
     * @param categorizedChildren list of subfolder
     * @param name childname to search for
     * @return the CSV of the matching child's inventory ids if the name is found else returns ""
     */
    public static String getCSVFromCategorizedChildren(List<SubFolder> categorizedChildren, String name) {
        if(MobiUtil.isValid(categorizedChildren) && MobiUtil.isValid(name)) {
            for (SubFolder categorizedChild : categorizedChildren) {
                // equals is called on the argument, so a child with a null name just fails to
                // match; the first matching child that has ids wins and later duplicates are
                // ignored.
                if(name.equals(categorizedChild.name) && MobiUtil.isValid(categorizedChild.inventory_ids_list)) {
                    return MobiUtil.listToCSV(categorizedChild.inventory_ids_list);
                }
            }
        }
        return "";
    }

    /**
     * Builds text such as the episode count, a space and the localised episodes word, then a comma
     * and the segment part; a zero count drops its part, so an item with neither count gives an
     * empty string.
     */
    public static String seriesEpisodesToString(SeriesItem item) {
        final Context context = AppManager.getContext();
        final StringBuilder subtitleBuilder = new StringBuilder();
        subtitleBuilder.setLength(0);

        if (item.getEpisodeCount() > 0) {
            subtitleBuilder.append(item.getEpisodeCount()).append(' ').append(context.getString(R.string.details_series_episodes));
        }

        if (item.getSegmentCount() > 0) {
            // The comma is only written when the episode part was written, so an item with
            // segments only starts with its segment count.
            if (item.getEpisodeCount() > 0) {
                subtitleBuilder.append(", ");
            }
            subtitleBuilder.append(item.getSegmentCount()).append(' ').append(context.getString(R.string.details_series_segments));
        }

        return subtitleBuilder.toString();
    }

    /**
     * From 60 seconds up, whole minutes are shown and the remainder is dropped: 150 gives 2 with
     * the plural word, 60 to 119 give 1 with the singular. Below 60 the seconds are shown,
     * singular only for exactly 1, so 0 and negative values take the plural.
     */
    public static String getFormattedDuration(long sec){
        final StringBuilder duration = new StringBuilder();
        final Context context = AppManager.getContext();
        if(sec > 59){
            int min = (int)(sec/60);
            duration.append(min).append(" ");
            if(min > 1){
                duration.append(context.getString(R.string.minutes));
            }else{
                duration.append(context.getString(R.string.minute));
            }
        }else{
            duration.append(sec).append(" ");
            if(sec == 1) {
                duration.append(context.getString(R.string.second));
            }else{
                duration.append(context.getString(R.string.seconds));
            }
        }
        return duration.toString();
    }


    /**
     * Infers the navigation bar from the gap between the real screen size and the app's usable
     * size; out_isBottom, when MobiUtil.isValid accepts it, receives the side in its first slot.
     * Example: real 1080x1920 and usable 1080x1794 give a bottom bar of 1080x126. With no gap a
     * 0,0 point is returned and out_isBottom is left untouched.
     */
    public static Point getNavigationBarSize(Boolean[] out_isBottom) {
        Point appUsableSize = getAppUsableScreenSize();
        Point realScreenSize = getRealScreenSize();

        // Width is compared first, so when the usable width is short the bar is reported as a side
        // bar and the height is not examined.
        if (appUsableSize.x < realScreenSize.x) {
            if(MobiUtil.isValid(out_isBottom)) {
                out_isBottom[0] = false;
            }
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        if (appUsableSize.y < realScreenSize.y) {
            if(MobiUtil.isValid(out_isBottom)) {
                out_isBottom[0] = true;
            }
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        return new Point();
    }

    /**
     * Display.getSize reports the area available to the app, which leaves out system decorations
     * such as the navigation bar.
     */
    public static Point getAppUsableScreenSize() {
        WindowManager windowManager = (WindowManager) AppManager.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize() {
        WindowManager windowManager = (WindowManager) AppManager.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        // API 17 and up have a public getRealSize; API 14 to 16 reach the raw width and height
        // getters by reflection. Any reflection failure, or an older API, leaves the point at 0,0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            display.getRealSize(size);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    /**
     * Reads the versionName of this app's own package; if the lookup fails the error is logged and
     * the empty default is returned.
     */
    public static String getCurrentAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MobiLog.getLog().e(ClientConfigManager.TAG, e.getMessage());
        }
        return version.trim();
    }

    /**
     * Returns the manufacturer and model of the device. Format: [Manufacturer] [Model]
     */
    public static String getDeviceHardware() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Gets a unique identifier of an Android Remote Controller device
     * Using Settings.Secure.ANDROID_ID
     *
     * @param context Application Context
     * @return a unique identifier associated with the device
     */
    public static String getControllerDeviceID(Context context) {
        // ANDROID_ID is read from the system's secure settings through the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * LocalBroadcastManager delivers only inside this process, so only receivers registered
     * locally for this exact action see the request.
     */
    public static void sendRequestRestartApp() {
        Intent restartAppReq = new Intent("com.symerex.mobiconnect.REQUEST_RESTART_APP");
        LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(restartAppReq);
    }

    /**
     * Sent the same in-process way as the restart request; whichever local receiver handles this
     * action does the actual closing.
     */
    public static void sendRequestCloseApp() {
        Intent killIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
        LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(killIntent);
    }

    /**
     * Validates the List of ContentData, return true if there is any ContentData instance other than HeaderContentData.
     */
    public static boolean hasValidContentData(List<ContentData> contentDataList) {
        // A list rejected by MobiUtil.isValid, or one holding only headers, gives false; a null
        // element counts as content, since instanceof is false for null.
        if(MobiUtil.isValid(contentDataList)) {
            for(ContentData contentData : contentDataList) {
                if(!(contentData instanceof HeaderContentData) ) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getToolbarHeight(Context context) {
        int mActionBarSize;
        // Resolves actionBarSize from the context's theme; if it is not set, the default 0 is
        // used. The TypedArray is recycled right after the value is copied out, as the platform
        // requires.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[] { R.attr.actionBarSize });
        mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return mActionBarSize;
    }

    public static int getStatusbarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a resource id of 0 means it
        // was not found, and the height is reported as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Tags have the form mediaType::deviceType, for example 'movie::phone' when the device string
     * is 'phone'. A list rejected by MobiUtil.isValid means no restriction, so the content counts
     * as available; otherwise the exact tag must be present, compared case-sensitively.
     */
    public static boolean isContentAvailableOnDevice(String mediaType, List<String> catList) {
        StringBuilder deviceTag = new StringBuilder(mediaType).append("::").append(AppManager.getDeviceTypeAsString());
        if(MobiUtil.isValid(catList)) {
            return catList.contains(deviceTag.toString());
        }

        return true;
    }

    public static boolean isAndroidMOrHigher(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ;
    }

    public static boolean isAndroidNOrHigher(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Shuffles in place as in the Fisher–Yates method: at each index i a partner j is drawn from i
     * to the end and the two are swapped. The list must support set; lists that MobiUtil.isEmpty
     * accepts are left as they are.
     */
    public static <E> void randomizeList(List<E> list) {
        if(MobiUtil.isEmpty(list)) return;
        final Random rand = new Random(System.currentTimeMillis());

        // The loop stops before the last index because the last element has no later slot to swap
        // with; a one-element list does no swaps.
        for(int i=0 ; i < list.size() - 1 ; i++) {
            int j = i + rand.nextInt(list.size() - i);
            final E item = list.get(i);
            list.set(i, list.get(j));
            list.set(j, item);
        }
    }

    /**
     * When requiredSize covers the whole list, the full list is shuffled and 0 is returned.
     * Otherwise a window of requiredSize slots starting at a random start is filled by swapping
     * each slot with an element drawn from anywhere in the list, and the caller reads the window
     * from the returned start. Example: size 10 and requiredSize 4 give start in 0..6 and fill
     * indexes start to start+3.
     */
    public static <E> int randomizeListWithSize(List<E> list, int requiredSize) {
        if(MobiUtil.isEmpty(list)) return 0;
        int start =0;
        if(requiredSize >= list.size()) {
            randomizeList(list);
        }else {
            final Random rand = new Random(System.currentTimeMillis());
            // The bound size - requiredSize + 1 keeps the window's end, start + requiredSize, at
            // or below the list size: 10 - 4 + 1 = 7 gives start at most 6, so the end is at most
            // 10.
            start = rand.nextInt(list.size() - requiredSize + 1);
            for(int i=start ; i < start+requiredSize ; i++) {
                int j = rand.nextInt(list.size());
                if(i != j) {
                    final E item = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, item);
                }
            }
        }
        return start;
    }

    /**
     * Maps content types to their localised section headings; any type not listed gives an empty
     * string, and type must be non-null for the switch.
     */
    public static String getSectionTitle(ContentDataSource.Type type) {
        final Context ctx = AppManager.getContext();
        String str = "";
        switch (type) {
            case SERIES:
                str = ctx.getString(R.string.details_section_series);
                break;
            case MOVIE:
                str = ctx.getString(R.string.details_section_movies);
                break;
            case CLIP:
                str = ctx.getString(R.string.details_section_clips);
                break;
            case CHANNEL:
                str = ctx.getString(R.string.details_section_channels);
                break;
            case NETWORK:
                str = ctx.getString(R.string.details_section_networks);
                break;
            case MUSIC:
                str = ctx.getString(R.string.details_section_music);
                break;
        }
        return str;
    }

    /**
     * Replaces each {key} in url with param's value for that key, inserted as given without URL
     * encoding; the lazy pattern makes '{a}/{b}' two keys rather than one spanning both. A key
     * missing from the map is replaced by nothing, and param must be non-null. Example:
     * '/item/{id}/play' with id=42 gives '/item/42/play'.
     */
    public static String formatMobiUrl(String url, Map<String, String> param) {
        Pattern pattern = Pattern.compile("\\{(.+?)\\}");
        Matcher matcher = pattern.matcher(url);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            String replacement = param.get(key);

            // quoteReplacement keeps any '$' or '\' in a value literal instead of letting
            // appendReplacement read them as group references.
            matcher.appendReplacement(buffer, replacement != null ? Matcher.quoteReplacement(replacement) : "");

        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Drops a leading 'data-' from CONFIG_HOST, then prefixes 'live-' for LIVE and 'vod-' for
     * every other type, null included. Example: 'data-x' becomes 'live-x' or 'vod-x'.
     */
    public static String getMediaServerHost(MediaConstants.MEDIA_TYPE mediaType) {
        String client_cfg_host = ClientConfigManager.getInstance().getString("CONFIG_HOST");
        if (client_cfg_host.startsWith("data-"))
            client_cfg_host = client_cfg_host.substring(5);

        return (MediaConstants.MEDIA_TYPE.LIVE == mediaType) ? "live-"+client_cfg_host :
                "vod-"+client_cfg_host;
    }


    /**
     * Deletes children before the directory itself, because File.delete fails on a non-empty
     * directory. It returns false at the first child that cannot be deleted, leaving the remaining
     * entries in place; a plain file skips the loop and is deleted directly, and null gives false.
     */
    public static boolean deleteDir(File dir, boolean isLog) {
        boolean check = false;
        if (dir != null && dir.isDirectory()) {
            for(String aChildren : dir.list()) {
                check = deleteDir(new File(dir, aChildren), isLog);
                if(isLog) MobiLog.getLog().d(TAG, "file deleted:{}", aChildren);
                if(!check) return check;
            }
        }

        return ((dir != null && dir.delete()));
    }


    /**
     * Deletes each entry in the app's data directory except names in doNotDeleteFile. Each kept
     * entry is tried both as a case-insensitive literal name and as a regular expression against
     * the whole name, so 'shared_prefs' or 'lib.*' both work. A null keep-list deletes everything,
     * and each entry must be a valid regex or matches throws.
     */
    public static void cleanApplicationDataCache(Context context, String[] doNotDeleteFile, boolean isLog) {
        File cacheDir = context.getCacheDir();
        // The data directory is taken as the parent of the cache directory.
        File dataDir = new File(cacheDir.getParent());
        if(dataDir.exists()) {
            for(String file : dataDir.list()) {
                boolean isDelete = true;
                if(doNotDeleteFile != null) {
                    for(String regex : doNotDeleteFile) {
                        if(file.equalsIgnoreCase(regex) || file.matches(regex)) {
                            isDelete = false;
                            break;
                        }
                    }
                }

                if(isDelete) {
                    deleteDir(new File(dataDir, file), isLog);
                    if (isLog) MobiLog.getLog().i(TAG, "**************** File /data/data/APP_PACKAGE/{} DELETED *******************", file);
                }else {
                    if (isLog) MobiLog.getLog().d(TAG, "**************** skip file /data/data/APP_PACKAGE/{} from deleted ***************", file);
                }
            }
        }
    }


    /**
     * Programs must be ordered by start time, with start and end times in epoch seconds, since
     * they are compared with nowgmt and endDate/1000. A gap before the first program is measured
     * from the current time rounded down to the half hour, gaps between programs from the previous
     * end, and the tail is padded to 24 hours after that rounded time. A null or empty list gives
     * an empty result.
     */
    public static ArrayList<EpgProgram> parsePrograms(final List<Program> channelProgram, final Context context){
        // The main goal of this method is to fill gap between programs with "To be announced" entity.
        // And the end of the day if last "To be announced" source is not filled properly fill the gap
        // with last "To be announced".

        final ArrayList<EpgProgram> channel = new ArrayList<>();

        final int channelProgramSize = channelProgram != null ? channelProgram.size() : 0;
        if(channelProgramSize <= 0) return channel;

        Program previousProgram = null;
        EpgProgram epgProgram;

        // GET System current time
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(DateTimeHelper.getCurrentTimeMillis()));
        int min = now.get(Calendar.MINUTE);
        // Rounds the minute down to a multiple of 30: 47 becomes 30 and 29 becomes 0. Only the
        // minute field changes, so 10:47:15 becomes 10:30:15.
        min -= min % 30;
        now.set(Calendar.MINUTE, min); //round back to half hour
        // Converted to epoch seconds, the unit used by program start and end times.
        long nowgmt = now.getTimeInMillis() / 1000L;

        // The covered range is 24 hours from the rounded current time.
        final Date startDate = new Date(now.getTimeInMillis());
        final Date endDate = new Date();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int before it is added to the
        // long start time.
        endDate.setTime(startDate.getTime() + 1000 * 60 * 60 * 24);

        // start filling the gap of empty programs with "to be announced".
        for(Program program : channelProgram) {
            boolean toBeAnnounced = false;
            boolean looknaheadCheck = false;

            if(previousProgram == null) {
                previousProgram = program;

                if(previousProgram.getId().isEmpty()) {
                    toBeAnnounced = true;
                }

                // First iteration first program is after half hour
                if(previousProgram.getStartTime() > nowgmt){
                    toBeAnnounced = true;
                    looknaheadCheck = true;
                }
            } else if(previousProgram.getEndTime() != program.getStartTime() && program.getStartTime() > previousProgram.getEndTime()){
                toBeAnnounced = true;
            }

            if(toBeAnnounced){
                long tbsStart , tbsEnd;
                if(looknaheadCheck){
                    tbsStart = now.getTimeInMillis() / 1000;
                    tbsEnd = program.getStartTime();
                }else{
                    tbsStart = previousProgram.getEndTime();
                    tbsEnd = program.getStartTime();
                }

                // The placeholder takes the previous program's channel id, which on the first
                // iteration is the current program itself.
                epgProgram = new EpgProgram(context.getString(R.string.to_be_announced), "", tbsStart, tbsEnd, "", "", "", previousProgram.getChannelId());
                epgProgram.setToBeAnnounced(true);
                channel.add(epgProgram);
            }

            // Each input program is added after any placeholder for the gap before it, so the
            // output keeps the input order.
            epgProgram = EpgProgram.fromProgram(program);
            channel.add(epgProgram);
            previousProgram = program;
        }

        // Fill the gap between the last program and the end of the covered range.
        if(previousProgram != null && previousProgram.getEndTime() < endDate.getTime() / 1000) {
            epgProgram = new EpgProgram(context.getString(R.string.to_be_announced), "", previousProgram.getEndTime(), endDate.getTime() / 1000, "", "", "", previousProgram.getChannelId());
            epgProgram.setToBeAnnounced(true);
            channel.add(epgProgram);
        }
        return channel;
    }

    /**
     * Writes a JSON-like string: keys are always quoted, values are quoted only when their key is
     * a CharSequence, and nothing is escaped. The comma check works because the builder holds only
     * '{' before the first entry. Example: a String key 'a' with value 1 gives {"a":"1"}, while an
     * Integer key 5 with value x gives {"5":x}.
     */
    public static String mapToString(Map map) {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        if(map != null && !map.isEmpty()) {
            for (Object key : map.keySet()){
                if(sb.length() > 1) {
                    sb.append(',');
                }

                sb.append('"').append(key).append("\":");

                boolean quote = key instanceof CharSequence;
                if (quote) {
                    sb.append('"');
                }
                sb.append(map.get(key));
                if (quote) {
                    sb.append('"');
                }
            }
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Formats seconds as m:ss, or as h:mm:ss from one hour up, with minutes wrapped modulo 60 for
     * the hour form. Example: 75 gives 1:15, 605 gives 10:05 and 3725 gives 1:02:05.
     */
    public static String formatVodPosition(long pos) {
        int sec = (int) (pos%60);
        int min = ((int) (pos/60))%60;
        int hour = (int) (pos/3600);

        if(hour > 0) {
            return String.format("%d:%02d:%02d", hour, min, sec);
        }
        return String.format("%d:%02d", min, sec);
    }

    /**
     * For clips and features the parent label is the network name; for other types, or a null
     * onDemandItem, it is the series name. A clip or feature without a valid network gives an
     * empty string and does not fall back to the series name.
     */
    public static String getVodParent( OnDemandItem onDemandItem, SeriesItem seriesItem) {
        String parent = "";

        if (onDemandItem != null && (onDemandItem.getContentType() == OnDemand.ContentType.CLIP ||
                onDemandItem.getContentType() == OnDemand.ContentType.FEATURE)) {

            if (MobiUtil.isValid(onDemandItem.getData().network)) {
                parent = onDemandItem.getData().network;
            }
        }else if (seriesItem != null && MobiUtil.isValid(seriesItem.getName())) {
            parent = seriesItem.getName();
        }
        return parent;
    }

    /**
     * Reads the saved last-played position for refId, which must be in the same unit as
     * mediaDuration. A position of zero or less, or at or past the end, gives 0 so playback starts
     * from the beginning; saved 120 with duration 3600 resumes at 120, while saved 3600 starts
     * over.
     */
    public static long getMediaSeekPosition(String refId, long mediaDuration) {
        PrefsDataModel recentsManager = AppManager.getModels().getPrefDataModel();
        long mMediaPausedSec = 0;
        if (recentsManager != null && refId != null) {
            mMediaPausedSec = recentsManager.getLastPlayedPosition(refId);
        }
        if(0 >= mMediaPausedSec || mMediaPausedSec >= mediaDuration){
            mMediaPausedSec = 0;
        }
        return mMediaPausedSec;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * the only path to false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean found = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Device type is 'stb' for TV devices, 'tablet' for tablets and 'phone' otherwise, with TV
     * checked first. The query string is Base64-encoded in URL-safe form without line breaks, so
     * it travels as a single token; getBytes uses the default charset.
     */
    public static String getConfigParams(){
        String caller_id_name =  AppManager.isTVDevice() ? "stb" : AppManager.isTablet() ? "tablet" : "phone";
        String configReq = "platform=" + URLEncoder.encode("android") + "&" +
                           "device_type=" + URLEncoder.encode(caller_id_name) + "&" +
                           "device=" + URLEncoder.encode(Constants.DEVICE_NAME);
        return Base64.encodeToString(configReq.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Tries the store app's market link first and falls back to the store's web page if no
     * activity handles it, logging an error if neither opens. Analytics is logged only after
     * startActivity returns, so a failed attempt is not recorded.
     */
    public static void openPlayStoreForPackage(String appPackageName, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            Analytics.logExternalLinkSelected("market://details?id=" + appPackageName);
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                Analytics.logExternalLinkSelected("https://play.google.com/store/apps/details?id=" + appPackageName);
            }catch (ActivityNotFoundException e) {
                MobiLog.getLog().e("Intent", "No activity found to open Playstore for package " + appPackageName + " Exception: " + e);
            }
        }
    }

    /**
     * Starts another app through its launcher intent; if the package has none, or is not
     * installed, the intent is null and nothing happens. FLAG_ACTIVITY_NEW_TASK opens it in its
     * own task, and analytics is logged before the start, so it is recorded even if starting
     * fails.
     */
    public static void launchApp(Activity activity, String packagename){
        final PackageManager pm = activity.getPackageManager();
        final Intent launchIntent =  pm.getLaunchIntentForPackage(packagename);
        if(launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Analytics.logExternalLinkSelected(packagename);
            try{
                activity.startActivity(launchIntent);
            }catch(ActivityNotFoundException e) {
                MobiLog.getLog().e("Intent", "No Launch Activity found for package: " + packagename);
            }
        }
    }

    /**
     * Same check as the Context overload, for callers that already hold a PackageManager.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;

        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    /**
     * Installed packages are opened through Flow.goToExternal; for any other package the user is
     * sent to its store listing.
     */
    public static void installOrOpenAppForPackage(String packagename, Activity activity) {
        if (isPackageInstalled(packagename, activity)) {
            Flow.goToExternal(activity, packagename);
            MobiLog.getLog().d(TAG, "Opening installed App found on device.");
        } else {
            openPlayStoreForPackage(packagename, activity);
            MobiLog.getLog().d(TAG, "Package not found on device. Navigating to PlayStore");
        }
    }

    /**
     * contentData must be non-null; the player position and duration are stored as decimal strings
     * and the category list as CSV.
     */
    public static RecentsListItem toRecentsListItem(ContentData contentData, long playerSec) {
        RecentsListItem eventItem = new RecentsListItem();
        eventItem.ref_id = contentData.getId();
        eventItem.ref_type = contentData.getRefType();
        eventItem.current_stream_position = String.valueOf(playerSec);
        eventItem.category = MobiUtil.listToCSV(contentData.getCatList());
        eventItem.em_format = contentData.getEmFormat();
        eventItem.duration = String.valueOf(contentData.getDuration());
        return eventItem;
    }

    /**
     * list and each of its items must be non-null, because equalsIgnoreCase is called on every
     * item; a null str matches nothing.
     */
    public static boolean containsIgnoreCase(String str, List<String> list) {
        for (String item : list) {
            if (item.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalChannel(Channel channel) {
        // Matches media_class 'external' in any letter case; a null channel or null data gives
        // false.
        return channel != null && channel.getData() != null && "external".equalsIgnoreCase(channel.getData().media_class);
    }
}
