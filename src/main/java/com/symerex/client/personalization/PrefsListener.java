package com.symerex.client.personalization;

import java.util.List;

/**
 * Callbacks for personalization results that are delivered asynchronously.
 */
public interface PrefsListener
{

    /**
     * Called when recents request is successful.
     *
     * @param list the list the recent items
     */
    void onRecentResponseSuccess(List<RecentsEvent> list);


    /**
     * Called when user search for keywords.
     *
     * @param keywordList list of keywords.
     */
    void onSearchKeywordQuerySuccess(List<String> keywordList);


    /**
     * Called when user clears search keyword history.
     *
     * @param isCleared is keyword is cleared.
     */
    void onSearchKeywordCleared(boolean isCleared);

}
