package com.symerex.client.connect.core.media.maitai.data;

/**
 * Stores data returned in response to Mai Tai calls.
 */
public class MaiTaiResponseData {
    /**
     * Created eagerly so the nested link fields are never null even when the response has no links
     * section.
     */
    public MaiTaiLinks _links = new MaiTaiLinks();
    public String streamId = "";
    public String streamStart = "";
    public String policyCompliant = "";
}
