/*
 * Upgrade holder with two version strings and a duration that defaults to zero.
 */
package com.symerex.client.connect.core.log.event.payload;

public class UpgradeInfo {

    public String TargetVersion = "";
    public String SourceVersion = "";
    public long UpgradeDuration = 0;

}
