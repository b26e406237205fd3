/*
 * Wraps the returned settings in a list that is created empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ProfileSettingsResponse {

    /**
     * Has the same shape as ProfileSettingsPostData, though neither type converts to the other.
     */
    public List<ProfileSetting> setting_items;

    public ProfileSettingsResponse() {
        setting_items = new ArrayList<ProfileSetting>();
    }

}
