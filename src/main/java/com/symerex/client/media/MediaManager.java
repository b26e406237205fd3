package com.symerex.client.media;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.TimingLogger;

import com.symerex.client.media.StreamManager.StreamSession;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.mediaengine.MediaEngine;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.mediaengine.VideoView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MediaManager is the main interface for playback. It is a singleton class.
 * 
 * There are two steps to playback:
 * 
 * 1) Call init() with initialization parameters. 
 * Initialization parameters consist of the following:
 *    SID - Session id used for authentication
 *    Device type 
 *    Carrier (if DRM is enabled)
 *    Product (if DRM is enabled)
 *    App Version 
 *    Supported media types - list of media types that app can handle (live, recording, vod, etc.)
 *    Core API, profile ID, app ID and media delegate
 *    Context - app context
 *    
 * 2) One or more calls to play() to do the actual playback. 
 * Note: play() must be called from the main thread.
 * 
 */
public class MediaManager {

	/**
	 * Lazy creation without locking; expected to be called from the main thread, as play()
	 * requires.
	 */
	public static MediaManager getInstance() {
		
		if (mInstance == null) {
			mInstance = new MediaManager();
		}
		
		return mInstance;
		
	}
	
	public static String getMediaEngineVersion() {
		return MediaEngine.getVersion();
	}

	public void init(MediaInitParams params) throws MediaException {

		if (params == null) {
			throw new MediaException("MediaInitParams is null");
		}

		if (params.getContext() == null) {
			throw new MediaException("context is null");
		}

		if (params.getSID() == null) {
			throw new MediaException("SID is null");
		}

		if (params.getDeviceType() == null) {
			throw new MediaException("device type is null");
		}

		if (params.getAppVersion() == null) {
			throw new MediaException("app version is null");
		}

		if (params.getSupportedMediaTypes() == null) {
			throw new MediaException("supported media types is null");
		}

		if (params.getCoreAPI() == null) {
			throw new MediaException("core API is null");
		}

		if (params.getProfileID() == null) {
			throw new MediaException("profile ID is null");
		}

		if (params.getAppID() == null) {
			throw new MediaException("app ID is null");
		}

		if (params.isDrmEnabled()) {
			if (params.getLMServer() == null) {
				throw new MediaException("LM server is null");
			}

			if (params.getRMServer() == null) {
				throw new MediaException("RM server is null");
			}
			
			if (params.getCarrier() == null) {
                throw new MediaException("carrier is null");
            }
			
			if (params.getProduct() == null) {
                throw new MediaException("product is null");
            }
		}

		if (params.getDelegate() == null) {
			throw new MediaException("media delegate is null");
		}

		// Clears the earlier state first, so calling init again replaces the URL helpers and
		// resets the play count.
		close();

		mPlayCount = 0;

		// Stored statically on PlaybackInstance; play() reads it back from there.
		PlaybackInstance.setInitParams(params);

		mContext = params.getContext();

		mDashUrlHelper = new DashURLManager();
		mDashUrlHelper.initialize(params);
		mHLSUrlHelper = new HLSURLManager();
		mHLSUrlHelper.initialize(params);

		// Set last, so a failed check above leaves the manager uninitialised after close().
		mInited = true;
	}

	public void close() {
        mInited = false;
        mContext = null;
        mDashUrlHelper = null;
        mHLSUrlHelper = null;
	}

	public boolean isInitialized() {
		return mInited;
	}
	
	public String getInitFailureError() {
		return null;
	}

    public String getURLForParams(PlayerType playerType, PlayableParams playableParams) throws MediaException
    {
        // Any type other than HLS_EXO uses the DASH helper; play() allows only DASH_EXO and
        // HLS_EXO.
        URLManager urlHelper = (playerType == PlayerType.HLS_EXO ? mHLSUrlHelper : mDashUrlHelper);

    	// The count passed here is the one before this play's increment, so the URL is built with
    	// the earlier count.
    	return urlHelper.getUrlForParams(playableParams, mPlayCount);
    }

