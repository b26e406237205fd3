/*
 * Turns the tile lists supplied by a subclass into an ordered list of module data for display.
 * fetchModules splits the tiles into aggregator sections and app data source sections. Aggregator
 * sections get their content from the tile items, enriched by TileDetailsTransformer. App sections
 * are filled by an AppSourceModel. Both kinds are merged, and loadData sorts them by display
 * position, filters them, and delivers the list on the main thread to mModules and the listener.
 * mModuleSubscription and mSourceModel hold the work in flight, so isPending and cancelRequests
 * can see and stop it.
 */
package com.symerex.client.connect.core.modules.models;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.datamodel.AggregatorDataModel;
import com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata;
import com.symerex.client.connect.core.aggregator.rest.HomeScreenResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.DataSection;
import com.symerex.client.connect.core.datasources.DataSectionListener;
import com.symerex.client.connect.core.datasources.DataSectionModel;
import com.symerex.client.connect.core.datasources.TileDetailsTransformer;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.modules.DataSourceContainer;
import com.symerex.client.connect.core.modules.ModuleSection;
import com.symerex.client.connect.core.modules.data.AggregatorModuleData;
import com.symerex.client.connect.core.modules.mapper.ModuleDataSourceMapper;
import com.symerex.client.connect.core.modules.mapper.ModuleMapper;
import com.symerex.client.connect.core.util.LocalNowUtil;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Subclasses only decide where tiles come from, through getTilesObservable; all mapping, loading
 * and ordering happens here.
 */
public abstract class TilesModularModel implements ModularModel {
    private final String TAG = TilesModularModel.class.getName();
    private final MobiLog mLog = MobiLog.getLog();
    private final AggregatorDataModel mAggregatorDataModel;
    private final Context mContext;
    private final ModuleMapper mModuleMapper;
    private final ModuleDataSourceMapper mSourceMapper;
    /**
     * May be null; every callback checks it before use.
     */
    private DataSectionListener mListener;
    /**
     * Starts empty and is replaced as a whole on each successful load, never appended to, so
     * callers holding the old list keep the old content.
     */
    private List<AggregatorModuleData> mModules;
    /**
     * Non-null only between a loadData call and its success or error callback.
     */
    private Subscription mModuleSubscription;
    /**
     * Created when the app sources are subscribed to and cleared after a successful load, so
     * cancelRequests reaches only a model that may still be loading.
     */
    private AppSourceModel mSourceModel;

    public TilesModularModel(AggregatorDataModel aggregatorDataModel, Context context,
                             DataSectionListener listener) {
        mAggregatorDataModel = aggregatorDataModel;
        // Keeps the application context rather than the caller's, because the model and its
        // background work can outlive the component that created it.
        mContext = context.getApplicationContext();
        mListener = listener;
        mModules = new ArrayList<>();
        mModuleMapper = new ModuleMapper();
        mSourceMapper = new ModuleDataSourceMapper();
    }

