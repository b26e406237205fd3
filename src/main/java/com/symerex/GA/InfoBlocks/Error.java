/*
 * Records a client error message as custom dimension 72.
 */
package com.symerex.GA.InfoBlocks;

public final class Error extends InfoBlockBase {

    public Error(final String clientSystemErrorMsg) {
        addDimension(72, clientSystemErrorMsg);
    }
}
