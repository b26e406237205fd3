package com.symerex.client.mediaengine;

import android.content.Context;

import com.symerex.client.mediaengine.player.AbstractAsyncPlayer;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;
import com.symerex.client.mediaengine.player.exo2.EXOPlayer2;
import com.symerex.client.mediaengine.player.hls.HLSPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Entry point for creating players and querying stream types.
 */
public class MediaEngine {
    static {
        // Runs once when the class first loads, before any player is created.
        MobiLogger.readExternalLogConfig();            
        System.out.println("MediaEngine Version: "+MediaEngine.getVersion()); 
    }

    /**
     * Creates instance of a player.
     *
     * @param  ctx   Android context
     * @param  type  Player type
     * @param  obsvr Player observer
     * @param  pOpts Player options
     * @return Created player instance to be used by caller
     */
    public static final PlayerInterface
        createPlayer(   Context ctx, 
                        PlayerType type, 
                        PlayerObserver obsvr,
                        PlayerOptions pOpts)
        throws MediaException {
        // Returns null for any unhandled type, so callers must check the result.
        AbstractAsyncPlayer rv = null;
        switch ( type ) {
            case HLS_EXO: {
                System.out.println("CREAT HLS_EXO PLAYER");
                // pOpts and obsvr are cast without checks; passing other subclasses throws
                // ClassCastException.
                rv = (pOpts != null)
                    ? new HLSPlayer( ctx, (ExoPlayerOptions)pOpts, (ExoPlayerObserver)obsvr)
                    : new HLSPlayer( ctx, (ExoPlayerObserver)obsvr);
            } break;
            case DASH_EXO: {
                if(pOpts == null) {
                System.out.println("CREAT DASH EXOPLAYER2");
                rv = new EXOPlayer2(ctx,(ExoPlayerObserver)obsvr);
                }
                else {
                System.out.println("CREAT DASH EXOPLAYER2 with DRM");
                rv = new EXOPlayer2(ctx,(ExoPlayerOptions)pOpts, (ExoPlayerObserver)obsvr);
                }
            }break;
            default: {
                System.out.println("NO PLAYER CREATED!!!!");
            }
        }
        return rv;
    }

    /**
     * Returns the version of MediaEngine
     * @return the version of MediaEngine
     */
    public static final String getVersion() {
        return Version.MEDIA_ENGINE_VERSION;
    }

    /**
     * Acquires the type of player to be used to play the resource specified.
     * The check for the player is done based on the Content-Type of the resource requested.
     *
     * @param  url  The URL to request the Content-Type from.
     * @param  timeout Optional connect timeout in milliseconds (defaults to 3000)
     * @return The player type that can be used to play the URL
     */
    public static final PlayerType queryPlayerType(final String url, final int ...timeout)
        throws MediaException {
        // Each call makes a new single-thread executor that is never shut down.
        Future<PlayerType> rqst = Executors.newSingleThreadExecutor().submit( new Callable<PlayerType>() {
            @Override
            public final PlayerType call() throws PlayerTypeException {

    try {
                HttpURLConnection cxn = (HttpURLConnection)new URL(url).openConnection();
                // Only the first timeout value is used; without one the connect timeout is 3000
                // ms. Read timeout is left as set by default.
                int               cxnTO = (timeout.length > 0) ? (int)timeout[0] : 3000;

                // HEAD fetches only headers, enough to read Content-Type without the body.
                cxn.setRequestMethod("HEAD");
                cxn.setConnectTimeout( cxnTO );
                // Empty Accept-Encoding asks for an uncompressed response.
                cxn.setRequestProperty("Accept-Encoding", "");

                // Test the return code from the request.
                if ( HttpURLConnection.HTTP_OK != cxn.getResponseCode() ) {
                    // Non-200 status is an error here, whereas queryDRMType treats it as
                    // UNENCRYPTED.
                    throw new PlayerTypeException(
                            MediaException.invalidResponseCodeError,
                            "HTTP error code (" + cxn.getResponseCode() + ")"
                            );
                }

                // Test the Content-Type of the resource pointed to by the URL.
                final String contentType = cxn.getContentType();
                // Content-Type must match exactly; a value with parameters such as a charset does
                // not match and gives UNKNOWN.
                if ( "application/vnd.apple.mpegurl".equalsIgnoreCase( contentType ) ) {
                    cxn.disconnect();
                    return PlayerType.HLS_EXO;
                } else if ("application/dash+xml".equalsIgnoreCase( contentType )) {
                    cxn.disconnect();
                    return PlayerType.DASH_EXO;
                }

            } catch (MalformedURLException e) {
                // This can happen due to an invalid URL passed to the method
                throw new PlayerTypeException(
                        MediaException.invalidArguments,
                        e.getMessage());
            } catch (UnknownHostException e) {
                // Thrown when host cannot be resolved by the DNS server
                throw new PlayerTypeException(
                        MediaException.invalidArguments,
                        e.getMessage());
            } catch (ProtocolException e) {
                // Invalid request method for the connection
                e.printStackTrace();
            } catch (IOException e) {
                // Error occurred with the connection (cannot establish connection, or other)
                // Timeout is included in this exception type
                e.printStackTrace();
            }

                // An unknown player type
                return PlayerType.UNKNOWN;
            }
        } );

        // Return the results of the task
        try {

            // Blocks the calling thread until the request ends.
            return rqst.get();
        } catch (ExecutionException e) {

            // Only PlayerTypeException reaches the caller; other failures become UNKNOWN.
            if (e.getCause() instanceof PlayerTypeException)
                throw (PlayerTypeException)e.getCause();
            else
                e.printStackTrace();
        } catch (InterruptedException e) {
	    e.printStackTrace();
	}
        return PlayerType.UNKNOWN;
    }

