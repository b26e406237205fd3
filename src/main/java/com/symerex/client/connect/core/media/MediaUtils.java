/*
 * Turns a playback failure into feedback for the user. A SimpleException becomes a queued
 * ErrorAlert built from the throwable itself. A PlaybackException is dispatched on its playback
 * error type. Each type leads to one of these: a queued ErrorAlert, a message from
 * SupportedMediaUtil, a blackout notification, a toast posted to the main thread, or a
 * non-cancelable Alert whose button reports the restriction through the callback. Any other
 * throwable, and any error type that no case matches, is only logged.
 */
package com.symerex.client.connect.core.media;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.authorization.MediaRestrictionCallback;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.authorization.modules.IAuthorizationCheck;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.SupportedMediaUtil;
import com.symerex.client.connect.core.util.blackout.BlackoutManager;

public class MediaUtils {

    private static final String TAG = MediaUtils.class.getSimpleName();

    public static void showMediaAlert(
        final Activity activity, final MediaRestrictionCallback callback, final Throwable throwable) {

        // Every throwable is logged first, including those that get no alert below, and its
        // message is read here, so it must not be null.
        MobiLog.getLog().e(TAG, throwable.getMessage());
        if (throwable instanceof SimpleException) {
            new ErrorAlert.Builder(throwable).queue();
        } else if (throwable instanceof PlaybackException) {
            PlaybackException playbackException = (PlaybackException) throwable;

            // Declared final so that the button listeners in the two multiscreen cases can pass
            // this same type to the callback.
            final int type = playbackException.getPlaybackErrorType();
            switch (type) {
                case IAuthorizationCheck.LOGIN:
                    // The login case takes its title and message from the exception itself and
                    // reports them as an error_media analytics event. The other queued alerts use
                    // fixed string resources and opt out of analytics.
                    new ErrorAlert.Builder(ErrorType.MEDIA_ERROR)
                            .title(playbackException.getErrorType().toString())
                            .message(playbackException.getMessage())
                            .analytics("error_media",
                                    playbackException.getErrorType().toString(),
                                    playbackException.getMessage())
                            .queue();
                    break;
                case IAuthorizationCheck.DRM_RIGHTS:
                    new ErrorAlert.Builder(ErrorType.MEDIA_ERROR)
                            .title(R.string.playback_unsupported_title_message)
                            .message(R.string.playback_unsupported_device_error_message)
                            .noAnalytics().queue();
                    break;
                case IAuthorizationCheck.SUPPORTED_MEDIA_CLASSES:
                    SupportedMediaUtil.getInstance().showNotSupportedByOSVersionMessage(activity);
                    break;
                case IAuthorizationCheck.SUPPORTED_APP_VERSION:
                    SupportedMediaUtil.getInstance().showNotSupportedByAppVersionMessage(activity);
                    break;
                case IAuthorizationCheck.BLACKOUT:
                    BlackoutManager.getInstance().showBlackedOutNotification(null);
                    break;
                case IAuthorizationCheck.MEDIA_LIBRARY:
                    // Posted to the main looper so that the toast is created and shown on the UI
                    // thread, even when this method is called from another thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String toastMsg = activity.getString(R.string.toast_playbackmanager_still_initializing);
                            Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                case IAuthorizationCheck.NETWORK:
                    // Network failures use the NETWORK_ERROR type and add an explicit close
                    // button, unlike the media-error alerts.
                    new ErrorAlert.Builder(ErrorType.NETWORK_ERROR)
                            .title(R.string.insufficient_network_title)
                            .message(R.string.insufficient_network_error)
                            .button(R.string.close)
                            .noAnalytics()
                            .queue();
                    break;
                case IAuthorizationCheck.SUPPORTED_OS_VERSION_VEVO:
                    // Queued as not cancelable, unlike the other queued alerts in this method.
                    new ErrorAlert.Builder(ErrorType.MEDIA_ERROR)
                            .title(R.string.vevo_unsupported_title)
                            .message(R.string.vevo_unsupported_message)
                            .noAnalytics()
                            .isCancelable(false)
                            .queue();
                    break;
                case IAuthorizationCheck.MULTISCREEN_VEVO:
                    // This alert is shown directly on the activity instead of being queued, and it
                    // is not cancelable, so the button click is what reaches the callback.
                    Alert.Builder alertBuilder = new Alert.Builder();
                    alertBuilder.title(R.string.vevo_unsupported_on_tv_title);
                    alertBuilder.message(R.string.vevo_unsupported_on_tv_message);
                    alertBuilder.isCancelable(false);
                    alertBuilder.buttonListener(new AbstractAlert.ButtonListener() {
                        @Override
                        public void onDialogButtonClicked(int buttonId) {
                            // The callback is optional. When it is null, a button click does
                            // nothing in this listener.
                            if(callback != null) {
                                callback.onMediaRestricted(type);
                            }
                        }
                    });
                    alertBuilder.show(activity);
                    break;
                case IAuthorizationCheck.MULTISCREEN_DM:
                    // Reuses the builder variable declared in the previous case, because all cases
                    // of a switch share one scope. The flow matches that case, only with different
                    // title and message resources.
                    alertBuilder = new Alert.Builder();
                    alertBuilder.title(R.string.dailymotion_unsupported_on_tv_title);
                    alertBuilder.message(R.string.dailymotion_unsupported_on_tv_message);
                    alertBuilder.isCancelable(false);
                    alertBuilder.buttonListener(new AbstractAlert.ButtonListener() {
                        @Override
                        public void onDialogButtonClicked(int buttonId) {
                            if(callback != null) {
                                callback.onMediaRestricted(type);
                            }
                        }
                    });
                    alertBuilder.show(activity);
                    break;
                // Unmatched playback error types get no user feedback beyond the log entry written
                // above.
                default:
                    break;
            }
        }
    }
}
