/*
 * Packs a stream-session result into an Android Bundle for a callback. The three-argument form
 * stores the error code, message and authorization flag, and the four-argument form reuses it,
 * then adds an external URL.
 */
package com.symerex.client.media.mediaUtils;

import android.os.Bundle;

public class MobiMediaUtil
{
    static public Bundle streamSessionCallbackObj(boolean authorized,
                                                  String errorMessage, long errorCode)
    {
        Bundle callBackBundle = new Bundle();
        
        callBackBundle.putLong(  "Error Code",    errorCode);
        callBackBundle.putString("Error Message", errorMessage);
        callBackBundle.putBoolean("Authorized",   authorized);
        
        return callBackBundle;
    }
    
    static public Bundle streamSessionCallbackObj(boolean          authorized         ,
                                                  String           externalUrl        ,
                                                  String           errorMessage       ,
                                                  long             errorCode    ) 
    {
        // Delegating keeps the key strings "Error Code", "Error Message" and "Authorized"
        // identical in both overloads, so readers of either Bundle use the same keys.
        Bundle callBackBundle = streamSessionCallbackObj( authorized, errorMessage, errorCode);
        
        callBackBundle.putString("ExternalUrl",    externalUrl  );
        
        return callBackBundle;
    }

}
