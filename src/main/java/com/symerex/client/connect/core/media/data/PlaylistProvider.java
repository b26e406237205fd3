/*
 * Builds, through RxJava 1 streams, the PlaybackSessionModel that playback starts from, for either
 * live TV or on-demand video. getPlaybackSessionModel checks the reference id and picks a branch.
 * The live branch pairs channel details with program details, and the on-demand branch pairs the
 * current item with a playlist and, for episodes and segments, with series details. Each fetch
 * first tries a value handed to the nested Builder and falls back to EpgData, a content data
 * source or the on-demand model. The Builder is the only state, and it is read but never changed
 * after build().
 */
package com.symerex.client.connect.core.media.data;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.datasources.LocalNowContentData;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Provides the playback session model and playlist for live and VoD playback
 */
public class PlaylistProvider {

    /**
     * Holds every input the fetches read: the reference id, media type and id mode, plus optional
     * cached channel, program, VOD, series and playlist values that spare network calls.
     */
    private Builder mPlaylistBuilder;

    /**
     * Private, so instances only come from Builder.build(); the builder object itself is kept, not
     * copied, so later setter calls on it would be seen by this provider.
     */
    private PlaylistProvider(Builder builder) {
        this.mPlaylistBuilder = builder;
    }

    /**
     * Get the playback session model based on {@link MediaConstants.MEDIA_TYPE} type
     * @return <code>PlaybackSessionModel</code>
     */
    public Observable<PlaybackSessionModel> getPlaybackSessionModel() {
        // With an empty refId no fetch is attempted at all; the stream only emits a DATA_ERROR.
        if (MobiUtil.isEmpty(mPlaylistBuilder.refId)) {
            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
        }

        // Only LIVE takes the live branch; any other value, including a null media type, falls
        // through to the on-demand branch.
        if (mPlaylistBuilder.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            return getLivePlaybackSessionModel();
        }

        return getVodPlaybackSessionModel();
    }

    /**
     * Prepares and returns the PlaybackSessionModel for @LocalNowContentData for further tune
     * @param contentData, the content data
     * @return PlaybackSessionModel
     */
    public PlaybackSessionModel getLocalNowPlaybackSessionModel(LocalNowContentData contentData){
        // Synchronous and independent of refId: it copies id, experience id, network and session
        // id from the given content and adds the builder's media type.
        LocalNowPlaybackSessionModel playbackSessionModel = new LocalNowPlaybackSessionModel();
        playbackSessionModel.setLocalNowRefId(contentData.getId());
        playbackSessionModel.setMediaType(mPlaylistBuilder.mediaType);
        playbackSessionModel.setExperienceId(contentData.getExperienceId());
        playbackSessionModel.setNetwork(contentData.getNetwork());
        playbackSessionModel.setSessionId(contentData.getSessionId());
        return playbackSessionModel;
    }

    private Observable<PlaybackSessionModel> getLivePlaybackSessionModel() {
        // The three-argument Builder constructor sets isProgramId; with the two-argument one it
        // stays false and refId is treated as a channel id.
        return mPlaylistBuilder.isProgramId ? getLivePlaybackSessionModelByProgramId() : getLivePlaybackSessionModelByChannelId();
    }

