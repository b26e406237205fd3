/*
 * Loads filter categories from the client configuration JSON, resolves their display names through
 * the client dictionary, and builds static lookup maps of categories by type, subcategories by id
 * and genres to display names. A lazily created singleton holds the user's universal filter
 * selection and persists it in shared preferences as a flattened set of subcategory ids. That
 * selection is used to add filters to search requests, to narrow channel lists, to build the
 * filter tab text and to log analytics. init must run first, because the maps it builds are read
 * by almost every other method. The open filter dialog is closed whenever a local deep-link or
 * push-notification broadcast arrives.
 */
package com.symerex.client.connect.core.util;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.config.ClientDictionary;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSettings;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.FilterDialogManager;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.guide.Channel;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The Class FilterManager.
 */
public class FilterManager {

    public static final String TAG = FilterManager.class.getSimpleName();

    // names of source fragments
    public static final String LIVE_GUIDE_FRAGMENT = "LiveGuideFragment";
    /**
     * Fragments pass one of these names as the tag; getAvailableCategories and getContentType
     * compare against them to pick categories and log labels.
     */
    public static final String FAVORITES_FRAGMENT  = "FavoritesFragment";
    public static final String SHOWS_FRAGMENT      = "ShowsFragment";
    public static final String MOVIES_FRAGMENT     = "MoviesFragment";
    public static final String CLIPS_FRAGMENT      = "ClipsFragment";
    public static final String MUSIC_FRAGMENT      = "MusicFragment";

    /** The m instance. */
    private static FilterManager mInstance;

    /** The m universal filter settings. */
    private static FilterSettings mUniversalFilterSettings;

    /** The m inited. */
    private boolean mInited              = false;

    /** The m context. */
    private Context mContext               = AppManager.getContext();

    /**
     * Every kept subcategory keyed by its id, including each category's inserted "all" entry; a
     * later subcategory with the same id replaces an earlier one. Rebuilt by processFilterData.
     */
    private static HashMap<String, FilterSubcategory> mAllSubFilters;
    /**
     * Only categories whose id parsed to a known type and that have a dictionary display name;
     * getAvailableCategories reads categories from here.
     */
    private static HashMap<FilterCategory.Type, FilterCategory> mFilterCatMap;
    /**
     * Parsed from the metadata JSON and null when there is none; processFilterData removes
     * unsupported entries in place, so after init it holds the kept categories in metadata order.
     */
    private static List<FilterCategory> mFilterCategoryList;
    /**
     * Maps each search genre of TV and music subcategories to its display name, and each display
     * name to itself, for getDisplayGenres.
     */
    private static HashMap<String, String> mGenreMap;
    /**
     * The dialog currently shown; while it is non-null, showFilterDialog does nothing. Cleared by
     * the dismiss listener or closeCurrentDialog.
     */
    private Dialog mCurrentAlertDialog;

    /**
     * Action of the local broadcast that saveUniversalFilterSettings sends when the stored
     * selection changes.
     */
    public static final String UNIVERSAL_FILTER_CHANGED = "com.symerex.mobiconnect.UNIVERSAL_FILTERS_RECEIVED";

    /**
     * One receiver instance serves both registrations below.
     */
    private CloseFilterOverlay mCloseFilterOverlay;

    /**
     * Instantiates a new filter manager.
     */
    private FilterManager() {
        // Two filters registered on the same receiver, so either action closes an open filter
        // dialog.
        IntentFilter deepLinkFilter = new IntentFilter();
        deepLinkFilter.addAction("com.symerex.mobiconnect.DEEPLINK_RECEIVED");
        IntentFilter pushNotificationFilter = new IntentFilter();
        pushNotificationFilter.addAction("com.symerex.mobiconnect.PUSH_NOTIFICATION_RECEIVED");
        mCloseFilterOverlay = new CloseFilterOverlay();
        LocalBroadcastManager.getInstance(AppManager.getContext()).registerReceiver(mCloseFilterOverlay, deepLinkFilter);
        LocalBroadcastManager.getInstance(AppManager.getContext()).registerReceiver(mCloseFilterOverlay, pushNotificationFilter);
    }

    /**
     * Gets the single instance of FilterManager.
     * 
     * @return single instance of FilterManager
     */
    public static FilterManager getInstance() {
        // Created on first call; creating it also registers the broadcast receivers.
        if (mInstance == null) {
            mInstance = new FilterManager();
        }
        return mInstance;
    }