    @Override
    public void loadData() {
        mLog.d(TAG, "Loading Modules...");
        //@formatter:off

        mModuleSubscription = fetchModules()
                .subscribeOn(Schedulers.io())
                .toSortedList(new Func2<ModuleSection, ModuleSection, Integer>() {
                    @Override
                    public Integer call(ModuleSection module1, ModuleSection module2) {
                        // Sorts ascending by position. Positions 2 and 0 give 2 - 0 = 2, so the
                        // section at 0 comes first. Positions are small, non-negative counters, so
                        // the subtraction cannot overflow.
                        return module1.getDisplayPosition() - module2.getDisplayPosition();
                    }
                }).
                        flatMap(new Func1<List<? extends ModuleSection>, Observable<? extends ModuleSection>>() {
                            @Override
                            public Observable<? extends ModuleSection> call(List<? extends ModuleSection> moduleSections) {
                                return Observable.from(moduleSections);
                            }
                        }).map(new Func1<ModuleSection, AggregatorModuleData>() {
                    @Override
                    public AggregatorModuleData call(ModuleSection moduleSection) {
                        // Both section types carry AggregatorModuleData, so the cast holds for
                        // everything fetchModules emits.
                        return (AggregatorModuleData) moduleSection.getModuleData();
                    }
                }).filter(new Func1<AggregatorModuleData, Boolean>() {
                    @Override
                    public Boolean call(AggregatorModuleData aggregatorModuleData) {
                        // Drops null module data and any module whose content list fails
                        // MobiUtil.isValid. This includes app sections that were created with an
                        // empty list and never received data.
                        return aggregatorModuleData != null && MobiUtil.isValid(aggregatorModuleData.getData());
                    }
                }).filter(new Func1<AggregatorModuleData, Boolean>() {
                    @Override
                    public Boolean call(AggregatorModuleData aggregatorModuleData) {
                        // Hides the whole module if any one of its items has either id, matched
                        // case-insensitively. The check runs only while LocalNowUtil asks for
                        // these tiles to be hidden.
                        Boolean shouldShowTile = true;
                        if (LocalNowUtil.getInstance().shouldHideLocalNowTiles()) {
                            for (ContentData data : aggregatorModuleData.getData()) {
                                if ("localnow".equalsIgnoreCase(data.getId())
                                    || "weatherscan".equalsIgnoreCase(data.getId())) {
                                    shouldShowTile = false;
                                    break;
                                }
                            }
                        }
                        return shouldShowTile;
                    }
                })
                .toList()
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<AggregatorModuleData>>() {
                    @Override
                    public void onSuccess(List<AggregatorModuleData> aggregatorModuleData) {
                        mModules = aggregatorModuleData; //Set data references on main thread
                        mLog.d(TAG, "Completed FeaturedModule Loading.");
                        if (mListener != null) {
                            // A null error tells the listener the load succeeded.
                            mListener.onAllSectionsLoaded(null);
                        }
                        mSourceModel = null;
                        // Clearing the subscription makes isPending report false once loading is
                        // done.
                        mModuleSubscription = null;
                    }
                    @Override
                    public void onError(Throwable error) {
                        mLog.e(TAG, "ERROR while loading Modules.");
                        if (mListener != null) {
                            mListener.onAllSectionsLoaded(error);
                        }
                        // The listener receives the error, and mModules keeps its previous
                        // content.
                        mModuleSubscription = null;
                    }
                });
        //@formatter:on
    }

    /**
     * Collects every tile list first, so display positions are counted over the full, filtered
     * sequence before any section loads.
     */
    protected Observable<ModuleSection> fetchModules() {
        //@formatter:off
        return getTilesObservable(mContext, mAggregatorDataModel)
                .filter(new Func1<HomeScreenResponse.Tiles, Boolean>() {
                    @Override
                    public Boolean call(HomeScreenResponse.Tiles tiles) {
                        // Drops tiles that have neither items nor a query before positions are
                        // assigned, so these take no position.
                        return (MobiUtil.isValid(tiles.tile_items) || MobiUtil.isValid(tiles.tile_query));
                    }
                })
                .toList()
                .flatMap(new Func1<List<HomeScreenResponse.Tiles>, Observable<? extends ModuleSection>>() {
                    @Override
                    public Observable<? extends ModuleSection> call(List<HomeScreenResponse.Tiles> tileLists) {
                        List<AggregatorSection> aggregatorSections = new ArrayList<>();
                        List<AppSourceSection> appSources = new ArrayList<>();
                        // Advances for every kept tile, including app sources that turn out
                        // unsupported. Three tiles with an unsupported middle one give positions 0
                        // and 2, and the gap is harmless to the sort.
                        int displayPos = 0;
                        for (HomeScreenResponse.Tiles tileList : tileLists) {
                            // App sources have no items yet; their content is fetched later
                            // through the mapped data source.
                            if (isAppDataSource(tileList)) {
                                String sectionId = findListId(tileList);
                                String displayTemplate = findTemplateId(tileList);
                                int[] templates = extractTemplates(tileList);
                                TileConfiguration tileConfiguration = getTileConfiguration(tileList);
                                String sectionType = tileList.tile_query;

                                DataSourceContainer container = mSourceMapper.mapToDataSource(
                                        "", sectionId, sectionType);
                                if (container != null && container.getDataSource() != null) {
                                    // Created with an empty content list, which onDataReceived
                                    // replaces once the source has loaded.
                                    AggregatorModuleData aggregatorModuleData = new AggregatorModuleData(
                                            tileList.tile_name, sectionId, sectionType, new ArrayList<ContentData>(),
                                            templates[0], templates[1], displayTemplate);
                                    aggregatorModuleData.setTitleVisibility(tileConfiguration.titleVisibility);
                                    aggregatorModuleData.setSeeMoreVisibility(tileConfiguration.seeMoreVisibility);
                                    aggregatorModuleData.setAutoRotate(tileConfiguration.autoRotate);
                                    appSources.add(new AppSourceSection(
                                            container.getDataSource(), container.getRequestData(), displayPos, aggregatorModuleData));
                                    mLog.i(TAG, "App data source recognized: " + sectionId);
                                } else {
                                    // An unsupported source is dropped, but its position is still
                                    // used up.
                                    mLog.i(TAG, "App data source not supported: " + sectionId);
                                }
                            } else {
                                //Else provided by Aggregator
                                mLog.i(TAG, "Aggregator provided section: " + tileList.tile_name);
                                aggregatorSections.add(new AggregatorSection(displayPos, tileList));
                            }
                            displayPos++;
                        }


                        //Supports duplicates. Combines Aggregator & Application Sources
                        return Observable.merge(
                                wrapAndEnhanceAggregatorSections(aggregatorSections).subscribeOn(Schedulers.newThread()),
                                loadAppDataSources(appSources)
                                        .flatMap(new Func1<List<ModuleSection>, Observable<ModuleSection>>() {
                                            @Override
                                            public Observable<ModuleSection> call(final List<ModuleSection> sections) {
                                                return Observable.from(sections);
                                            }
                                        })
                                        .doOnError(new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                mLog.e(TAG, "FAILED TO LOAD APP DATA SOURCES. Error: " + throwable);
                                            }
                                        })
                                        .subscribeOn(Schedulers.newThread()));
                    }
                });

    }

    /**
     * Builds module data for each section and gathers all their content into one list for a single
     * transformer call. Once the transformer finishes, the sections are emitted; the list it
     * returns is discarded. An empty input gives an empty observable, so the merge simply
     * completes with nothing from this side.
     */
    private Observable<? extends ModuleSection> wrapAndEnhanceAggregatorSections(final List<AggregatorSection> aggregatorSections) {
        if (MobiUtil.isEmpty(aggregatorSections)) {
            return Observable.empty();
        }

        List<ContentData> allTileContent = new ArrayList<>();
        for (AggregatorSection section : aggregatorSections) {
            HomeScreenResponse.Tiles tileList = section.getTileList();

            List<ContentData> contentTiles = new ArrayList<>();
            //Convert them into the ContentData objects
            if (tileList.tile_items != null) {
                for (Tile tile : tileList.tile_items) {
                    ContentData data = ContentDataFactory.fromTile(tile);
                    contentTiles.add(data);
                }
            }
            allTileContent.addAll(contentTiles);

            String sectionId = findListId(tileList);
            String displayTemplate = findTemplateId(tileList);
            int[] templates = extractTemplates(tileList);
            TileConfiguration tileConfiguration = getTileConfiguration(tileList);
            section.setModuleData(new AggregatorModuleData(tileList.tile_name, sectionId,
                    tileList.tile_query, contentTiles, templates[0], templates[1], displayTemplate));
            section.getModuleData().setTitleVisibility(tileConfiguration.titleVisibility);
            section.getModuleData().setSeeMoreVisibility(tileConfiguration.seeMoreVisibility);
            section.getModuleData().setAutoRotate(tileConfiguration.autoRotate);
        }

        TileDetailsTransformer transformer = new TileDetailsTransformer();

        //MUST pass the unmodifiable copy
        return transformer.fetchAndUpdateTileDetails(Collections.unmodifiableList(allTileContent))
                .toList()
                .flatMap(new Func1<List<ContentData>, Observable<AggregatorSection>>() {
                    @Override
                    public Observable<AggregatorSection> call(List<ContentData> enhancedList) {
                        //Just parse through to add each section to the observable
                        return Observable.from(aggregatorSections);
                    }
                });
    }

    /**
     * Loading starts only when the returned observable is subscribed, not when this method is
     * called. The listener turns onAllSectionsLoaded into a single list of every app section
     * followed by completion, or into an error. Sections without data are still included and are
     * removed later by loadData's filter.
     */
    private Observable<List<ModuleSection>> loadAppDataSources(final List<AppSourceSection> appSources) {
        if (MobiUtil.isEmpty(appSources)) {
            return Observable.empty();
        }

        return Observable.create(new Observable.OnSubscribe<List<ModuleSection>>() {
            @Override
            public void call(final Subscriber<? super List<ModuleSection>> subscriber) {
                mLog.d(TAG, "Loading App Data sources.........");
                mSourceModel = new AppSourceModel(appSources, mContext, new DataSectionListener() {
                    @Override
                    public void onSectionLoaded(ContentDataSource.Type type) {
                        mLog.d(TAG, "Loaded from Data Source of type:" + type);
                    }

                    @Override
                    public void onSectionFailed(ContentDataSource.Type type, Throwable error) {
                        mLog.e(TAG, "Failed to load from Data Source of type:" + type + " with error: " + error);
                    }

                    @Override
                    public void onAllSectionsLoaded(Throwable error) {
                        MobiLog.getLog().d(TAG, "App Data Sources Loaded! SourceModule:" + mSourceModel);
                        // Emits nothing if the subscriber has gone or the source model has been
                        // cleared, so a cancelled load cannot deliver stale sections.
                        if (!subscriber.isUnsubscribed() && mSourceModel != null) {
                            if (error != null) {
                                subscriber.onError(error);
                            } else {
                                List<AppSourceSection> appSources = mSourceModel.getSourceSections();

                                List<ModuleSection> sections = new ArrayList<>(appSources.size());
                                sections.addAll(appSources);
                                subscriber.onNext(sections);
                                subscriber.onCompleted();
                            }
                        }
                    }
                });

                // Runs after mSourceModel is assigned, because the completion callback reads that
                // field.
                mSourceModel.loadData();
            }
        });
    }

    /**
     * A tile is an app source only when it has a non-empty tile_id, a query starting with "app:"
     * and no items. A query of "app:x" with items present still goes to the aggregator path.
     */
    private boolean isAppDataSource(HomeScreenResponse.Tiles tileList) {
        return MobiUtil.isValid(findListId(tileList)) && tileList.tile_query != null
                && tileList.tile_query.startsWith("app:")
                && MobiUtil.isEmpty(tileList.tile_items);
    }

    /**
     * Returns "" rather than null when the attribute is missing, so callers can pass the result
     * straight to validity checks.
     */
    private String findListId(HomeScreenResponse.Tiles tileList) {
        ExtendedMetadata idAttribute = findExtendedMetadata("tile_id", tileList);
        return idAttribute != null ? idAttribute.field_value : "";
    }

    private String findTemplateId(HomeScreenResponse.Tiles tileList) {
        ExtendedMetadata idAttribute = findExtendedMetadata("template", tileList);
        return idAttribute != null ? idAttribute.field_value : "";
    }

    @Override
    public List<AggregatorModuleData> getModules() {
        return mModules;
    }

    /**
     * A subscription unsubscribed through cancelRequests also counts as not pending.
     */
    @Override
    public boolean isPending() {
        //May name wrong, but basically, the subscription is only non-null when we have subscribed and
        // the data is being fetched. The subscription is null when data fetching completes.
        return mModuleSubscription != null && !mModuleSubscription.isUnsubscribed();
    }

    @Override
    public void cancelRequests() {
        // Both are cancelled, because the app source model runs its own requests beside the main
        // subscription. Neither field is cleared here.
        if (mModuleSubscription != null) {
            mModuleSubscription.unsubscribe();
        }

        if (mSourceModel != null) {
            mSourceModel.cancelRequests();
        }
    }

    // First element is the module type, 2nd is the feed type
    private int[] extractTemplates(HomeScreenResponse.Tiles tiles) {
        int moduleType = 3; // Default (in case nothing given by service)

        // Attempt to find the 'template:' attribute and determine the correct type
        for (ExtendedMetadata metadata: tiles.extended_metadata_attributes) {
            if ("template".equals(metadata.field_name)) {
                List<String> uiTemplates = MobiUtil.CSVToList(metadata.field_value);
                moduleType = mModuleMapper.findFirstSupportedModuleTemplateOrDefault(uiTemplates);
                break;
            }
        }
        return new int[] { moduleType, mModuleMapper.mapModuleTypeToItemType(moduleType) };
    }

    private TileConfiguration getTileConfiguration(HomeScreenResponse.Tiles tiles) {
        // All three flags stay false unless the metadata turns them on.
        TileConfiguration tileConfiguration = new TileConfiguration();

        ExtendedMetadata metadata = findExtendedMetadata("template_elements", tiles);
        if (metadata != null) {
            // Element names must match exactly. A value of "title,call_to_action" turns on both
            // the title and see-more flags.
            for (String templateElements : MobiUtil.CSVToList(metadata.field_value)) {
                if (templateElements.equals("title")) {
                    tileConfiguration.titleVisibility = true;
                }
                if (templateElements.equals("call_to_action")) {
                    tileConfiguration.seeMoreVisibility = true;
                }
            }
        }

        ExtendedMetadata autoRotateMetadata = findExtendedMetadata("auto_rotate", tiles);
        // Accepts "true" in any case, so "TRUE" turns on auto-rotate and anything else leaves it
        // off.
        if (autoRotateMetadata != null && "true".equalsIgnoreCase(autoRotateMetadata.field_value)) {
            tileConfiguration.autoRotate = true;
        }

        return tileConfiguration;
    }

    /**
     * Matches names case-insensitively and returns the first match, or null when no attribute has
     * that name.
     */
    private ExtendedMetadata findExtendedMetadata(String attributeName, HomeScreenResponse.Tiles tileList) {
        for (ExtendedMetadata metadata : tileList.extended_metadata_attributes) {
            if (attributeName.toLowerCase().equals(metadata.field_name.toLowerCase())) {
                return metadata;
            }
        }
        return null;
    }

    /**
     * @return an observable of the tile lists to be turned into modules
     */
    protected abstract Observable<HomeScreenResponse.Tiles> getTilesObservable(Context context, AggregatorDataModel model);

    private class TileConfiguration {
        boolean titleVisibility = false;
        boolean seeMoreVisibility = false;
        boolean autoRotate = false;
    }

    /**
     * Its module data stays null until wrapAndEnhanceAggregatorSections sets it, so getModuleData
     * must not be read before then.
     */
    private class AggregatorSection implements ModuleSection<AggregatorModuleData> {
        private int mDisplayPosition;
        private HomeScreenResponse.Tiles mTileList;
        private AggregatorModuleData mAggregatorModuleData;

        AggregatorSection(int displayPos, HomeScreenResponse.Tiles tileList) {
            this.mDisplayPosition = displayPos;
            this.mTileList = tileList;
        }

        public HomeScreenResponse.Tiles getTileList() {
            return mTileList;
        }

        public void setModuleData(AggregatorModuleData aggregatorModuleData) {
            mAggregatorModuleData = aggregatorModuleData;
        }

        @Override
        public AggregatorModuleData getModuleData() {
            return mAggregatorModuleData;
        }

        @Override
        public int getDisplayPosition() {
            return mDisplayPosition;
        }
    }

    private class AppSourceModel extends DataSectionModel {

        /**
         * Sections are added in the order given, which follows their tile order.
         */
        protected AppSourceModel(List<AppSourceSection> sections, Context context, DataSectionListener listener) {
            super(context, listener);

            for (AppSourceSection section : sections) {
                addSection(section);
            }
        }

        /**
         * The cast holds for the sections added by the constructor, which are all
         * AppSourceSection.
         */
        public List<AppSourceSection> getSourceSections() {
            List<AppSourceSection> appSources = new ArrayList<>();
            for (DataSection section : super.getSections()) {
                appSources.add((AppSourceSection) section);
            }
            return appSources;
        }
    }

    private class AppSourceSection extends DataSection implements ModuleSection<AggregatorModuleData> {
        private AggregatorModuleData mAggregatorModuleData;
        private int mPosition;

        /**
         * The request data from the mapper is stored in the inherited mRequestData field for the
         * data source.
         */
        protected AppSourceSection(ContentDataSource dataSource, Object extra, int position, AggregatorModuleData module) {
            super(dataSource);
            this.mRequestData = extra;
            this.mAggregatorModuleData = module;
            this.mPosition = position;
        }

        /**
         * Failures are ignored here. The module keeps its empty content and is dropped by the
         * validity filter in loadData.
         */
        @Override
        protected void onErrorOccurred(Throwable error) {
            //Noop
        }

        @Override
        public Observable<DataSection> getData() {
           // A section whose source requires authentication is disabled before loading when no
           // user is logged in.
           if(mContentSource.requiresAuth() && !Login.isUserLoggedIn(mContext)){
                mLog.d(TAG, "Section disabled, authentication required: " + getModuleData().getSectionId());
               setEnabled(false);
           }

            return super.getData();
        }

        @Override
        protected void onDataReceived() {
            // Copies the received content into the module data, which is what loadData later reads
            // and filters.
            mAggregatorModuleData.setData(mContentData);
        }

        @Override
        public AggregatorModuleData getModuleData() {
            return mAggregatorModuleData;
        }

        @Override
        public int getDisplayPosition() {
            return mPosition;
        }
    }
}
