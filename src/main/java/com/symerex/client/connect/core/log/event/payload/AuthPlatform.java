/*
 * Lists the two platforms an authentication can be attributed to.
 */
package com.symerex.client.connect.core.log.event.payload;

public enum AuthPlatform {
    SYMEREX,
    SOCIAL;
}