    /**
     * Initializes the filter data.
     */
    public void init() {
        //load, process, and init filter data
        loadFilterData();
        // Order matters: processFilterData walks the list that loadFilterData just parsed, and
        // loadUniversalFilterSettings resolves saved ids through mAllSubFilters, which is built
        // here. On a first init with the steps swapped, mAllSubFilters would still be null.
        processFilterData();
        loadUniversalFilterSettings();

        // Set only after all three steps return, so an exception in any of them leaves isInited
        // false.
        mInited = true;
    }

    /**
     * Checks if is inited.
     * 
     * @return true, if is inited
     */
    public boolean isInited() {
        return mInited;
    }

    /**
     * Loads filter Data From Metadata
     * 
     * 
     */
    private void loadFilterData() {
        // Reset first so that missing metadata leaves the list null instead of keeping an earlier
        // parse; the genre map is also replaced so old genres do not survive.
        mFilterCategoryList = null;
        mGenreMap = new HashMap<String, String>();
        String filterJSON = ClientConfigManager.getInstance().getString("filter_metadata");
        if (filterJSON == null) {
            MobiLog.getLog().d(TAG, "No filter metadata found.");
        }

        if (filterJSON != null) {
            // The anonymous TypeToken subclass captures the generic type, so Gson builds
            // FilterCategory objects rather than generic maps.
            Type listType = new TypeToken<ArrayList<FilterCategory>>() {
            }.getType();
            mFilterCategoryList = new GsonBuilder().create().fromJson(filterJSON, listType);
        }
    }

    /**
     * Loads default filter Data.
     * 
     * 
     */
    private String loadDefaultFilterJSON() {
        // Returns null when the asset cannot be opened or read.
        String filterJSON = null;
        Context context = AppManager.getContext();
        try {
            // Read from assets
            InputStream json = context.getAssets().open("filtermetadata.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            StringBuilder buf = new StringBuilder();
            // readLine drops line breaks and the lines are joined with nothing between them, so
            // the text stays valid JSON only if no string value spans lines.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
            filterJSON = buf.toString();
        } catch (IOException e) {
            MobiLog.getLog().d(TAG, "No default filter metadata found.");
        }
        return filterJSON;
    }

    /**
     * process metadata and build Hash maps used for filter views
     * 
     * 
     */
    private void processFilterData() {
        Context context = AppManager.getContext();
        ClientDictionary dictionary = ClientConfigManager.getInstance().getClientDictionary();
        // Both maps are created fresh on each call, so entries from a previous init do not remain.
        mFilterCatMap = new HashMap<FilterCategory.Type, FilterCategory>();
        mAllSubFilters = new HashMap<String, FilterSubcategory>();
        if (mFilterCategoryList != null) {
            Iterator<FilterCategory> it = mFilterCategoryList.iterator();
            while (it.hasNext()) {
                FilterCategory category = it.next();
                try {
                    // The id is upper-cased and must match an enum constant name; for example an
                    // id "filter_cat_content" becomes FILTER_CAT_CONTENT. An unknown id makes
                    // valueOf throw, and a null id throws on toUpperCase; both are caught below
                    // and the category is removed.
                    FilterCategory.Type type = FilterCategory.Type.valueOf(category.getId().toUpperCase());
                    category.setType(type);

                    // The category id doubles as the dictionary key for its display name.
                    String categoryName = dictionary.getString(category.getId());
                    // If no value is found, the category is dropped.
                    if (!MobiUtil.isEmpty(categoryName)) {
                        category.setDisplayName(categoryName);
                    } else {
                        // Removing through the iterator is required here; removing from the list
                        // directly while iterating would throw ConcurrentModificationException.
                        it.remove();
                        continue;
                    }
                    // Placed after the name check, so a category dropped for lack of a name never
                    // enters the map.
                    mFilterCatMap.put(category.getType(), category);

                    // add "all" subcategory
                    FilterSubcategory allsub = new FilterSubcategory(FilterType.ALL.getValue(),
                            context.getResources().getString(R.string.filter_all));
                    // The "all" entry goes to index 0 so it is listed first. It then passes
                    // through the same dictionary lookup below, so it is removed too if the
                    // dictionary has no name for its id. Because loadFilterData reparses the JSON
                    // on each init, only one such entry is ever added per category.
                    allsub.setCategory(category);
                    category.subcategories.add(0, allsub);
                    Iterator<FilterSubcategory> itt = category.subcategories.iterator();
                    while (itt.hasNext()) {
                        // Each subcategory, including the "all" entry, is kept only if the
                        // dictionary gives it a non-empty display name.
                        FilterSubcategory sub = itt.next();

                        String displayName = dictionary.getString(sub.getId());
                        if (!MobiUtil.isEmpty(displayName)) {
                            sub.setDisplayName(displayName);
                        } else {
                            itt.remove();
                            continue;
                        }
                        // The back-reference to the category is set only on kept subcategories.
                        sub.setCategory(category);
                        mAllSubFilters.put(sub.getId(), sub);
                        // For TV and music genres, we also add the mapping of genre to display name and
                        // vice versa for easy future lookup.
                        if (!FilterType.ALL.getValue().equals(sub.getId())
                                && (FilterCategory.Type.FILTER_CAT_TV_GENRE == category.getType() || FilterCategory.Type.FILTER_CAT_MUSIC_GENRE == category
                                        .getType())) {
                            // Only real genres of the two genre categories are mapped; the "all"
                            // entry is skipped. Each entry of the list CSVToList makes from the
                            // search value maps to this display name.
                            for (String genre : MobiUtil.CSVToList(sub.getSearchValue())) {
                                mGenreMap.put(genre, displayName);
                            }
                            // Mapping the display name to itself lets getDisplayGenres pass
                            // through genres that are already display names.
                            mGenreMap.put(displayName, displayName);
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the block drops the whole category. A category that fails
                    // after being put into mFilterCatMap stays in that map.
                    MobiLog.getLog().d(TAG, "Unsupported filter category: {}", category.getId());
                    it.remove();
                }
            }
            MobiLog.getLog().d(TAG, "Supported genres: {}", mGenreMap.keySet().toString());
        }
    }

    /**
     * Does nothing while a dialog is already showing. The runnable runs only when the positive
     * button is pressed; the negative button just lets the dialog close.
     */
    public void showFilterDialog(String tag, final Runnable runnable) {
        if (mCurrentAlertDialog == null) {
            AbstractAlert.ButtonListener callback = new AbstractAlert.ButtonListener() {
                @Override
                public void onDialogButtonClicked(int which) {
                    switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        if (runnable != null) {
                            runnable.run();
                        }
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        break; // do nothing
                    }

                }
            };
            // Clearing the field on dismiss is what allows the next showFilterDialog call to open
            // a new dialog.
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mCurrentAlertDialog = null;
                }
            };

            // The dialog receives the universal settings from getUniversalFilterSettings and only
            // the categories that apply to this fragment tag.
            mCurrentAlertDialog = FilterDialogManager.showFilterDialog(BaseActivity.getCurrentActivity(), tag, callback,
                    getUniversalFilterSettings(), getAvailableCategories(tag), dismissListener);
        }

    }

