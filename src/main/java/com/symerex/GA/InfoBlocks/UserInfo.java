/*
 * Stores a profile id and caller-indexed dimensions.
 */
package com.symerex.GA.InfoBlocks;

public final class UserInfo extends InfoBlockBase {

    public final void setProfileId(final String profileID) {
        addDimension(65, profileID);
    }

    /**
     * The index is chosen by the caller, so it can replace any slot, including 65.
     */
    public final void setABDimension(final int dimensionIndex, final String data) {

        addDimension(dimensionIndex, data);
    }
}
