package com.symerex.client.personalization;

import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.rest.data.RecentsListItem;

import java.util.List;

import rx.Observable;
import rx.Single;

/**
 * The PrefsDataModel provides access to SDK service clients
 * for manipulation of favorites and recents objects.
 */
public interface PrefsDataModel {
	/**
	 * SUCCESS is a member too, so an ErrorType value alone tells whether a call failed.
	 */
	public enum ErrorType { 
		SUCCESS,
		GENERIC_ERROR, 
		NETWORK_ERROR, 
		SERVER_ERROR 
	}

	public Observable<Boolean> getFavoritesObservable();
	/**
	 * Answers synchronously from local state, unlike the Single-returning calls.
	 */
	public boolean isFavorite(String objectId);
	public Single<List<FavoriteListItem>> getFavorites();

	/**
	 * Synchronizes the favorites.
	 * @return A Single that emits the list of favorite items.
	 */
	Single<List<FavoriteListItem>> synchronizeFavorites();
	/**
	 * The Single emits whether the add succeeded.
	 */
	Single<Boolean> addFavorite(String objectId, String refType);
	Single<Boolean> removeFavorite(String objectId);
	/**
	 * Clears all stored favorites and recents data held by the model.
	 */
	void destroyAllData();

	Observable<Boolean> getRecentsObservable();
	
	/**
	 * @return A Single that emits the current list of recent events.
	 */
	Single<List<RecentsEvent>> getLocalRecents();
	
	/**
	 * Synchronizes the recents.
	 * @return A Single that emits the list of recent events.
	 */
	Single<List<RecentsEvent>> synchronizeRecents();
	RecentsEvent getRecentsEvent(String assetId);
	/**
	 *
	 * @param refType the ref_type (program, channel, series ...) of recents that you want
	 * @param synced whether the recents should be synchronized first
	 * @return A Single that emits a list of all the recents matching the ref_type described by
	 * the refType parameter.
	 */
	Single<List<RecentsEvent>> getLocalRecents(String refType, boolean synced);

	/**
	 *
	 * @param recentsRequest the request object which controls which recents should be returned.
	 * @return A Single that emits a filtered list of all recents matching the parameters of recentsRequest.
	 */
	Single<List<RecentsEvent>> getLocalRecents(RecentsRequest recentsRequest);

	/**
	 *
	 * @param recentsRequest the request object which controls which recents should be returned.
	 * @return A Single that emits a filtered list of all recents matching the parameters of recentsRequest.
	 */
	public Single<List<RecentsEvent>> fetchRecents(RecentsRequest recentsRequest);
	
	/**
	 * Retrieves the recents history.
	 */	
	Single<List<RecentsEvent>> getRecentsHistory(String recentRequest);
	/**
	 * The Single emits whether the event was recorded.
	 */
	public Single<Boolean> addRecentEvent(RecentsListItem recentsListItem);
	Single<Boolean> removeRecentsEvent(String assetId);

	/**
	 * Search Keyword
	 */
	void getRecentlySearchedKeywords(PrefsListenerAdapter prefsListener);

	void addRecentlySearchedKeyword(String keyword);


	public boolean isValidSession();

	/**
	 * @param assetId the asset id of the recent whose last played position is desired.
	 * @return The last played position of this asset id.
	 */
	long getLastPlayedPosition(String assetId);
	
	/**
	 * The result arrives through the listener's onSearchKeywordCleared.
	 */
	void clearRecentlySearchedKeyword(PrefsListenerAdapter prefsListener);



}