    public void closeCurrentDialog() {
        if (mCurrentAlertDialog != null) {
            mCurrentAlertDialog.dismiss();
            // Cleared here directly, so the state is reset even if no dismiss listener runs.
            mCurrentAlertDialog = null;
        }
    }

    /**
     * Gets the available filters.
     * 
     * @return the available filters
     */
    private static List<FilterCategory> getAvailableCategories(String tag) {
        // Returns an empty list when there is no metadata, and tag must be non-null because
        // tag.equals is called. For example, MUSIC_FRAGMENT gives content, available-on and music
        // genre; LIVE_GUIDE_FRAGMENT gives content and available-on only; any other tag, including
        // FAVORITES_FRAGMENT, gives content, available-on, TV genre and parental.
        List<FilterCategory> groupList = new ArrayList<FilterCategory>();
        if (!MobiUtil.isEmpty(mFilterCategoryList)) {
            // content category is always available on all fragment types
            addCaterogyToList(groupList, FilterCategory.Type.FILTER_CAT_CONTENT);

            // available on category is always available on all fragment types
            addCaterogyToList(groupList, FilterCategory.Type.FILTER_CAT_AVAILABLE_ON);

            if (tag.equals(MUSIC_FRAGMENT)) {
                // Music genre only available on Music fragment
                addCaterogyToList(groupList, FilterCategory.Type.FILTER_CAT_MUSIC_GENRE);
            } else if (!tag.equals(LIVE_GUIDE_FRAGMENT)) {
                addCaterogyToList(groupList, FilterCategory.Type.FILTER_CAT_TV_GENRE);
                // parental content category is not available on liveguide
                addCaterogyToList(groupList, FilterCategory.Type.FILTER_CAT_PARENTAL);
            }
        }
        return groupList;
    }

