/*
 * Plain holder for the app fields of an event context; every field starts as an empty string.
 */
package com.symerex.client.connect.core.log.event.context;

public class AppInfo {

    public String AppCarrier = "";
    public String AppID = "";
    public String AppVersion = "";
    public String AppPlatform = "";
    public String AppLocale = "";
    public String AppDataHostName = "";
    public String AppDataOrigin = "";

}
