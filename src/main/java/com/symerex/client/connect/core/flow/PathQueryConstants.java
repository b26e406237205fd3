package com.symerex.client.connect.core.flow;

/**
 * This class contains the constants used to help building navigation paths.
 */

public class PathQueryConstants {
  
  /** The Media Type Constant */
  public static String MEDIA_TYPE = "mediaType";
  
  /** The ID Constant */
  public static String ID = "id";
  
  /** The Seek Position Constant */
  public static String SEEK_POSITION = "seekPosition";
  
  /** The playback Url Constant */
  public static String DEEPLINK_PATH_PLAY = "play";
  
  /** The playback Url position Constant */
  public static short DEEPLINK_PATH_PLAY_POSITION = 0;

  /** The thumbnail id Constant */
  public static String THUMBNAIL_ID = "thumbnailId";
  
  /** Query key telling whether the path was launched as a deep link */
  public static String DEEPLINK_QUERY_KEY = "isDeepLink";
  
  /**
   * Query key naming the reference id type.
   */
  public static final String REFID_TYPE = "refType";
  
  public static final String SKU_IDS = "sku_ids";
  /**
   * Separates multiple values packed into one query value, for example several SKU ids.
   */
  public static final String VALUE_SEPARATOR = "|";
  /**
   * Marker string compared against values carried through navigation.
   */
  public static final String SETONCLICK = "SetOnClick"; 
  
}