    private static void addCaterogyToList(List<FilterCategory> groupList, FilterCategory.Type category) {
        // Types that were missing from the metadata or dropped during processing are not in the
        // map and are skipped.
        if (mFilterCatMap.get(category) != null) {
            groupList.add(mFilterCatMap.get(category));
        }
    }

    /**
     * Gets the universal filter settings.
     * 
     * @return the universal filter settings
     */
    public static FilterSettings getUniversalFilterSettings() {
        // Loads on first use if init has not loaded the settings yet; callers receive the result
        // of getCopy.
        if (mUniversalFilterSettings == null) {
            loadUniversalFilterSettings();
        }
        return mUniversalFilterSettings.getCopy();
    }

    /**
     * Load universal filter settings.
     * 
     * @return the filter settings
     */
    private static FilterSettings loadUniversalFilterSettings() {
        //create the universal filter
        mUniversalFilterSettings = new FilterSettings(new HashMap<FilterCategory.Type, HashSet<String>>());

        
        // The null default separates never saved from saved empty. A missing key applies the
        // defaults below, while a saved empty set restores no selection at all.
        Set<String> universalSet = SharedPrefsManager.getInstance().getStringSet("universal_filter_settings",
                null);

        //restore from sharedPrefs if set, otherwise use the defaults
        if (universalSet != null) {
            //add all the flattened subcategories to the filter object
            for (String filterID : universalSet) {
                // Saved ids that no longer appear in the metadata are skipped.
                FilterSubcategory filter = mAllSubFilters.get(filterID);
                if(filter != null){
                    mUniversalFilterSettings.selectFilterSubcategory(filter);
                }
            }
        } else {
            loadDefaultUniversalFilterSettings();
        }
        
        return mUniversalFilterSettings;
    }

    /**
     * Resets the selection. On a tablet it then selects the DRM_TABLET subcategory if the metadata
     * has one; on a phone the selection stays empty.
     */
    private static void loadDefaultUniversalFilterSettings() {
        //clear whatever is set
        mUniversalFilterSettings.clearAll();
        
        //add tablet filter
        if(AppManager.isTablet()){
            FilterSubcategory tabletFilter = mAllSubFilters.get(FilterType.DRM_TABLET.getValue());
            if(tabletFilter != null){
                mUniversalFilterSettings.selectFilterSubcategory(tabletFilter);
            }
        }
        
    }

    

    /**
     * Saves the given filter settings, broadcasting an intent if they changed, and logs them.
     * 
     * @param universalFilterSettings
     *            the new universal filter settings
     * @param tag
     *            the name of the source fragment
     * 
     */
    public void saveAndLogFilterSettings(String tag, FilterSettings universalFilterSettings) {
        // Save runs before log because logFilterSettings reads the stored mUniversalFilterSettings
        // map, which after saving is the object passed in.
        saveUniversalFilterSettings(universalFilterSettings);
        logFilterSettings(tag, universalFilterSettings);
    }


    private void saveUniversalFilterSettings(FilterSettings universalFilterSettings) {
        // Compares the new settings with the stored ones before replacing them; with
        // LocalBroadcastManager.sendBroadcast, delivery is queued to the main thread, so receivers
        // run after this method has stored the new value.
        if (!mUniversalFilterSettings.equals(universalFilterSettings)) {
            // Broadcast only if the universal filters have changed
            Intent refresh = new Intent(UNIVERSAL_FILTER_CHANGED);
            LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(refresh);
        }

        // The caller's object itself is kept, so later changes the caller makes to it change the
        // stored selection.
        mUniversalFilterSettings = universalFilterSettings;
        // Persisted as subcategory ids, which loadUniversalFilterSettings maps back through
        // mAllSubFilters.
        SharedPrefsManager.getInstance().setStringSet("universal_filter_settings",   universalFilterSettings.toFlattenedFilterSet());
    }

    /**
     * Apply universal filters to the given search request.
     * 
     * @param srb
     *            the SearchRequest builder
     */
    public void applyFilterSettings(String tag, SearchRequest.Builder srb) {
        // Only categories available to this fragment tag are applied to the request.
        List<FilterCategory.Type> categoryTypeList = getFilterCategoryTypeListForFragment(tag);
        applyUniversalFilterSettings(srb, categoryTypeList);
    }

