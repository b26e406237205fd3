/*
 * Carries an upgrade verdict, with a message, link and target version, plus the verdict strings to
 * compare it against.
 */
package com.symerex.client.rest.data;

public class AppCheck {

    /**
     * The name and value differ here: compare against this constant rather than a literal such as
     * "no_upgrade".
     */
    public final static String NO_UPGRADE = "allow";
    public final static String OPTIONAL_UPGRADE = "optional_upgrade";
    public final static String FORCED_UPGRADE = "forced_upgrade";
    public String message = "";
    /**
     * Starts empty, which matches none of the three verdict constants until it is filled in.
     */
    public String app_check = "";
    public String url = "";
    public String target_version = "";

}
