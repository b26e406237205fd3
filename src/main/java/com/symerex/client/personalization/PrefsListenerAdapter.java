package com.symerex.client.personalization;

import java.util.List;

/**
 * The class PrefsListenerAdapter is an adapter class for receiving PrefsListener. This class
 * exists as convenience for creating listener objects.
 *
 */
public class PrefsListenerAdapter implements PrefsListener
{
    /**
     * Left empty so subclasses override only the callbacks they need.
     */
    @Override
    public void onRecentResponseSuccess(List<RecentsEvent> list)
    {
    }

    @Override
    public void onSearchKeywordQuerySuccess(List<String> keywordList)
    {
        // Only prints a notice; subclasses must override to receive the keywords.
        System.out.println("NOT Implemented");
    }


    @Override
    public void onSearchKeywordCleared(boolean isCleared)
    {
        // Only prints a notice; override to learn whether clearing worked.
        System.out.println("NOT Implemented");
    }
}