    /**
     * Acquires the DRM type of the resource specified.
     * For DASH manifests the check is done based on the ContentProtection scheme of the manifest.
     *
     * @param  url  The URL of the resource to check.
     * @param  timeout Optional connect timeout in milliseconds (defaults to 3000)
     * @return The DRM type of the resource
     */
    public static final DRMType queryDRMType(final String url, final int ...timeout)
        throws MediaException {
        Future<DRMType> rqst = Executors.newSingleThreadExecutor().submit( new Callable<DRMType>() {
            @Override
            public final DRMType call() throws PlayerTypeException {
                
                try {
                    HttpURLConnection cxn = (HttpURLConnection)new URL(url).openConnection();
                    int               cxnTO = (timeout.length > 0) ? (int)timeout[0] : 3000;
                    
                    // GET, because the manifest body is parsed for ContentProtection.
                    cxn.setRequestMethod("GET");
                    cxn.setConnectTimeout( cxnTO );
                    cxn.setRequestProperty("Accept-Encoding", "");
                    
                    // Test the return code from the request.
                    if ( HttpURLConnection.HTTP_OK != cxn.getResponseCode() ) {
                        // A failed request is reported as unencrypted, not as an error.
                        return DRMType.UNENCRYPTED;
                    }
                    
                    // Test the Content-Type of the resource pointed to by the URL.
                    final String contentType = cxn.getContentType();
                    DRMType type = DRMType.UNENCRYPTED;
                    if ( "application/vnd.apple.mpegurl".equalsIgnoreCase( contentType ) ) {
                        cxn.disconnect();
                        return type;
                    }
                    else if ("application/dash+xml".equalsIgnoreCase( contentType )) {
                        
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(cxn.getInputStream()));
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            factory.setNamespaceAware(true);
                            XmlPullParser xpp = factory.newPullParser();
                            
                            xpp.setInput(reader);
                            
                            int eventType = xpp.getEventType();
                            // Stops at the first recognized DRM scheme or at an unrecognized one,
                            // since either leaves UNENCRYPTED.
                            while (eventType != XmlPullParser.END_DOCUMENT && type == DRMType.UNENCRYPTED) {

                                if(eventType == XmlPullParser.START_TAG) {
                                    if("ContentProtection".equalsIgnoreCase(xpp.getName())) {
                                        int attributeCount = xpp.getAttributeCount();

                                        for(int i = 0; i<attributeCount; i++) {
                                            if("schemeIdUri".equalsIgnoreCase(xpp.getAttributeName(i))) {

                                                // Scheme ids compared case-insensitively.
                                                if("urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed".equalsIgnoreCase(xpp.getAttributeValue(i))) {
                                                    type = DRMType.MOBI;
                                                    break;
                                                }
                                                else if ("urn:uuid:6a99532d-869f-5922-9a91-113ab7b1e2f3".equalsIgnoreCase(xpp.getAttributeValue(i))) {
                                                    type = DRMType.WIDEVINE;
                                                    break;
                                                }
                                                else if ("urn:mpeg:dash:mp4protection:2011".equalsIgnoreCase(xpp.getAttributeValue(i)))
                                                    break;
                                                else{
                                                    // Any other scheme marks the type UNKNOWN, which
                                                    // also ends the scan.
                                                    type = DRMType.UNKNOWN;
                                                }
                                            }//end if
                                        }//end for

                                    }
                                }
                                eventType = xpp.next();
                            }


                        }

                        catch (XmlPullParserException ex) {
                            // A parse error keeps whatever type was found before it.
                            ex.printStackTrace();
                        }

                        cxn.disconnect();
                        return type;
                    }

                } catch (MalformedURLException e) {
                    // This can happen due to an invalid URL passed to the method
                    throw new PlayerTypeException(
                            MediaException.invalidArguments,
                            e.getMessage());
                } catch (UnknownHostException e) {
                    // Thrown when host cannot be resolved by the DNS server
                    throw new PlayerTypeException(
                            MediaException.invalidArguments,
                            e.getMessage());
                } catch (ProtocolException e) {
                    // Invalid request method for the connection
                    e.printStackTrace();
                } catch (IOException e) {
                    // Error occurred with the connection (cannot establish connection, or other)
                    // Timeout is included in this exception type
                    e.printStackTrace();
                }

                // No DRM detected
                return DRMType.UNENCRYPTED;
            }
        } );

        // Return the results of the task
        try {

            return rqst.get();
        } catch (ExecutionException e) {

            // Only PlayerTypeException propagates; other failures give UNENCRYPTED.
            if (e.getCause() instanceof PlayerTypeException)
                throw (PlayerTypeException)e.getCause();
            else
                e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return DRMType.UNENCRYPTED;
    }
}
