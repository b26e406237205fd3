package com.symerex.client.connect.core.flow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.util.LocalNowUtil;
import com.symerex.client.guide.Channel;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.util.MobiUtil;

import java.util.Map;

/**
 * PathHelper
 * 
 * Defines path definitions used to navigate through the application.
 * 
 */
public class PathHelper {

  private static Context mContext;
  /**
   * Global state shared by all path builders; it stays set until changed, so every path built
   * after a deep link is flagged true until it is reset.
   */
  private static boolean mIsDeepLink = false;

  private PathHelper() {
  }

  /**
   * Encodes a Url parameter.
   * 
   * @param value the value to encode
   * @return the encoded value
   */
  private static String encode(String value) {
    
    // A null value encodes to an empty string, so a missing id yields a path segment or query
    // value that is empty rather than the text "null".
    if (value == null) {
      return "";
    }

    String encodedValue = null;
    try {
      // If the encoder throws an AssertionError, null is returned and StringBuilder appends the
      // text "null" into the path.
      encodedValue = Uri.encode(value);
    } catch (java.lang.AssertionError e) {
      e.printStackTrace();
    }
    return encodedValue;
  }

  /**
   * Set if this is deep link or not.
   *
   * @param isDeepLink whether this is a deep link
   */
  public static void setIsDeepLink(boolean isDeepLink) {
    mIsDeepLink = isDeepLink;
  }

  /**
   * Is deep link boolean.
   *
   * @return the boolean
   */
  public static boolean isDeepLink() {
    return mIsDeepLink;
  }

  /**
   * Gets the scheme when building Uri.
   * 
   * @return the scheme
   */
  public static String getScheme() {
    // Every path builder relies on init having been called first; with no context set this
    // dereferences null.
    return mContext.getResources().getString(R.string.scheme) + "://" + 
           mContext.getResources().getString(R.string.app_host);
  }

  /**
   * get the launched Deep link client request suffix.
   *
   * @return the deep link suffix
   */
  private static String getDeepLinkSuffix() {
    // Every built path ends with this pair, for example "isDeepLink=false", so the flag value is
    // captured at build time, not at navigation time.
    return PathQueryConstants.DEEPLINK_QUERY_KEY + "=" + mIsDeepLink;
  }

  /**
   * Inits the context with the context its provided.
   * 
   * @param context
   */
  public static void init(Context context) {
    // The context is held statically for the process lifetime; passing an application context
    // avoids keeping an activity alive.
    mContext = context;
  }
  
  private static boolean isTV() {
    return AppManager.isTVDevice();
  }

