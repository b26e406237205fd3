package com.symerex.client.connect.core.ui;

/**
 * A common interface for different views which support custom scrolling
 */
public interface CustomScrollInterface {
  /**
   * Get the vertical scroll position
   *
   * @return vertical scroll position
   */
  int getScrollYPos();

  /**
   * Add callbacks on the object
   *
   * @param callback custom scroll callback
   */
  void addCallbacks(CustomScrollCallback callback);

  /**
   * A callback Interface that is supposed to be implemented
   */
  interface CustomScrollCallback {
    /**
     * Callback function
     *
     * @param l new left scroll position
     * @param t new top scroll position
     */
    void onScrollChanged(int l, int t);
  }
}