    /*
        Fetches the Playback Session Model for Live TV based on channel Id and current playing program
     */
    private Observable<PlaybackSessionModel> getLivePlaybackSessionModelByChannelId() {
        // The result selector of this flatMap pairs each channel emission with each program it
        // produced, so one channel and one program yield one model.
        return getChannelDetailsObservable(mPlaylistBuilder.refId)
                .flatMap(new Func1<ContentData, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(ContentData channelDetailsData) {
                        // Hands the Channel held in the channel content to the program lookup,
                        // which errors when that Channel is null and no airing program is cached.
                        return getProgramDetailsObservable(channelDetailsData.getChannelData());
                    }
                }, new Func2<ContentData, ContentData, PlaybackSessionModel>() {
                    @Override
                    public PlaybackSessionModel call(ContentData channelDetailsData, ContentData programDetailsData) {

                        final PlaybackSessionModel playbackSessionModel = new PlaybackSessionModel();
                        playbackSessionModel.setMediaType(mPlaylistBuilder.mediaType);

                        // Live playlists always hold exactly one entry, the channel, while the
                        // program goes into its own current-program slot.
                        List<ContentData> playlist = new ArrayList<>();
                        playlist.add(channelDetailsData);
                        playbackSessionModel.setPlayList(playlist);
                        playbackSessionModel.setCurrentPlayingProgram(programDetailsData);
                        return playbackSessionModel;
                    }
                });
    }

    /*
        Fetches the Playback Session Model for Live TV based on Program Id and associated channel
     */
    private Observable<PlaybackSessionModel> getLivePlaybackSessionModelByProgramId() {
        // Reverse order of the channel-id path: the program is resolved first, because the channel
        // id comes from its program data.
        return getProgramDetailsObservable(mPlaylistBuilder.refId)
                .flatMap(new Func1<ContentData, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(ContentData programData) {
                        // If the cached current program was returned, its channel_id is used here,
                        // not one derived from refId.
                        return getChannelDetailsObservable(programData.getProgramData().channel_id);
                    }
                }, new Func2<ContentData, ContentData, PlaybackSessionModel>() {
                    @Override
                    public PlaybackSessionModel call(ContentData programData, ContentData channelData) {

                        final PlaybackSessionModel playbackSessionModel = new PlaybackSessionModel();
                        playbackSessionModel.setMediaType(mPlaylistBuilder.mediaType);

                        List<ContentData> playlist = new ArrayList<>();
                        playlist.add(channelData);
                        playbackSessionModel.setPlayList(playlist);
                        playbackSessionModel.setCurrentPlayingProgram(programData);
                        return playbackSessionModel;
                    }
                });
    }

    /*
     * Gets the channel details based on cached Channel info or API Fetch
     */
    private Observable<ContentData> getChannelDetailsObservable(String channelId) {
        // The cached channel is reused only when its id is valid and equals the requested id;
        // otherwise EpgData is asked and the Channel is wrapped by ContentDataFactory.
        if (mPlaylistBuilder.channel != null
                && MobiUtil.isValid(mPlaylistBuilder.channel.getId())
                && mPlaylistBuilder.channel.getId().equals(channelId)) {
            return Observable.just(mPlaylistBuilder.channel);
        }

        return EpgData.getInstance()
                .getChannelDetailsObservable(channelId)
                .flatMap(new Func1<Channel, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(Channel channel) {
                        return Observable.just(ContentDataFactory.fromChannel(channel));
                    }
                });
    }

    /*
     * Gets the program details based on cached current program info or API fetch
     */
    private Observable<ContentData> getProgramDetailsObservable(Channel channelDetails) {
        // The cached program is reused whenever isCurrentProgram says it is airing now; the
        // channel argument is not compared against it.
        if (mPlaylistBuilder.currentProgram != null && isCurrentProgram(mPlaylistBuilder.currentProgram)) {
            return Observable.just(mPlaylistBuilder.currentProgram);
        }

        // Checked after the cache, so a null channel still succeeds when a currently airing
        // program was supplied.
        if (channelDetails == null) {
            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
        }

        return EpgData.getInstance()
                .getLatestProgramObservable(channelDetails)
                .flatMap(new Func1<Program, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(Program program) {
                        return Observable.just(ContentDataFactory.fromProgram(program));
                    }
                });
    }

    /*
     * Gets the program details based on cached current program info or API fetch
     */
    private Observable<ContentData> getProgramDetailsObservable(String programId) {
        // Same cache rule as the channel overload; programId is only checked when the cache is not
        // used.
        if (mPlaylistBuilder.currentProgram != null && isCurrentProgram(mPlaylistBuilder.currentProgram)) {
            return Observable.just(mPlaylistBuilder.currentProgram);
        }

        if (MobiUtil.isEmpty(programId)) {
            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
        }

        // EpgData returns a Single here, so the mapped result is turned into an Observable to
        // match the channel-side chain.
        return EpgData.getInstance()
                .getProgramDetailsSingle(programId)
                .flatMap(new Func1<Program, Single<ContentData>>() {
                    @Override
                    public Single<ContentData> call(Program program) {
                        return Single.just(ContentDataFactory.fromProgram(program));
                    }
                }).toObservable();
    }

    /*
     * Gets the playback session model for VoD Item under the source type based on support for existing play list
     */
    private Observable<PlaybackSessionModel> getVodPlaybackSessionModel() {
        // first() keeps only the first emitted item; in RxJava 1 a source that completes empty
        // makes it fail with NoSuchElementException instead of building a model.
        return getCurrentVodDetailsObservable()
                .first()
                .flatMap(new Func1<ContentData, Observable<List<ContentData>>>() {
                    @Override
                    public Observable<List<ContentData>> call(ContentData vodData) {
                        return getPlayListObservable(vodData);
                    }
                }, new Func2<ContentData, List<ContentData>, PlaybackSessionModel>() {
                    @Override
                    public PlaybackSessionModel call(ContentData vodData, List<ContentData> playlist) {

                        final PlaybackSessionModel playbackSessionModel = new PlaybackSessionModel();
                        playbackSessionModel.setMediaType(mPlaylistBuilder.mediaType);
                        // When MobiUtil.isValid rejects the list a fresh empty list is used, so
                        // the model always has at least the current item.
                        List<ContentData> vodList = MobiUtil.isValid(playlist) ? playlist : new ArrayList<ContentData>();
                        // The current item is put at index 0; getPlayListObservable already
                        // dropped any entry with the same id, so it is not listed twice. Example:
                        // playlist [B, C] for current A becomes [A, B, C].
                        vodList.add(0, vodData);
                        playbackSessionModel.setPlayList(vodList);
                        return playbackSessionModel;
                    }
                }).flatMap(new Func1<PlaybackSessionModel, Observable<PlaybackSessionModel>>() {
                    @Override
                    public Observable<PlaybackSessionModel> call(final PlaybackSessionModel playbackSessionModel) {
                        List<ContentData> playlist = playbackSessionModel.getPlaylist();
                        // After the step above, index 0 is the current item vodData, so its type
                        // decides whether series details are needed.
                        ContentData currentPlayingItem = MobiUtil.hasFirstItem(playlist) ? playlist.get(0) : null;
                        final ContentData.Type contentType = currentPlayingItem != null ? currentPlayingItem.getType() : null;

                        // Only EPISODE and SEGMENT fetch series details; every other type emits
                        // the model unchanged.
                        if (contentType == ContentData.Type.EPISODE || contentType == ContentData.Type.SEGMENT) {
                            return getSeriesDetailsObservable(currentPlayingItem)
                                    .flatMap(new Func1<ContentData, Observable<PlaybackSessionModel>>() {
                                        @Override
                                        public Observable<PlaybackSessionModel> call(ContentData seriesDetails) {
                                            // Mutates the model captured from the outer call
                                            // instead of building a new one, then re-emits it.
                                            playbackSessionModel.setCurrentPlayingSeries(seriesDetails);
                                            return Observable.just(playbackSessionModel);
                                        }
                                    });
                        }

                        return Observable.just(playbackSessionModel);
                    }
                });
    }

    /*
        Fetches the currently played VOD asset details based on cached data and API fetch
     */
    private Observable<ContentData> getCurrentVodDetailsObservable() {
        // The cached VOD is reused only when its valid id equals refId; otherwise the VOD data
        // source is queried by refId.
        if (mPlaylistBuilder.currentVod != null
                && MobiUtil.isValid(mPlaylistBuilder.currentVod.getId())
                && mPlaylistBuilder.currentVod.getId().equals(mPlaylistBuilder.refId)) {
            return Observable.just(mPlaylistBuilder.currentVod);
        }

        return ContentDataSourceFactory.createSource(ContentDataSource.Type.VOD).getData(mPlaylistBuilder.refId);
    }

    /*
        Fetches series details from Vod using Series ID
     */
    private Observable<ContentData> getSeriesDetailsObservable(final ContentData data) {
        // A cached series with a valid id wins without being compared to the item's series id.
        if (mPlaylistBuilder.seriesDetails != null && MobiUtil.isValid(mPlaylistBuilder.seriesDetails.getId())) {
            return Observable.just(mPlaylistBuilder.seriesDetails);
        }

        // A null item gives a DATA_ERROR; otherwise the on-demand model is asked for the series by
        // the item's series id and its first item is converted.
        return data == null ? Observable.<ContentData>error(new SimpleException(ErrorType.DATA_ERROR)) : AppManager.getModels()
                .getOnDemand()
                .getSeries(data.getSeriesId())
                .flatMap(new Func1<OnDemandResponse, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(OnDemandResponse onDemandResponse) {
                        return Observable.just(ContentDataFactory.fromOnDemandItem(onDemandResponse.getItems().get(0)));
                    }
                });
    }

    /*
     * Fetches the observable for play list either from cached or Dynamic playlist request
     */
    private Observable<List<ContentData>> getPlayListObservable(final ContentData vodData) {
        Observable<ContentData> playListObservable;

        // An explicit playlist takes precedence and is emitted item by item; without one a search
        // is built from the current item; with neither there is a DATA_ERROR.
        if (this.mPlaylistBuilder.playList != null) {
            playListObservable = Observable.from(this.mPlaylistBuilder.playList);
        } else if (vodData != null) {
            playListObservable = getPlaylistSearchRequestObservable(vodData);
        } else {
            return Observable.error(new SimpleException(ErrorType.DATA_ERROR));
        }

        // Null entries and the entry with the current item's id are dropped, and toList gathers
        // the rest into one list, an empty list when nothing is left.
        return playListObservable
                .filter(new Func1<ContentData, Boolean>() {
                    @Override
                    public Boolean call(ContentData data) {
                        return data != null && !data.getId().equals(vodData.getId());
                    }
                }).toList();
    }


    /**
     * Get the episodes of a series
     * @param episodeRequest, the search request for series episodes
     * @return <code>Observable<ContentData></code>
     */
    private Observable<ContentData> getSeriesEpisodesPlaylist(SearchRequest episodeRequest) {
        // Flattens each search response into its items, skips null items and converts the rest;
        // search errors are not caught here and reach the session-model stream.
        return AppManager.getModels()
                .getOnDemand()
                .search(episodeRequest)
                .flatMap(new Func1<OnDemandResponse, Observable<BaseOnDemandItem>>() {
                    @Override
                    public Observable<BaseOnDemandItem> call(OnDemandResponse onDemandResponse) {
                        return Observable.from(onDemandResponse.getItems());
                    }
                }).filter(new Func1<BaseOnDemandItem, Boolean>() {
                    @Override
                    public Boolean call(BaseOnDemandItem baseOnDemandItem) {
                        return baseOnDemandItem != null;
                    }
                })
                .map(new Func1<BaseOnDemandItem, ContentData>() {
                    @Override
                    public ContentData call(BaseOnDemandItem baseOnDemandItem) {
                        return ContentDataFactory.fromOnDemandItem(baseOnDemandItem);
                    }
                });
    }

    /**
     * Get the list of related videos, excluding the current one
     * @param playlistRequest, the search request
     * @return <code>Observable<ContentData></code>
     */
    private Observable<ContentData> getRelatedVideoPlaylist(SearchRequest playlistRequest) {
        // Drops the item whose id equals refId and turns any source error into an empty stream, so
        // a failed related search leaves the playlist with only the current item.
        return ContentDataSourceFactory.createSource(ContentDataSource.Type.RELATED_CONTENT).getData(playlistRequest)
                .filter(new Func1<ContentData, Boolean>() {
                    @Override
                    public Boolean call(ContentData contentData) {
                        return !contentData.getId().equals(mPlaylistBuilder.refId);
                    }
                })
                .onErrorResumeNext(Observable.<ContentData>empty());
    }

    // Whether the program is airing at the current time
    private boolean isCurrentProgram(ContentData program) {
        // Both bounds are exclusive. Example: start 1000, end 2800; at now 1500 the program is
        // airing, at now 1000 or 2800 it is not.
        long currentTimeInSeconds = DateTimeHelper.getCurrentTimeSeconds();
        return (program.getProgramData().start_time < currentTimeInSeconds
                && currentTimeInSeconds < program.getProgramData().end_time);
    }

    private Observable<ContentData> getPlaylistSearchRequestObservable(ContentData vodData) {
        Observable<ContentData> searchObservable;
        // Every search built here is limited to on-demand media before type-specific settings are
        // added.
        SearchRequest.Builder searchRequestBuilder = new SearchRequest.Builder();
        searchRequestBuilder.ofType(SearchRequest.MediaType.VOD);

        // The current item's type selects the playlist source: series episodes, related clips, or
        // nothing.
        switch (vodData.getType()) {
            case EPISODE:
            case SEGMENT:
                // Create search request with series id to get episodes
                searchRequestBuilder.applyingFilter("series_id", vodData.getSeriesId())
                        .applyingFilter("em_format_ssi", "episode")
                        .sortBy("original_air_date,season_number,episode_number,start_of_availability", "asc,asc,asc,asc");
                searchObservable = getSeriesEpisodesPlaylist(searchRequestBuilder.build());
                break;
            case CLIP:
            case MUSIC:
                // Asks for clip recommendations related to the current item's id, within range 0
                // to 10.
                searchRequestBuilder.refId(vodData.getId())
                        .ofRecommendationType(SearchRequest.RecommendationType.CLIP)
                        .inRange(0, 10);
                searchObservable = getRelatedVideoPlaylist(searchRequestBuilder.build());
                break;
            default:
                // Any other type yields an empty stream, so the playlist ends up holding only the
                // current item.
                searchObservable = Observable.empty();
        }

        return searchObservable;
    }

    /**
     * Fluent builder: the constructors set the required media type and reference id, and each
     * setter stores one optional cached value and returns the builder for chaining.
     */
    public static class Builder {
        /**
         * Compared against cached VOD ids and related-content ids, and used directly as a channel
         * or program id on the live branch.
         */
        private String refId;
        private ContentData seriesDetails;
        private ContentData currentVod;
        /**
         * Kept as given, not copied; when non-null it replaces the search-built playlist.
         */
        private List<ContentData> playList;
        private MediaConstants.MEDIA_TYPE mediaType;
        private ContentData channel;
        private ContentData currentProgram;
        private boolean isProgramId;

        public Builder(MediaConstants.MEDIA_TYPE mediaType, String refId) {
            this.refId = refId;
            this.mediaType = mediaType;
        }

        /**
         * isProgramId only matters for LIVE: true makes refId a program id, false a channel id.
         */
        public Builder(MediaConstants.MEDIA_TYPE mediaType, String refId, boolean isProgramId) {
            this(mediaType, refId);
            this.isProgramId = isProgramId;
        }

        public Builder currentVod(ContentData currentVod) {
            this.currentVod = currentVod;
            return this;
        }

        public Builder seriesDetails(ContentData seriesDetails) {
            this.seriesDetails = seriesDetails;
            return this;
        }

        public Builder playList(List<ContentData> playList) {
            this.playList = playList;
            return this;
        }

        public Builder channel(ContentData channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Stored as the current program, used only while isCurrentProgram finds it airing.
         */
        public Builder program(ContentData program) {
            this.currentProgram = program;
            return this;
        }

        public PlaylistProvider build() {
            return new PlaylistProvider(this);
        }
    }
}