    /**
     * Perform playback.
     *
     * @param activity Activity hosting the playback.
     * @param playableParams Parameters of the media to play.
     * @param initialVolume Initial playback volume.
     * @param videoView Pointer to Video view object on which video should be played.
     * @param mediaCallbackListener Callbacks will include: position update, metadata, state changed, ad begin, ad end, playback error, etc...
     * @param swVerbose Optional timing logger.
     * @param playerType Player type, DASH_EXO or HLS_EXO.
     * @return A MediaPlaybackInstance that can be used to pause, stop or resume playback of the media stream.
     */
    public PlaybackInstance play(Activity activity, PlayableParams playableParams, float initialVolume, VideoView videoView, IMediaCallback mediaCallbackListener, final TimingLogger swVerbose, PlayerType playerType) throws MediaException {
    	return play(activity,playableParams,initialVolume,videoView,mediaCallbackListener,null, swVerbose,playerType);
    }
    
    public PlaybackInstance play(Activity activity, PlayableParams playableParams, float initialVolume, VideoView videoView, IMediaCallback mediaCallbackListener, StreamSession stream_session,final TimingLogger swVerbose, PlayerType playerType) throws MediaException {

    	if ( !mInited ) throw new MediaException( "media manager has not been initialized" ) ;
        
    	if (playerType != PlayerType.DASH_EXO && playerType != PlayerType.HLS_EXO)
    		throw new MediaException("unsupported media player type = " + playerType);
    	
        
        // Must run on the main looper; other threads get an exception.
        if( Looper.myLooper() != Looper.getMainLooper() ) {
        	throw new MediaException( "play() not called from main thread" );
        }
        
        if ( playableParams == null ) {
            throw new MediaException( "PlayableParams is null" );
        }
        
        if ( playableParams.getMediaType() == null) {
            throw new MediaException( "media type is null" );
        }
        
        // External URLs are exempt because ExternalURLPlayableParams returns null IDs.
        if ( playableParams.getMediaType() != MediaConstants.MEDIA_TYPE.EXTERNAL_URL
                && playableParams.getMediaID() == null) {
            throw new MediaException( "media id is null" );
        }
        
        if ( playableParams.getMediaType() != MediaConstants.MEDIA_TYPE.EXTERNAL_URL
                && playableParams.getSkuID() == null) {
            throw new MediaException( "SKU ID is null" );
        }
        
        mLogger.info("play(), Media Type = {} :  MediaID = {} : SkuID = {}", playableParams.getMediaType(), playableParams.getMediaID(), playableParams.getSkuID());
        
        if (swVerbose != null) {
        	swVerbose.addSplit("(media lib) MediaManager play() invoked");
        }

        MediaInitParams init = PlaybackInstance.getInitParams();
        
        String urlStr = getURLForParams(playerType, playableParams);
        
        if (swVerbose != null) {
	        swVerbose.addSplit("(media lib) Created Playback URL " + urlStr);
        }
        mLogger.info("play(), Playback URL = {}", urlStr);

        // Incremented after the URL is built but before playback starts, so the instance gets the
        // new count.
        ++mPlayCount ;

        mLogger.info("play(), ProfileId = {} : ", init.getProfileID() );
        
        
        MediaPlaybackInstance instance = new MediaPlaybackInstance(videoView, mediaCallbackListener,playerType) ;

        if (swVerbose != null) {
	        swVerbose.addSplit("(media lib) created playback instance");
        }
         
        instance.setInitialVolume(initialVolume);
        instance.initiatePlayback(activity,urlStr, playableParams, mPlayCount, stream_session, swVerbose);
        
        return instance;
    }

    private static MediaManager mInstance = null;
    private Context mContext ;
    
    private final Logger mLogger = LoggerFactory.getLogger(MediaManager.class);
    
    private URLManager mDashUrlHelper ;                 
    private URLManager mHLSUrlHelper ;
    
    private int mPlayCount ;
    
    private boolean mInited = false ;

}
