/*
 * Exception type for the HLS player, passing a numeric error code and message text to
 * AbstractPlayerException and adding one error code constant of its own.
 */
package com.symerex.client.mediaengine.player.hls;

import com.symerex.client.mediaengine.player.AbstractPlayerException;

public class HLSPlayerException extends AbstractPlayerException
{
    public HLSPlayerException(long error, String info)
    {
        super(error, info);
    }

    
    //////////////////
    // Error Codes
    //////////////////
    private static final long serialVersionUID = -7626712218677476061L;
    public static final long javaMethodMissing = 805306369L;

}
