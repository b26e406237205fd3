/*
 * Holds an update's mode, package type, options, link, checksum and range, together with string
 * constants for its modes and options.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class OTAUpdateResponse  {

    /**
     * Same text as AppCheck.FORCED_UPGRADE, but a separate constant.
     */
    public static final String FORCED_UPGRADE = "forced_upgrade";
    public static final String FIRMWARE = "firmware";
    public static final String WIPE_SYSTEM = "wipe_system";
    public static final String REBOOT = "reboot";
    public static final String WIPE_DATA = "wipe_data";

	public String mode = "";
	public String package_type = "";
    /**
     * Starts empty; each entry is a plain string, not one of the constants above.
     */
    public List<String> options = new ArrayList<String>();
	public String message = "";
	public String url = "";
	public String checksum = "";
	/**
	 * Stored as a raw string; nothing here parses it.
	 */
	public String range = "";


}
