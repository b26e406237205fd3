/*
 * Media exception wrapping the cause of a failed license request from the DASH key request path.
 */
package com.symerex.client.mediaengine.player.exo2;

import com.symerex.client.mediaengine.MediaException;

public class GetLicenseException extends MediaException {
    public GetLicenseException(Throwable cause, String reason) {
        super(cause, reason);
    }
}