    // Gets the applicable skuIds to search with
    private static List<String> getFilterSkuIds(HashSet<String> subcategorySet) {
        // Ids other than FREE, MY_PACKS and PREMIUM add nothing, so an "all" selection yields no
        // sku ids. Sku ids returned by more than one VendingUtil call appear more than once.
        List<String> skuIdsList = new ArrayList<String>();
        for (String subcategoryID : subcategorySet) {
            if (subcategoryID.equalsIgnoreCase(FilterType.FREE.getValue())) {
                skuIdsList.addAll(VendingUtil.getFreeSkuIds());
            } else if (subcategoryID.equalsIgnoreCase(FilterType.MY_PACKS.getValue())) {
                skuIdsList.addAll(VendingUtil.getSubscribedSkuIds());
            } else if (subcategoryID.equalsIgnoreCase(FilterType.PREMIUM.getValue())) {
                skuIdsList.addAll(VendingUtil.getPremiumSkuIds());
            }
        }
        return skuIdsList;
    }

    /**
     * Returns null when no filter is selected or the list is empty, so callers must handle null.
     * Otherwise it returns the given list, a filtered list, or their intersection.
     */
    public List<Channel> getFilteredChannels(List<Channel> channelList) {
        boolean isFilterSet;
        List<Channel> filteredChannels = null;
        if (mUniversalFilterSettings != null && mUniversalFilterSettings.hasSelectedFilters()) {
            isFilterSet = true;
        } else {
            isFilterSet = false;
        }

        if (isFilterSet) {
            if (!MobiUtil.isEmpty(channelList)) {
                MobiLog.getLog().i(TAG, "getFilteredChannels, UniversalFilterSettings filter map = {}",
                        mUniversalFilterSettings.getSelectedFilterMap());
                MobiLog.getLog().i(TAG, "getFilteredChannels, Existing channelList size = {}", channelList.size());
                List<Channel> channelsFilterBySkuId = new ArrayList<Channel>();
                List<Channel> channelsFilterByDRMRights = new ArrayList<Channel>();
                HashMap<FilterCategory.Type, HashSet<String>> filterMap = mUniversalFilterSettings.getSelectedFilterMap();
                HashSet<String> filterSkuIds = new HashSet<String>();
                HashSet<String> filterDrmRights = new HashSet<String>();

                // A category whose selection is empty or includes "all" is skipped; genre and
                // parental categories do not affect channels here.
                for (FilterCategory.Type categoryType : filterMap.keySet()) {
                    HashSet<String> subCategorySet = filterMap.get(categoryType);
                    if (subCategorySet == null || subCategorySet.size() == 0
                            || subCategorySet.contains(FilterType.ALL.getValue())) {
                        // no need to apply this category
                        continue;
                    }

                    // For content (availability) filter
                    if (FilterCategory.Type.FILTER_CAT_CONTENT == categoryType) {
                        filterSkuIds.addAll(getFilterSkuIds(subCategorySet));
                    }
                    // For availability on filter
                    else if (FilterCategory.Type.FILTER_CAT_AVAILABLE_ON == categoryType) {
                        for (String subcategoryID : subCategorySet) {
                            FilterSubcategory sub = mAllSubFilters.get(subcategoryID);
                            // Each selected screen-rights subcategory contributes the entries
                            // CSVToList makes from its search value.
                            filterDrmRights.addAll(MobiUtil.CSVToList(sub.getSearchValue()));
                        }
                    }
                }

                if (!filterSkuIds.isEmpty()) {
                    // A channel is kept if it carries any of the sku ids; the contains check stops
                    // a channel that matches several ids from being added twice.
                    for (Channel channel : channelList) {
                        for (String filterSkuId : filterSkuIds) {
                            if (channel.getSKUIds().contains(filterSkuId)) {
                                if (channelsFilterBySkuId.isEmpty() || !channelsFilterBySkuId.contains(channel)) {
                                    channelsFilterBySkuId.add(channel);
                                }
                            }
                        }
                    }
                }

                if (!filterDrmRights.isEmpty()) {
                    // The same union rule as above, applied to DRM rights.
                    for (Channel channel : channelList) {
                        for (String filterDrmRight : filterDrmRights) {
                            if (channel.getDrmRights().contains(filterDrmRight)) {
                                if (channelsFilterByDRMRights.isEmpty() || !channelsFilterByDRMRights.contains(channel)) {
                                    channelsFilterByDRMRights.add(channel);
                                }
                            }
                        }
                    }
                }

                // Based on the filterByDRM and filterBySKU, decide which channels should be show finally
                if (channelsFilterBySkuId.isEmpty() && channelsFilterByDRMRights.isEmpty()) {
                    // No query filters applied, keep the given channels.
                    MobiLog.getLog().i(TAG, "getFilteredChannels, No Filtered channels");
                    // A selection that matches no channel returns the whole list unfiltered rather
                    // than an empty one.
                    filteredChannels = channelList;
                } else if (channelsFilterBySkuId.isEmpty() && !channelsFilterByDRMRights.isEmpty()) {
                    // Filters applied based on DRM Rights
                    MobiLog.getLog().i(TAG, "getFilteredChannels, filtered channel List size with DRM Rights = {}",
                            channelsFilterByDRMRights.size());
                    // Note that a sku filter matching no channel is ignored here, leaving only the
                    // DRM result.
                    filteredChannels = channelsFilterByDRMRights;
                } else if (!channelsFilterBySkuId.isEmpty() && channelsFilterByDRMRights.isEmpty()) {
                    // Filters applied based on Sku Ids
                    MobiLog.getLog().i(TAG, "getFilteredChannels, filtered channel List size with SKUS = {}",
                            channelsFilterBySkuId.size());
                    filteredChannels = channelsFilterBySkuId;
                } else {
                    // filter based on skuIds and DRM
                    filteredChannels = new ArrayList<Channel>();
                    // Both lists matched something, so the result is their intersection; for
                    // example, sku matches {A, B} and DRM matches {B, C} give [B], in sku-list
                    // order.
                    for (Channel channel : channelsFilterBySkuId) {
                        if (channelsFilterByDRMRights.contains(channel)) {
                            filteredChannels.add(channel);
                        }
                    }
                    MobiLog.getLog().i(TAG, "getFilteredChannels, filtered channel List size  = {}",
                            filteredChannels.size());
                }

            }
        }

        return filteredChannels;
    }

