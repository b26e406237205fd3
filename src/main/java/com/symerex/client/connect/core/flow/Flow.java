package com.symerex.client.connect.core.flow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.symerex.client.connect.core.log.MobiLog;

import java.net.URISyntaxException;

/**
 * Flow
 * 
 * Navigates through the application using paths built with PathHelper.
 * 
 */
public class Flow {

  /**
   * Tag used for every log line from this class.
   */
  private static final String TAG = Flow.class.getSimpleName();

  /**
   * Static helpers only; never instantiated.
   */
  private Flow() {
  }

  /**
   * Generic go to a path, does not use a request code to start the activity
   * 
   * @param fromActivity the activity requesting navigation
   * @param path the path to travel to, build with PathHelper
   */
  public static void goTo(Activity fromActivity, String path) {
    goTo(fromActivity, path, null, -1, null);
  }

  /**
   * Generic go to a path, does not use a request code to start the activity
   * 
   * @param fromActivity the activity requesting navigation
   * @param path the path to travel to, build with PathHelper
   * @param flags - optional flags for the intent, if no flags should be set pass null
   */
  public static void goTo(Activity fromActivity, String path, int[] flags) {
    goTo(fromActivity, path, flags, -1, null);
  }

  /**
   * Generic go to a path, does not use a request code to start the activity
   * 
   * @param fromActivity the activity requesting navigation
   * @param path the path to travel to, build with PathHelper
   * @param flags - optional flags for the intent, if no flags should be set pass null
   * @param options the activity animation bundle to use
   */
  public static void goTo(Activity fromActivity, String path, int[] flags, Bundle options) {
    goTo(fromActivity, path, flags, -1, null, options);
  }

  /**
   * Starts the next activity for result
   * 
   * @param fromActivity the activity requesting navigation
   * @param path the path to travel to, build with PathHelper
   * @param flags - optional flags for the intent, if no flags should be set pass null
   * @param requestCode - the request code for startActivityForResult
   */
  public static void goTo(Activity fromActivity, String path, int[] flags, int requestCode) {
    goTo(fromActivity, path, flags, requestCode, null);
  }

  /**
   * Starts the next activity, copying a base intent prior to adding other path information
   * 
   * @param fromActivity - the activity requesting navigation
   * @param path - the path to travel to, build with PathHelper
   * @param flags - optional flags for the intent, if no flags should be set pass null
   * @param requestCode - the request code for startActivityForResult, pass < 0 to just start an
   *        activity
   * @param baseIntent - optionally provide an intent to base the new intent on
   */
  public static void goTo(Activity fromActivity, String path, int[] flags, int requestCode,
      Intent baseIntent) {
    goTo(fromActivity, path, flags, requestCode, baseIntent, null);
  }

  /**
   * Starts the next activity, copying a base intent prior to adding other path information
   * 
   * @param fromActivity - the activity requesting navigation
   * @param path - the path to travel to, build with PathHelper
   * @param flags - optional flags for the intent, if no flags should be set pass null
   * @param requestCode - the request code for startActivityForResult, pass < 0 to just start an
   *        activity
   * @param baseIntent - optionally provide an intent to base the new intent on
   * @param optionsBundle - optional bundle requesting specific animation
   */
  public static void goTo(Activity fromActivity, String path, int[] flags, int requestCode,
      Intent baseIntent, Bundle optionsBundle) {
    // Checked before any intent is built, so a null activity fails fast instead of surfacing later
    // as a null dereference.
    if (fromActivity == null) {
      throw new IllegalArgumentException("You must specify an activity");
    }

    // The path string becomes the intent data, which is how the target activity is chosen; no
    // component or action is set here unless the base intent carries one.
    Uri uri = Uri.parse(path);
    Intent i;
    if (baseIntent == null) {
      i = new Intent();
    } else {
      // The copy keeps the base intent's action, extras and flags; the flags and data set below
      // are added on top of it, and the data replaces any the base intent had.
      i = new Intent(baseIntent);
    }
    if (flags != null) {
      for (int flag : flags) {
        // Flags are OR-ed in one by one, so duplicates in the array are harmless and an empty
        // array adds nothing.
        i.addFlags(flag);
      }
    }
        
    i.setData(uri);

    try {
      // Only a strictly positive request code starts for result, so the -1 passed by the shorter
      // overloads and a code of 0 both take the plain startActivity branch, matching the
      // documented rule of request codes starting at 1.
      if (requestCode > 0) {
        fromActivity.startActivityForResult(i, requestCode, optionsBundle);
      } else {
        fromActivity.startActivity(i, optionsBundle);
      }
    } catch (ActivityNotFoundException e) {
      // A path no installed activity resolves is logged and dropped, so the caller gets no error
      // and the current screen stays put.
      MobiLog.getLog().i(TAG, "ActivityNotFoundException {}", e.toString());
    }

  }

  /**
   * Go to an External Activity - pass an intent URI that is parsed into the intent to start
   * 
   * @param fromActivity - the activity requesting navigation
   * @param path - the intent URI to parse and start
   */
  public static void goToExternal(Activity fromActivity, String path) {
    
    if (fromActivity == null) {
      throw new IllegalArgumentException("You must specify an activity");
    }

    Intent intent = null;
    try {
      // An unparsable URI leaves the intent null, which is logged and then silently skips
      // navigation below.
      intent = Intent.parseUri(path, 0);
    } catch (URISyntaxException e) {
      MobiLog.getLog().i(TAG, "Bad URI {}: {}", path, e.getMessage());
    }

    if (intent != null) {
      // Clears this activity and those above it from the task when the task is reset from the
      // launcher, so returning to the app does not land inside the external screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      // Unlike goTo, an ActivityNotFoundException is not caught here and reaches the caller.
      fromActivity.startActivity(intent);
    }
  }

  /**
   * Go to an Activity outside of the application - pass intent for outside the app
   * 
   * @param fromActivity the activity requesting navigation
   * @param intent the intent of activity to be started, not necessarily created by PathHelper
   * @param requestCode - if > 0, then start activity for result with request code, else just start 
   *                      activity - request codes should start with 1
   */
  public static void goToExternal(Activity fromActivity, Intent intent, int requestCode) {
    
    if (fromActivity == null) {
      throw new IllegalArgumentException("You must specify an activity");
    }

    if (intent != null) {
      // This adds the flag to the caller's own intent object, so reusing that intent later carries
      // the flag with it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      // A request code of 0 or below starts a plain activity with no result callback.
      if (requestCode > 0) {
        fromActivity.startActivityForResult(intent, requestCode);
      } else {
        fromActivity.startActivity(intent);
      }
    }
  }

}
