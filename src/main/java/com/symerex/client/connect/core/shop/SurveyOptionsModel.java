/*
 * Keeps survey reasons in the order they were added, each with a selected flag that starts as
 * false; callers walk the reasons and read or set the flag by reason text.
 */
package com.symerex.client.connect.core.shop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SurveyOptionsModel {
    LinkedHashMap<String, Boolean> mSurveyOptions = new LinkedHashMap<>();

    SurveyOptionsModel(ArrayList<String> reasons) {
        for (String reason : reasons) {
            mSurveyOptions.put(reason, false);
        }
    }

    public void addSurveyOption(String reason) {
        mSurveyOptions.put(reason, false);
    }

    public Iterator<String> getSurveyReasons() {
        return mSurveyOptions.keySet().iterator();
    }

    public boolean isSurveySelected(String key) {
        // A key that was never added yields null, and unboxing that null throws
        // NullPointerException.
        return mSurveyOptions.get(key);
    }

    public void setSurveySelection(String key, boolean value) {
        mSurveyOptions.put(key, value);
    }

}