  /**
   * Gets the Path definition for the home page
   * 
   * @return Home page path
   */
  public static String getHome() {
    // TV devices get a separate home page path; the same split applies to every builder that calls
    // isTV.
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_home : R.string.path_home))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the featured page
   * 
   * @return Featured page path
   */
  public static String getFeatured() {
    return getScheme() + mContext.getString(R.string.path_featured) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the live guide page
   * 
   * @return Live guide page path
   */
  public static String getLiveGuide() {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_browse_live : R.string.path_live))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the show guide page
   * 
   * @return Show page path
   */
  public static String getShowsGuide() {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_browse_shows : R.string.path_shows))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the movies page
   * 
   * @return Movie page path
   */
  public static String getMoviesGuide() {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_browse_movies : R.string.path_movies))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the clips page
   * 
   * @return Clips page path
   */
  public static String getClipsGuide() {
    return new StringBuilder(getScheme())
      .append(mContext.getString(isTV() ? R.string.path_tv_browse_clips : R.string.path_clips))
      .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the music page
   * 
   * @return Music page path
   */
  public static String getMusicGuide() {
    return new StringBuilder(getScheme())
    .append(mContext.getString(isTV() ? R.string.path_tv_browse_music : R.string.path_music))
    .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the featured music page
   * 
   * @return Music page path
   */
  public static String getFeaturedMusicGuide() {
    return new StringBuilder(getScheme())
    .append(mContext.getString(isTV() ? R.string.path_tv_browse_music : 
      R.string.path_featured_music))
    .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the network page
   * 
   * @return Network page path
   */
  public static String getNetworkGuide() {
    return getScheme() + mContext.getString(R.string.path_networks) 
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the allvideos page
   * 
   * @return All videos page path
   */
  public static String getAllVideosGuide() {
    return getScheme() + mContext.getString(R.string.path_all_videos) 
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Services page
   * 
   * @return Services page path
   */
  public static String getServicesGuide() {
    return getScheme() + mContext.getString(R.string.path_services) 
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Games page
   * 
   * @return Games page path
   */
  public static String getGamesGuide() {
    return getScheme() + mContext.getString(R.string.path_games) 
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Apps page
   * 
   * @return Apps page path
   */
  public static String getAppsGuide() {
    return getScheme() + mContext.getString(R.string.path_apps) 
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the ChannelB page
   * 
   * @return ChannelB page path
   */
  public static String getChannelBGuide() {
    return getScheme() + mContext.getString(R.string.path_channelB) 
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Featured Spanish page
   * 
   * @return Featured Spanish page path
   */
  public static String getFeaturedSpanishGuide() {
    return getScheme() + mContext.getString(R.string.path_featured_spanish)
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the watchlist page
   * 
   * @return Watchlist page path
   */
  public static String getWatchlist() {
    return getScheme() + mContext.getString(R.string.path_watchlist) + "?" 
    + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the OTTApps page
   * 
   * @return OTT Apps page path
   */
  public static String getOTTApps() {
    // Builds the same path as getAppsGuide.
    return getScheme() + mContext.getString(R.string.path_apps) 
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the shop page
   * 
   * @return shop page path
   */
  public static String getShop() {
    return getScheme() + mContext.getString(R.string.path_shop) + "?" 
    + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the unsubscribe page
   * 
   * @return unsubscribe page path
   */
  public static String getUnsubscribe() {
    return getScheme() + mContext.getString(R.string.path_unsubscribe) + "?" 
        + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the web page
   * 
   * @return web page path
   */
  public static String getWeb() {
    return getScheme() + mContext.getString(R.string.path_web) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the startup web page
   * 
   * @return web page path
   */
  public static String getStartupWeb() {
    return getScheme() + mContext.getString(R.string.path_startup_web) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the news page
   * 
   * @return News page path
   */
  public static String getNews() {
    return getScheme() + mContext.getString(R.string.path_news) + "?"
        + getDeepLinkSuffix();
  }
  
  /**
   * Gets the Path definition for the Free page
   * 
   * @return Free page path
   */
  public static String getFree() {
    return getScheme() + mContext.getString(R.string.path_free) + "?"
        + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Sports page
   * 
   * @return Sports page path
   */
  public static String getSports() {
    return getScheme() + mContext.getString(R.string.path_sports) + "?"
        + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Kids page
   * 
   * @return Kids page path
   */
  public static String getKids() {
    return getScheme() + mContext.getString(R.string.path_kids) + "?"
        + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the My Media page
   * 
   * @return My Media page path
   */
  public static String getMyMedia() {
    return getScheme() + mContext.getString(R.string.path_my_media) + "?"
           + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the My Media ->Favorites page
   * 
   * @return Favorites page path
   */
  public static String getFavorites() {
    return getScheme() + mContext.getString(R.string.path_favorites) + "?"
           + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the My Media ->History page
   * 
   * @return History page path
   */
  public static String getHistory() {
    return getScheme() + mContext.getString(R.string.path_history) + "?"
           + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the My Media ->VodDownloads page
   * 
   * @return VodDownloads page path
   */
  public static String getVodDownloads() {
    return getScheme() + mContext.getString(R.string.path_vod_download) + "?"
           + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the My Media ->MovieRentals page
   * 
   * @return MovieRentals page path
   */
  public static String getMovieRentals() {
    return getScheme() + mContext.getString(R.string.path_movie_rentals) + "?"
           + getDeepLinkSuffix();
  }
  /*
  Gets the Path definition for the My Media ->LiveTV recordings page
  @return LiveTV recordings page path
  */
  public static String getLiveTVrecordings() {
    return getScheme() + mContext.getString(R.string.path_liveTV_recordings) + "?"
            + getDeepLinkSuffix();
  }


  /**
   * Gets the Path definition for the My Media ->Photos page
   * 
   * @return Photos page path
   */
  public static String getPhotos() {
    return getScheme() + mContext.getString(R.string.path_photos) + "?"
           + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the My Media ->Videos page
   * 
   * @return Videos page path
   */
  public static String getVideos() {
    return getScheme() + mContext.getString(R.string.path_videos) + "?"
           + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the TV playback page
   * 
   * @param mediaType of the currently playing media
   * @param mediaClass of the currently playing media
   * @param mediaId of the currently playing media
   * 
   * @return The full component path for the corresponding MediaType
   */
  public static String getTVPlayback(MediaConstants.MEDIA_TYPE mediaType, String mediaClass,
      String mediaId) {
    return getTVPlayback(mediaType, mediaClass, mediaId, 0);
  }

  /**
   * Gets the Path definition for the TV playback page
   * 
   * @param mediaType of the currently playing media
   * @param mediaClass of the currently playing media
   * @param mediaId of the currently playing media
   * @param seekPosition the seek position to use for the video playback
   * 
   * @return The full component path for the corresponding MediaType
   */
  public static String getTVPlayback(MediaConstants.MEDIA_TYPE mediaType, String mediaClass,
      String mediaId, long seekPosition) {

    StringBuilder tvPlaybackPath = new StringBuilder();
    // VEVO content gets its own playback path; any other media class, including null, uses the
    // generic one.
    tvPlaybackPath.append(getScheme())
        .append(mContext.getString(MediaConstants.MEDIA_CLASS.VEVO.toString().equals(mediaClass) 
                    ? R.string.path_tv_playback_vevo : R.string.path_tv_playback));
    // mediaType must not be null or this throws before any path is returned.
    tvPlaybackPath.append("?").append(PathQueryConstants.MEDIA_TYPE).append("=").append(
        encode(mediaType.toString()));
    tvPlaybackPath.append("&").append(PathQueryConstants.ID).append("=").append(encode(mediaId));
    // Example: a seekPosition of 1500 adds "seekPosition=1500"; the one-argument overload passes
    // 0.
    tvPlaybackPath.append("&").append(PathQueryConstants.SEEK_POSITION).append("=").append(
        encode(Long.toString(seekPosition)));
    // The deep link pair comes last, after an ampersand, because the query string was already
    // opened above.
    tvPlaybackPath.append("&").append(getDeepLinkSuffix());

    return tvPlaybackPath.toString();
  }

  /**
   * Gets the Path definition for the LocalNow playback page
   * 
   * @param localnowId of the LocalNow content
   * 
   * @return The full component path for the LocalNow Playback Page
   */
  public static String getLocalNowPlayback(String localnowId) {
    return getScheme() 
        + mContext.getString(R.string.path_localnow_playback)
        + "/" + encode(localnowId)
        + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the channel detail page.
   * 
   * For regular channels, gets the Path definition for the channel detail page.
   * For LocalNow channels, gets the Path definition for the LocalNow playback page
   * 
   * @param id of the channel
   * @return the channel detail path
   */
  public static String getChannelDetails(String id) {
    // An invalid id returns an empty path rather than one with an empty segment.
    if (!MobiUtil.isValid(id)) {
      return "";
    }

    Channel ch = EpgData.getInstance().getChannelByID(id);      
    // A channel missing from the guide data still gets a regular detail path, so it can never be
    // routed to LocalNow playback.
    return ch != null ? getChannelDetails(ch) : getChannelDetailsPath(id);
  }

  /**
   * Gets the Path definition for the channel detail page.
   * 
   * For regular channels, gets the Path definition for the channel detail page.
   * For LocalNow channels, gets the Path definition for the LocalNow playback page
   * 
   * @param ch the channel
   * @return the channel detail path
   */
  public static String getChannelDetails(Channel ch) {
    // LocalNow channels navigate by media id, not channel id, straight to playback instead of a
    // detail page.
    return LocalNowUtil.isLocalNowChannel(ch)
        ? getLocalNowPlayback(ch.getMediaId()) : getChannelDetailsPath(ch.getId());
  }
  
  /**
   * Private method to convert id to channel detail path.
   * 
   * @param id of the channel
   * 
   * @return the channel detail path
   */
  private static String getChannelDetailsPath(String id) {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_details_channel : 
          R.string.path_details_channel))
        .append("/").append(encode(id))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the program detail page.
   * 
   * @param id of the program
   * @param chid of the channel
   * 
   * @return the program detail path
   */
  public static String getProgramDetails(String id, String chid) {
    // With no valid channel id the LocalNow check is skipped and the program detail page is always
    // used.
    if (MobiUtil.isValid(chid)) {
      Channel ch = EpgData.getInstance().getChannelByID(chid);
      // The channel may be null here when the id is not in the guide data; which path is then
      // taken depends on isLocalNowChannel's handling of null.
      if (LocalNowUtil.isLocalNowChannel(ch)) {
        return getLocalNowPlayback(ch.getMediaId());
      }
    }

    return getProgramDetailsPath(id);
  }
  
  /**
   * Private method to convert id to program detail path.
   * 
   * @param id of the program
   * 
   * @return the program detail path
   */
  private static String getProgramDetailsPath(String id) {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_details_program : 
          R.string.path_details_program))
        .append("/").append(encode(id))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * 
   * Gets the Path definition for the network detail page.
   * 
   * @param name of the network
   * @return the network detail path
   */
  public static String getNetworkDetails(String name) {
    StringBuilder networkPath = new StringBuilder();
    networkPath.append(getScheme())
    .append(mContext.getString(R.string.path_details_network))
    .append("/").append(encode(name));
    networkPath.append("?").append(getDeepLinkSuffix());
    return networkPath.toString();
  }

  /**
   * Gets the Path definition for the child network detail page.
   * 
   * @param cat the media type
   * @param name of the network
   * @return the network detail path
   */
  public static String getNetworkDetailsChild(String cat, String name) {
    StringBuilder networkPath = new StringBuilder();
    networkPath.append(getScheme())
    .append(mContext.getString(R.string.path_details_child))
    .append("?").append(PathQueryConstants.MEDIA_TYPE)
    .append("=").append(encode(cat))
    .append("&").append(PathQueryConstants.ID)
    .append("=").append(encode(name));
    networkPath.append("&").append(getDeepLinkSuffix());
    return networkPath.toString();
  }

  /**
   * Gets the Path definition for the shop child detail page.
   * 
   * @param offerValues query parameters to append to the path
   * @return the child detail path
   */
  public static String getOfferDetailsChild(Map<String, String> offerValues) {
    StringBuilder networkPath = new StringBuilder();
    networkPath.append(getScheme())
    .append(mContext.getString(R.string.path_details_child));
    // A null or empty map still yields a valid query that holds only the deep link pair.
    if (offerValues != null && offerValues.size() > 0) {
      StringBuilder offerBuilder = new StringBuilder();
      for (String key : offerValues.keySet()) {
        String value = offerValues.get(key);
        // The first entry opens the query with '?' and later ones use '&'. Example: {a=1, b=2}
        // gives "?a=1&b=2&isDeepLink=false", with entry order set by the map.
        offerBuilder.append(offerBuilder.length() == 0 ? '?' : '&');
        // Only values are encoded; keys are appended raw, so keys must already be URL-safe.
        offerBuilder.append(key).append('=').append(encode(value));
      }
      networkPath.append(offerBuilder.toString());
      networkPath.append("&").append(getDeepLinkSuffix());
    } else {
      networkPath.append("?").append(getDeepLinkSuffix());
    }
    return networkPath.toString();
  }
  
  /**
   * Gets the Path definition for the series detail page.
   * 
   * @param id of the series
   * @return the series detail path
   */
  public static String getSeriesDetails(String id) {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_details_series : 
          R.string.path_details_series))
        .append("/").append(encode(id))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the vod detail page.
   * 
   * @param id of the vod
   * @return the vod detail path
   */
  public static String getVodDetails(String id) {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_details_vod : 
          R.string.path_details_vod))
        .append("/").append(encode(id))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the music detail page.
   * 
   * @param id of the music
   * @return the music detail path
   */
  public static String getMusicDetails(String id) {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_details_music : 
          R.string.path_details_music))
        .append("/").append(encode(id))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the clip detail page.
   * 
   * @param id of the clip
   * @return the clip detail path
   */
  public static String getClipDetails(String id) {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_details_clip : 
          R.string.path_details_clip))
        .append("/").append(encode(id))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the movie detail page.
   * 
   * @param id of the movie
   * @return the movie detail path
   */
  public static String getMovieDetails(String id) {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_details_movie : 
          R.string.path_details_movie))
        .append("/").append(encode(id))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the offer detail page.
   * 
   * @param id of the offer
   * @return the offer detail path
   */
  public static String getOfferDetails(String id) {
    return getScheme() + mContext.getString(R.string.path_shop_offer) + "/" 
    + encode(id) + "?"
        + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the service detail page.
   * 
   * @param id of the service
   * @return the service detail path
   */
  public static String getServiceDetails(String id) {
    return getScheme() + mContext.getString(R.string.path_shop_service) + "/" 
        + encode(id) + "?"
        + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the screenshots page.
   * 
   * @param type the selected screenshot position
   * @return the screen shots path
   */
  public static String getScreenshots(int type) {
    // The numeric position becomes the last path segment; for example, 2 gives
    // ".../2?isDeepLink=false".
    return getScheme() + mContext.getString(R.string.path_shop_screenshots) + "/"
        + type + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the settings page
   * 
   * @return settings page path
   */
  public static String getSettings() {
    return getScheme() + mContext.getString(R.string.path_settings) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Terms & Conditions activity.
   * 
   * @return Terms & Conditions path
   */
  public static String getTerms() {
    return getScheme() + mContext.getString(R.string.path_terms) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Easter Egg activity.
   * 
   * @return Easter Egg path
   */
  public static String getEasterEgg() {
    return getScheme() + mContext.getString(R.string.path_easteregg) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Splash activity.
   *
   * @return Splash path
   */
  public static String getSplash() {
    return getScheme() + mContext.getString(R.string.path_splash) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Login activity.
   *
   * @return Login path
   */
  public static String getLogin() {
    return getScheme() + mContext.getString(R.string.path_login) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Upgrade activity.
   *
   * @return Upgrade path
   */
  public static String getUpgrade() {
    return getScheme() + mContext.getString(R.string.path_upgrade) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the Eula activity.
   *
   * @return Eula path
   */
  public static String getEula() {
    return getScheme() + mContext.getString(R.string.path_eula) + "?" + getDeepLinkSuffix();
  }

  /**
   * Gets the Path definition for the search activity.
   * 
   * @return Search path
   */
  public static String getSearch() {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tvsearch : 
          R.string.path_search_activity))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the full guide activity.
   * 
   * @return Full Guide path
   */
  public static String getFullGuide() {
    return new StringBuilder(getScheme())
        .append(mContext.getString(isTV() ? R.string.path_tv_epg : 
            R.string.path_full_guide_activity))
        .append("?").append(getDeepLinkSuffix()).toString();
  }

  /**
   * Gets the Path definition for the play live program activity, including an id.
   * 
   * @param id of the program
   * 
   * @return the play live program path
   */
  public static String getPlayLiveProgram(String id) {
    StringBuilder liveTVPlaybackPath = new StringBuilder();
    liveTVPlaybackPath.append(getScheme()).
        append(mContext.getString(R.string.path_play_program)).append("/").append(encode(id));
    liveTVPlaybackPath.append("?").append(getDeepLinkSuffix());

    return liveTVPlaybackPath.toString();
  }

  /**
   * Gets the Path definition for playing a news VOD, including an id.
   * 
   * @param id of the news VOD
   * 
   * @return the play news VOD path
   */
  public static String getPlayVODNews(String id) {
    StringBuilder liveTVPlaybackPath = new StringBuilder();
    // Concatenates the play-VOD and news resource paths, so the news path must be shaped to follow
    // the play-VOD path directly.
    liveTVPlaybackPath.append(getScheme()).
      append(mContext.getString(R.string.path_play_vod)).
      append(mContext.getString(R.string.path_news)).
      append("/").append(encode(id));
    liveTVPlaybackPath.append("?").append(getDeepLinkSuffix());

    return liveTVPlaybackPath.toString();
  }

  /**
   * Gets the Path definition for the module child browse page.
   * 
   * @return the module child browse path
   */
  public static String getModuleChild() {
    return getScheme() + mContext.getString(R.string.path_module_child) + "?" + getDeepLinkSuffix();
  }

    /**
   * Gets the Path definition for the offer child browse page.
   * 
   * @return the offer child browse path
   */
  public static String getOfferDetailsChild() {
    return getScheme() + mContext.getString(R.string.path_offer_child) + "?" + getDeepLinkSuffix();
  }


  /**
   * Gets the NO History Flag.
   * 
   * @return the NO History Flag.
   */
  public static int getNoHistoryFlag() {
    // Exposes the intent flag so callers can build a flags array for Flow.goTo without referring
    // to Intent directly.
    return Intent.FLAG_ACTIVITY_NO_HISTORY;
  }

  /**
   * Gets the NEW Task Flag.
   * 
   * @return the NEW Task Flag.
   */
  public static int getNewTaskFlag() {
    return Intent.FLAG_ACTIVITY_NEW_TASK;
  }
  
  /**
   * Gets the CLEAR Top Flag.
   * 
   * @return the CLEAR TOP Flag.
   */
  public static int getClearTopFlag() {
    return Intent.FLAG_ACTIVITY_CLEAR_TOP;
  }

}
