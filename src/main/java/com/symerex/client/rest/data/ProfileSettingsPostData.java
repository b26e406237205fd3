/*
 * Wraps the settings to send in a list that is created empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ProfileSettingsPostData {

    /**
     * There is no add method, so callers add to this list directly and nulls are not filtered.
     */
    public List<ProfileSetting> setting_items;


    public ProfileSettingsPostData() {
        setting_items = new ArrayList<ProfileSetting>();
    }

}
