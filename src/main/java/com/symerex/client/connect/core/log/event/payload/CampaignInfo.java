/*
 * Plain campaign attribution holder; every field starts empty and nothing here fills it.
 */
package com.symerex.client.connect.core.log.event.payload;

public class CampaignInfo {

    public String CampaignId = "";
    public String Name = "";
    public String Source = "";
    public String Medium = "";
    public String Term = "";
    public String CampaignKeyword = "";
    public String Content = "";

}