    /**
     * returns a comma seperate list of the given list of string values
     * 
     * @param selectedCategoryList
     * @return the comma seperate string
     */
    private static String toCSV(List<String> selectedCategoryList) {
        // Null or empty input yields an empty string.
        if (selectedCategoryList == null || selectedCategoryList.size() <= 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (String s : selectedCategoryList) {
            if (b.length() > 0) {
                b.append(",");
            }
            b.append(s);
        }
        return b.toString();
    }

    /**
     * builds the filter button text from the universal filter settings
     * 
     * @return the filter button text
     */
    public String getTabText(String tag) {
        // Without a selection in this tag's categories the text is just the title; otherwise it is
        // the title, " - ", and the selected display names joined with ", ".
        String title = mContext.getString(R.string.filter_bar_title);
        
        if(hasFilterSettings(tag)){
            StringBuilder b = new StringBuilder();
            b.append(title);
            ArrayList<String> subcategoryDisplayNameList = new ArrayList<String>();
            List<FilterCategory> categoryList = getAvailableCategories(tag);
            HashMap<FilterCategory.Type, HashSet<String>> filterMap = FilterManager.getUniversalFilterSettings().getSelectedFilterMap();
            // Iterates the metadata list to keep category order, counting only categories
            // available for this tag. Within a category, names follow HashSet order, which is not
            // fixed.
            for (FilterCategory currentCategory : mFilterCategoryList) {
                HashSet<String> subCategorySet= filterMap.get(currentCategory.getType());
                if (categoryList.contains(currentCategory) && subCategorySet!= null) {
                    for(String subcategoryID : subCategorySet){
                        FilterSubcategory subcategory = mAllSubFilters.get(subcategoryID);
                        // The "all" entry's display name is included if it is selected.
                        subcategoryDisplayNameList.add(subcategory.getDisplayName());
                    }
                }
            }
            
            if (!subcategoryDisplayNameList.isEmpty()) {
                b.append(" - ");
                b.append(MobiUtil.listToString(subcategoryDisplayNameList,", "));
            }
            title = b.toString();
        }
        
        return title;
    }

    /**
     * Walks the tag's categories in getAvailableCategories order and adds one filter per category
     * with a selection. For example, a TV genre selection with search values "x" and "y" adds the
     * category search key with "x,y".
     */
    private static void applyUniversalFilterSettings(SearchRequest.Builder srb, List<FilterCategory.Type> typeList) {
        if (mUniversalFilterSettings != null && mUniversalFilterSettings.hasSelectedFilters()) {
            HashMap<FilterCategory.Type, HashSet<String>> filterMap = mUniversalFilterSettings.getSelectedFilterMap();
           FilterCategory category = null;
            StringBuilder searchFilter = new StringBuilder();
            for (FilterCategory.Type type : typeList) {

                HashSet<String> subCategorySet = filterMap.get(type);
                if (subCategorySet == null || subCategorySet.isEmpty()) {
                    continue;
                }

                // get filter category info from the filter map
                category = mFilterCatMap.get(type);

                // The builder is reused across categories, so it is emptied before each one.
                searchFilter.setLength(0);

                // parse out subcategory selections
                if (FilterCategory.Type.FILTER_CAT_CONTENT != type) {
                    // The content category is skipped here because its value comes from sku ids
                    // below, not from search values.
                    for (String subcategoryID : subCategorySet) {
                        FilterSubcategory subcategory = mAllSubFilters.get(subcategoryID);

                        // form the filter key=value substring
                        if (searchFilter.length() > 0) {
                            searchFilter.append(",");
                        }

                        searchFilter.append(subcategory.getSearchValue());
                    }
                }

                if (type == FilterCategory.Type.FILTER_CAT_CONTENT) {
                    // The content category becomes a comma-separated list of sku ids for its
                    // selected FREE, MY_PACKS or PREMIUM entries.
                    srb.applyingFilter(category.getSearchKey(), toCSV(getFilterSkuIds(subCategorySet)));
                } else {
                    srb.applyingFilter(category.getSearchKey(), searchFilter.toString());
                }
            }
        }

    }

    /**
     * True if any category available to this tag has a non-empty selection; a selected "all" entry
     * also counts.
     */
    public boolean hasFilterSettings(String tag){
        boolean hasFilterSettings = false;
        if (mUniversalFilterSettings != null) {
            HashMap<FilterCategory.Type, HashSet<String>> filterMap = mUniversalFilterSettings.getSelectedFilterMap();
            List<FilterCategory.Type> typeList = getFilterCategoryTypeListForFragment(tag);
            
            for (FilterCategory.Type type : typeList) {
                HashSet<String> subCategorySet = filterMap.get(type);
                if (subCategorySet != null && !subCategorySet.isEmpty()) {
                    hasFilterSettings = true;
                    break;
                }
            }
        }
        
        return    hasFilterSettings;
    }

    public FilterSubcategory getSubcategoryFilter(String subcategoryID) {
        // Null for an unknown id, and fails with a NullPointerException before the maps are first
        // built.
        return mAllSubFilters.get(subcategoryID);
    }

    /**
     * Clearing and then saving stores an empty set rather than removing the key, so the tablet
     * default is not applied again on the next load.
     */
    public void clearFilterSettings(String tag) {
        FilterSettings filterSettings = FilterManager.getUniversalFilterSettings();
        filterSettings.clearAll();
        saveAndLogFilterSettings(tag, filterSettings);
    }

    /**
     * Log filter settings, e.g. type:&lt;content type&gt;|parental-guidance:PG,PG-13,R|category:genre1,
     * genre2|screen-rights:tv,kindle,tablet
     */
    public void logFilterSettings(String tag, FilterSettings filterSettings) {
        StringBuilder filterLogInfoStr = new StringBuilder();
        StringBuilder filterOptions = new StringBuilder();
        // Nothing is logged or sent to analytics when there is no selection.
        boolean hasSettings = filterSettings != null && filterSettings.hasSelectedFilters();
        if (hasSettings) {
            // For tags that getContentType does not list, such as FAVORITES_FRAGMENT, this is null
            // and the log reads "type:null".
            String contentType = getContentType(tag);
            filterLogInfoStr.append("type");
            filterLogInfoStr.append(":");
            filterLogInfoStr.append(contentType);
            filterLogInfoStr.append("|");
            // Reads the stored selection, not the parameter; via saveAndLogFilterSettings both are
            // the same object.
            HashMap<FilterCategory.Type, HashSet<String>> filterMap = mUniversalFilterSettings.getSelectedFilterMap();
            List<FilterCategory.Type> typeList = getFilterCategoryTypeListForFragment(tag);
            // Counts categories that have a selection; a pipe follows a category while the count
            // is below the number of entries in the stored map.
            int i = 1;
            for (FilterCategory.Type type : typeList) {

                HashSet<String> subCategorySet = filterMap.get(type);
                if (subCategorySet == null || subCategorySet.isEmpty()) {
                    continue;
                }

                // For the music genre type this is null, which appears as "null" in the log.
                String filterType = getLogFilterType(type);
                filterOptions.append(filterType);
                filterOptions.append(":");
                StringBuilder filterSubcategoryList = new StringBuilder();
                filterSubcategoryList.setLength(0);
                for (String subcategoryID : subCategorySet) {
                    FilterSubcategory subcategory = mAllSubFilters.get(subcategoryID);

                    if (filterSubcategoryList.length() > 0) {
                        filterSubcategoryList.append(",");
                    }
                    // For parental guidance we use the search value
                    if (type == FilterCategory.Type.FILTER_CAT_PARENTAL) {
                        // Parental entries are logged by search value so ratings appear as-is;
                        // other categories use their display names.
                        filterSubcategoryList.append(subcategory.getSearchValue());
                    } else {
                        filterSubcategoryList.append(subcategory.getDisplayName());

                    }
                }
                filterOptions.append(filterSubcategoryList.toString());
                if (i < filterMap.size()) {
                    filterOptions.append("|");
                }
                i++;
            }
            filterLogInfoStr.append(filterOptions.toString());
            MobiLog.getLog().i(TAG, "FilterManager, logFilterSettings: {}", filterLogInfoStr.toString());
            if (filterLogInfoStr.length() > 0) {
                // The built string is passed to Analytics.fillNavigationInfo before
                // Analytics.logFilterInfo is called.
                Analytics.fillNavigationInfo("", filterLogInfoStr.toString(), null, "", "", "", "");
                Analytics.logFilterInfo();
            }
        }
    }

    /**
     * Convert the screen fragment name to human-readable content-type for filter logging
     */
    public String getContentType(String tag) {
        // Returns null for any tag not listed here.
        String contentType = null;
        if (LIVE_GUIDE_FRAGMENT.equals(tag)) {
            contentType = mContext.getString(R.string.live_guide_tab);
        } else if (SHOWS_FRAGMENT.equals(tag)) {
            contentType = mContext.getString(R.string.shows_tab);
        } else if (MOVIES_FRAGMENT.equals(tag)) {
            contentType = mContext.getString(R.string.movies_tab);
        } else if (CLIPS_FRAGMENT.equals(tag)) {
            contentType = mContext.getString(R.string.clips_tab);
        } else if (MUSIC_FRAGMENT.equals(tag)) {
            contentType = mContext.getString(R.string.music_tab);
        }
        return contentType;
    }

    /**
     * Convert filter category type to human-readable filter type for filter logging
     * 
     */
    public String getLogFilterType(FilterCategory.Type type) {
        // Returns null for types without a label, such as the music genre.
        String filterType = null;
        switch (type) {
        case FILTER_CAT_CONTENT:
            filterType = "content-availability";
            break;
        case FILTER_CAT_AVAILABLE_ON:
            filterType = "screen-rights";
            break;
        case FILTER_CAT_PARENTAL:
            filterType = "parental-guidance";
            break;
        case FILTER_CAT_TV_GENRE:
            filterType = "category";
            break;
        default:
            break;
        }
        return filterType;
    }

    private List<FilterCategory.Type>  getFilterCategoryTypeListForFragment(String tag){
        // Keeps getAvailableCategories order, which applyUniversalFilterSettings,
        // hasFilterSettings and logFilterSettings rely on.
        List<FilterCategory> categoryList =FilterManager.getAvailableCategories(tag);
        List<FilterCategory.Type> filterCategoryTypeList = new ArrayList<FilterCategory.Type>();
        for (FilterCategory category : categoryList) {
            filterCategoryTypeList.add(category.getType());
        }
        return filterCategoryTypeList;
    }
    
    
    /**
     * Get a unique list of the display names of the unique search genre list From a list of search genres get a list of
     * display genres
     * 
     * @param keywords
     *            : list of search genres
     */
    public List<String> getDisplayGenres(List<String> keywords) {
        // Unknown keywords are dropped and repeated display names are kept once, in first-seen
        // order; for example, two search genres with the same display name yield that name once.
        List<String> genreList = new ArrayList<String>();
        if ((mGenreMap != null) && (!mGenreMap.isEmpty()) && (!MobiUtil.isEmpty(keywords))) {
            for (String genre : keywords) {
                String displayGenre = mGenreMap.get(genre);
                if (null != displayGenre && !genreList.contains(displayGenre)) {
                    genreList.add(displayGenre);
                }
            }
        }
        return genreList;
    }

    /**
     * Non-static, so it calls closeCurrentDialog on the singleton that registered it.
     */
    private final class CloseFilterOverlay extends BroadcastReceiver {
        // On receiving the intent, close the open filter dialog
        @Override
        public final void onReceive(Context context, Intent intent) {
            closeCurrentDialog();
        }
    }
}
