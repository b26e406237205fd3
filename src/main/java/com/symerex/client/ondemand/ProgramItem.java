package com.symerex.client.ondemand;

import com.symerex.client.rest.data.ProgramData;

/**
 * Object to wrap ProgramData data returned from the backend.
 */
public class ProgramItem extends BaseOnDemandItem {

    /**
     * Reference to actual data that we got from the backend
     */
    private final ProgramData mOrigData;


    /**
     * Constructor of {@link ProgramItem}.
     *
     * @param origData    what data is related to this item that we got from backend
     * @param contentType type of content
     */
    public ProgramItem(final ProgramData origData, final OnDemand.ContentType contentType) {
        // Programs have no thumbnail, so getThumbnailId always returns null for a ProgramItem.
        super(contentType);
        this.mOrigData = origData;
        // The data must not be null; the name and id are copied once, and later changes to the
        // data are not reflected.
        super.setName(origData.name);
        super.setId(origData.id);
    }

    /**
     * Original data of which data belongs to this object
     *
     * @return original data object
     */
    public ProgramData getData() {
        return mOrigData;
    }


}
