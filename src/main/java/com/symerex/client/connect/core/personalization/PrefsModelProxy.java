package com.symerex.client.connect.core.personalization;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.personalization.PrefsListenerAdapter;
import com.symerex.client.personalization.RecentsEvent;
import com.symerex.client.personalization.RecentsRequest;
import com.symerex.client.personalization.UserPrefsModel;
import com.symerex.client.personalization.db.DataSource;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.rest.data.RecentsListItem;

import java.util.List;

import rx.Observable;
import rx.Single;

/**
 * This model is the user's selector to determine which of the other models will be used.  It either
 * uses UserPrefsModel (if there is a logged in user) or AnonymousPrefsModel (if there isn't)
 */
public class PrefsModelProxy implements PrefsDataModel {
    /**
     * One instance per proxy; isAuthenticatedModel relies on its identity, so it must never be
     * replaced.
     */
    private final AnonymousPrefsModel ANONYMOUS_MODEL = new AnonymousPrefsModel();

    /**
     * Begins anonymous until useAuthenticatedProfile succeeds.
     */
    private PrefsDataModel mModel = ANONYMOUS_MODEL;

    /**
     * Tries to claim the authenticated profile, if the authenticated profile is already the one
     * that has been set this method has no effect
     *
     * @param context context
     * @return true if and only if an authenticated profile is in use afterwards
     */
    public boolean useAuthenticatedProfile(Context context) {
        // Constructed with the context, yet the profile id is read through a static method.
        Authentication authentication = new Authentication(context);

        // Already authenticated means no change, so switching to another profile needs
        // useAnonymousProfile first.
        if (!isAuthenticatedModel() && authentication.hasProfileId()) {
            String profileId = Authentication.getProfileId();
            // hasProfileId can be true while getProfileId still returns null; in that case the
            // model stays anonymous and this method returns false.
            if (profileId != null) {
                PrefsAPI prefService = AppManager.getModels().getSecureRestConnector().getPrefService(context);
                DataSource dataSource = new DataSource(context);

                // mModel is not volatile and is not synchronized, so a switch made on another
                // thread may not be seen right away.
                mModel = new UserPrefsModel(dataSource, profileId, authentication, prefService);
            }
        }

        // Reports the state after the attempt, so it is also true when the call made no change.
        return isAuthenticatedModel();
    }

    /**
     * Reverts to the AnonymousPrefsModel
     */
    public void useAnonymousProfile() {
        // The user model is dropped without calling destroyAllData; call that first if its data
        // should be cleared.
        mModel = ANONYMOUS_MODEL;
    }

    /**
     * @return true if and only if there is an authenticated (that is,
     *         non-Anonymous) profile set
     */
    public boolean isAuthenticatedModel() {
        // This is a reference comparison against the single anonymous instance.
        return ANONYMOUS_MODEL != mModel;
    }

    /**
     * @return observable for recents fetching;
     */
    @Override
    public Observable<Boolean> getRecentsObservable() {
        // Passes on whatever the model returns, including the anonymous model's null.
        return mModel.getRecentsObservable();
    }
    
    /**
     * @return single for fully synchronizing recents;
     */
    @Override
    public Single<List<RecentsEvent>> synchronizeRecents() {
        return mModel.synchronizeRecents();
    }

    /**
     * @param recentsRequest recents request
     * @return single for fetching recents
     */
    @Override
    public Single<List<RecentsEvent>> fetchRecents(RecentsRequest recentsRequest) {
        return mModel.fetchRecents(recentsRequest);
    }

    /**
     * @return single for getting local recents
     */
    @Override
    public Single<List<RecentsEvent>> getLocalRecents() {
        return mModel.getLocalRecents();
    }

    /**
     * @param eventType event type
     * @param completed true if completion is needed
     * @return single for getting local recents
     */
    @Override
    public Single<List<RecentsEvent>> getLocalRecents(String eventType, boolean completed) {
        return mModel.getLocalRecents(eventType, completed);
    }

    /**
     * @param recentsRequest recents request
     * @return single for getting local recents
     */
    @Override
    public Single<List<RecentsEvent>> getLocalRecents(final RecentsRequest recentsRequest) {
        return mModel.getLocalRecents(recentsRequest);
    }

    /**
     * @return single for getting recents history
     */
    @Override
    public Single<List<RecentsEvent>> getRecentsHistory(String eventId) {
        return mModel.getRecentsHistory(eventId);
    }

    /**
     * @param recentsListItem item to be added to recents history
     * @return single for adding a recents item
     */
    @Override
    public Single<Boolean> addRecentEvent(RecentsListItem recentsListItem) {
        return mModel.addRecentEvent(recentsListItem);
    }

    /**
     * @param referenceId reference ID
     * @return  Returns the recents event that may exist in the current set of recent events, null 
     *          if the referenceId doesn't match
     */
    @Override
    public RecentsEvent getRecentsEvent(String referenceId) {
        return mModel.getRecentsEvent(referenceId);
    }

    /**
     * @param assetId asset ID
     * @return single for removing specific recents event
     */
    @Override
    public Single<Boolean> removeRecentsEvent(String assetId) {
        return mModel.removeRecentsEvent(assetId);
    }

    /**
     * @return observable for favorites fetching
     */
    @Override
    public Observable<Boolean> getFavoritesObservable() {
        return mModel.getFavoritesObservable();
    }

    /**
     * Destroys all data held by the current model;
     */
    @Override
    public void destroyAllData() {
        // Clears only the model that is active right now.
        mModel.destroyAllData();
    }

    /**
     * @param recentRefId recent reference ID
     * @return last played position
     */
    @Override
    public long getLastPlayedPosition(String recentRefId) {
        return mModel.getLastPlayedPosition(recentRefId);
    }

    /**
     * @param listener listener
     */
    @Override
    public void getRecentlySearchedKeywords(PrefsListenerAdapter listener) {
        mModel.getRecentlySearchedKeywords(listener);
    }

    /**
     * @param keyword keyword
     */
    @Override
    public void addRecentlySearchedKeyword(String keyword) {
        mModel.addRecentlySearchedKeyword(keyword);
    }

    /**
     * @param listener listener
     */
    @Override
    public void clearRecentlySearchedKeyword(PrefsListenerAdapter listener) {
        mModel.clearRecentlySearchedKeyword(listener);
    }

    /**
     * @return single for fully synchronizing favorites list;
     */
    @Override
    public Single<List<FavoriteListItem>> synchronizeFavorites() {
        return mModel.synchronizeFavorites();
    }

    /**
     * @return single for fetching favorites
     */
    @Override
    public Single<List<FavoriteListItem>> getFavorites() {
        return mModel.getFavorites();
    }

    /**
     * @param assetId asset ID
     * @param streamItemType stream item type
     * @return single for adding a favorites item
     */
    @Override
    public Single<Boolean> addFavorite(String assetId, String streamItemType) {
        return mModel.addFavorite(assetId, streamItemType);
    }

    /**
     * @param assetId asset ID
     * @return single for removing specific favorites event
     */
    @Override
    public Single<Boolean> removeFavorite(String assetId) {
        return mModel.removeFavorite(assetId);
    }

    /**
     * @return true if the asset is in the Favorites list;
     */
    @Override
    public boolean isFavorite(String assetRefId) {
        return mModel.isFavorite(assetRefId);
    }

    /**
     * @return whether the current model has a valid session
     */
    @Override
    public boolean isValidSession() {
        return mModel.isValidSession();
    }
}
