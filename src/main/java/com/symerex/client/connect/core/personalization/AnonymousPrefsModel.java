package com.symerex.client.connect.core.personalization;

import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.personalization.PrefsListenerAdapter;
import com.symerex.client.personalization.RecentsEvent;
import com.symerex.client.personalization.RecentsRequest;
import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.rest.data.RecentsListItem;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Single;

/**
 * Provides an "anonymous" model for use when there is no user logged in; it returns empty or
 * negative results everywhere (as if the user is not logged in)
 */
public class AnonymousPrefsModel implements PrefsDataModel {
    /**
     * @return observable for recents fetching;
     */
    @Override
    public Observable<Boolean> getRecentsObservable() {
        // Null, not an empty observable; callers that subscribe without a null check will throw.
        return null;
    }

    /**
     * @return single for fully synchronizing recents;
     */
    @Override
    public Single<List<RecentsEvent>> synchronizeRecents() {
        // Empty lists everywhere, so callers see no data instead of an error.
        return Single.just(Collections.emptyList());
    }

    /**
     * @param recentsRequest recents request
     * @return single for fetching recents
     */
    @Override
    public Single<List<RecentsEvent>> fetchRecents(RecentsRequest recentsRequest) {
        return Single.just(Collections.emptyList());
    }

    /**
     * @return single for getting local recents
     */
    @Override
    public Single<List<RecentsEvent>> getLocalRecents() {
        return Single.just(Collections.emptyList());
    }

    /**
     * @param eventType event type
     * @param completed true if completion is needed
     * @return single for getting local recents
     */
    @Override
    public Single<List<RecentsEvent>> getLocalRecents(String eventType, boolean completed) {
        return Single.just(Collections.emptyList());
    }

    /**
     * @param recentsRequest recents request
     * @return single for getting local recents
     */
    @Override
    public Single<List<RecentsEvent>> getLocalRecents(RecentsRequest recentsRequest) {
        return Single.just(Collections.emptyList());
    }

    /**
     * @return single for getting recents history
     */
    @Override
    public Single<List<RecentsEvent>> getRecentsHistory(String eventId) {
        return Single.just(Collections.emptyList());
    }

    /**
     * @param recentsListItem item to be added to recents history
     * @return single for adding a recents item
     */
    @Override
    public Single<Boolean> addRecentEvent(RecentsListItem recentsListItem) {
        // False means the change was not made; nothing is stored for an anonymous user.
        return Single.just(false);
    }

    /**
     * Returns the recents event that may exist in the current set of recent events, null if the
     * referenceId doesn't match
     * @param assetRefId asset reference ID
     * @return always null for the anonymous model
     */
    @Override
    public RecentsEvent getRecentsEvent(String assetRefId) {
        // Always null, since there is no set of recents to search.
        return null;
    }

    /**
     * @param assetId asset ID
     * @return single for removing specific recents event
     */
    @Override
    public Single<Boolean> removeRecentsEvent(String assetId) {
        return Single.just(false);
    }

    /**
     * @return observable for favorites fetching
     */
    @Override
    public Observable<Boolean> getFavoritesObservable() {
        // Null, like getRecentsObservable, so callers need a null check.
        return null;
    }

    /**
     * Nothing to destroy for the anonymous model;
     */
    @Override
    public void destroyAllData() {
    }

    /**
     * @param recentRefId recent reference ID
     * @return last played position
     */
    @Override
    public long getLastPlayedPosition(String recentRefId) {
        // Zero means playback starts from the beginning.
        return 0;
    }

    /**
     * @param listener listener
     */
    @Override
    public void getRecentlySearchedKeywords(PrefsListenerAdapter listener) {
        // The listener is called right away on the caller's thread; a null listener throws.
        listener.onSearchKeywordQuerySuccess(Collections.emptyList());
    }

    /**
     * @param keyword keyword
     */
    @Override
    public void addRecentlySearchedKeyword(String keyword) {
    }

    /**
     * @param listener listener
     */
    @Override
    public void clearRecentlySearchedKeyword(PrefsListenerAdapter listener) {
        // Reports false because there was nothing to clear.
        listener.onSearchKeywordCleared(false);
    }

    /**
     * @return single for fully synchronizing favorites list;
     */
    @Override
    public Single<List<FavoriteListItem>> synchronizeFavorites() {
        return Single.just(Collections.emptyList());
    }

    /**
     * @return single for fetching favorites
     */
    @Override
    public Single<List<FavoriteListItem>> getFavorites() {
        return Single.just(Collections.emptyList());
    }

    /**
     * @param assetId asset ID
     * @param streamItemType stream item type
     * @return single for adding a favorites item
     */
    @Override
    public Single<Boolean> addFavorite(String assetId, String streamItemType) {
        return Single.just(false);
    }

    /**
     * @param assetId asset ID
     * @return single for removing specific favorites event
     */
    @Override
    public Single<Boolean> removeFavorite(String assetId) {
        return Single.just(false);
    }

    /**
     * @return true if the asset is in the Favorites list;
     */
    @Override
    public boolean isFavorite(String assetId) {
        return false;
    }

    /**
     * @return always false, there is no session for an anonymous user
     */
    @Override
    public boolean isValidSession() {
        return false;
    }
}
