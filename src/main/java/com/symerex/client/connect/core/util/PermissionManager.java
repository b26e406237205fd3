/*
 * Runs the runtime permission flow for a fixed list of critical permissions (fine location and
 * phone state) through one shared instance. requestUserForPermissions shows an info dialog once,
 * as tracked by SharedPrefsManager, or asks the system directly. The activity must forward its
 * permission result to onRequestPermissionsResult, which then does one of three things: broadcasts
 * a local success intent, offers a retry dialog when a rationale may be shown, or shows a fatal
 * dialog whose buttons close the app or open app settings and then close it. waitForPermissions
 * lets other code wait on that success broadcast as an RxJava Completable.
 * mRequiredCriticalPermissions is narrowed to the still-denied permissions, so later requests ask
 * only for those.
 */
package com.symerex.client.connect.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.PermissionDialogManager;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;

/**
 * Class representing the important marshmallow permissions
 */
public class PermissionManager {

    // Debug
    public static final String TAG = PermissionManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static PermissionManager mInstance;
    /**
     * Lock used only by getInstance, so that two first callers cannot each build an instance.
     */
    private static final Object object = new Object();
    /**
     * Passed to requestPermissions, and checked in onRequestPermissionsResult, which ignores
     * results carrying any other code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Static and replaced, not edited, by the denied subsets found in
     * hasAppGrantedAllCriticalPermissions and onRequestPermissionsResult. Within a process it can
     * only shrink from its two starting permissions.
     */
    private static List<String> mRequiredCriticalPermissions;
    /**
     * Set when a flow starts and cleared by launchApp, closeApp, openSettingsAndCloseApp, or by
     * cancelling the fatal dialog; while it is set, requestUserForPermissions returns at once.
     */
    private boolean isPermissionCheckInProgress;

    static {
        // Critical permission list
        mRequiredCriticalPermissions = new ArrayList<>();

        mRequiredCriticalPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        mRequiredCriticalPermissions.add(Manifest.permission.READ_PHONE_STATE);
    }

    public static PermissionManager getInstance() {

        // Double-checked: the unsynchronized test skips the lock once the instance exists, and the
        // test inside the lock stops a second construction.
        if (mInstance == null) {
            synchronized (object) {
                if (mInstance == null) {
                    mInstance = new PermissionManager();
                }
            }
        }
        return mInstance;
    }

    private PermissionManager() {
    }

    public void requestUserForPermissions(Activity activity) {

        if (isPermissionCheckInProgress) {
            MobiLog.getLog().d(TAG, "Permission check flow is already in progress so preventing new flow");
            return;
        }

        isPermissionCheckInProgress = true;

        SharedPrefsManager sharedPrefsManager = SharedPrefsManager.getInstance();

        // The preference defaults to true, so on a fresh install the info screen appears before
        // the system prompt.
        if (sharedPrefsManager.shouldDisplayPermissionInfoScreen()) {
            MobiLog.getLog().d(TAG, "displaying permission info screen to user");
            AbstractAlert.ButtonListener callback = new AbstractAlert.ButtonListener() {
                @Override
                public void onDialogButtonClicked(int buttonReference) {
                    // Only the positive button goes on to the system request; any other button
                    // ends this path without requesting anything.
                    switch (buttonReference) {
                        case DialogInterface.BUTTON_POSITIVE:
                            MobiLog.getLog().d(TAG, "User pressed OK button, requesting all critical permissions");
                            requestAllCriticalPermissions(activity);
                            break;
                        default:
                            break;
                    }
                }
            };

            // The flag is written false right after the dialog is shown, not when a button is
            // pressed, so dismissing it still keeps it from appearing again.
            PermissionDialogManager.showPermissionDialog(PermissionDialogManager.INFO_MODE, activity, callback);
            // set as false so that this screen won't show next time.
            sharedPrefsManager.setShouldPermissionInfoScreenVisible(false);

        } else {
            MobiLog.getLog().d(TAG, "Permission dialog already shown to user, proceeding for getting critical permissions");
            requestAllCriticalPermissions(activity);
        }
    }

    /**
     * Completes at once if every critical permission is already granted. Otherwise it registers a
     * local receiver for the action that launchApp broadcasts. Each subscription that finds a
     * denial registers its own receiver.
     */
    public Completable waitForPermissions(final Context appContext) {
        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(final Completable.CompletableSubscriber completableSubscriber) {
                // The check also narrows mRequiredCriticalPermissions to the denied ones as a side
                // effect.
                if (getInstance().hasAppGrantedAllCriticalPermissions()) {
                    completableSubscriber.onCompleted();
                } else {
                    LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Unregistering before completing makes the receiver fire only once,
                            // even if success is broadcast again.
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                            completableSubscriber.onCompleted();
                        }
                    }, new IntentFilter("com.symerex.mobiconnect.PERMISSION_CHECK_FINISHED_SUCCESSFULLY"));
                }
            }
        });
    }

    /**
     * permissions and grantResults are parallel arrays. For example, [FINE_LOCATION,
     * READ_PHONE_STATE] with [GRANTED, DENIED] gives a denied list of [READ_PHONE_STATE]. If a
     * rationale may be shown for it, the list becomes just that permission and the DENY_MODE
     * dialog appears.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults, final Activity activity) {

        ArrayList<String> deniedCriticalPermissions = new ArrayList<>();
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            boolean allCriticalPermissionsGranted = grantResults.length > 0;
            boolean canShowRationale = false;
            for (int i = 0; i < grantResults.length; i++) {

                // Only DENIED is counted; any other result value is treated as granted.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    MobiLog.getLog().d(
                        TAG,
                        // smart logging
                        "{} permission is DENIED by user",
                        new Object[] {
                            permissions[i]
                        }
                    );
                    if (allCriticalPermissionsGranted) {
                        allCriticalPermissionsGranted = false;
                    }
                    deniedCriticalPermissions.add(permissions[i]);
                    // Only denials that still allow a rationale lead to asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale
                            (activity, permissions[i])) {
                        canShowRationale = true;
                    }
                }
            }
            // An empty grantResults, as when the request is cancelled, counts as not granted.
            if (allCriticalPermissionsGranted) {
                // Reached only when the array was non-empty and no entry was DENIED.
                launchApp(activity);
            } else {
                //show dialog only if there are permissions that shouldShowRequestPermissionRationale
               if (canShowRationale) {
                    MobiLog.getLog().d(TAG, "{} shouldShowRequestPermissionRationale for denied " +
                            "permissions is found to be true, hence educating user with permissions details");

                    // Narrowing here makes a retry from the positive button ask only for the
                    // permissions that were denied.
                    mRequiredCriticalPermissions = deniedCriticalPermissions;
                    AbstractAlert.ButtonListener callback = new AbstractAlert.ButtonListener() {
                        @Override
                        public void onDialogButtonClicked(int buttonReference) {
                            switch (buttonReference) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    requestAllCriticalPermissions(activity);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    MobiLog.getLog().d(TAG, "User selects No Thanks");
                                    // Declining the retry leads straight to the fatal
                                    // close-or-settings dialog.
                                    showPermissionDialog(activity);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    PermissionDialogManager.showPermissionDialog(PermissionDialogManager.DENY_MODE, activity, callback);

                } else {
                   // Reached when no denied permission allows a rationale, and also when
                   // grantResults was empty, since canShowRationale then stays false.
                   showPermissionDialog(activity);
               }
            }
        }
    }

    /**
     * Sends whatever the list holds at call time, so after narrowing only the remaining
     * permissions are requested.
     */
    private void requestAllCriticalPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity,mRequiredCriticalPermissions.toArray(
                new String[mRequiredCriticalPermissions.size()]),
                PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Checks each listed permission against the application context from AppManager. The list is
     * replaced by the denied subset only on the false branch, so a fully granted list is left as
     * it was.
     */
    public boolean hasAppGrantedAllCriticalPermissions() {

        ArrayList<String> deniedCriticalPermissions = new ArrayList<>();
        for (String permission : mRequiredCriticalPermissions) {

            if (ContextCompat.checkSelfPermission(AppManager.getContext(),
                    permission) == PackageManager.PERMISSION_DENIED) {
                deniedCriticalPermissions.add(permission);
                MobiLog.getLog().d(
                        TAG,
                        // smart logging
                        "Critical permission {} is not granted",
                        new Object[] {
                                permission
                        }
                );
            }
        }
        if (MobiUtil.isValid(deniedCriticalPermissions)) {
            //update the reference with denied permission list
            mRequiredCriticalPermissions = deniedCriticalPermissions;
            return false;
        } else {
            MobiLog.getLog().d(TAG, "All critical permissions are already granted by user");
            return true;
        }
    }

    /**
     * Builds the fatal dialog. Its positive button closes the app, its negative button opens
     * settings and then closes the app, and cancelling only clears the in-progress flag.
     */
    private void showPermissionDialog(final Activity activity) {

        AbstractAlert.ButtonListener listener = new AbstractAlert.ButtonListener() {
            @Override
            public void onDialogButtonClicked(int buttonReference) {
                switch (buttonReference) {
                    case DialogInterface.BUTTON_POSITIVE:
                        MobiLog.getLog().d(TAG, "User selected close button from permission result dialog");
                        closeApp(activity);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        MobiLog.getLog().d(TAG, "User reset setting from permission result dialog");
                        openSettingsAndCloseApp(activity);
                        break;
                    default:
                        break;
                }
            }
        };
        MobiLog.getLog().d(TAG, "Showing permission result dialog");
        Alert.Builder alertBuilder = new Alert.Builder()
                .title(R.string.dialog_permission_title)
                .message(R.string.dialog_permission_close_app_message)
                .positiveButtonText(R.string.dialog_permission_close)
                .negativeButtonText(R.string.dialog_permission_reset_permission)
                .buttonListener(listener)
                .isFatal(true)
                .onCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clearing the flag on cancel lets a later requestUserForPermissions call
                        // start a fresh flow.
                        isPermissionCheckInProgress = false;
                    }
                });

        // The dialog is queued through the builder, not shown directly on the activity.
        alertBuilder.queue();
    }

    private void launchApp(Activity activity) {
        MobiLog.getLog().d(TAG, "Launching application");
        isPermissionCheckInProgress = false;
        // This action string must match the IntentFilter in waitForPermissions, or waiting
        // subscribers never complete.
        Intent permissionSuccessfulIntent = new Intent("com.symerex.mobiconnect.PERMISSION_CHECK_FINISHED_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(permissionSuccessfulIntent);
    }

    private void closeApp(Activity mActivity) {
        MobiLog.getLog().d(TAG, "Closing application");
        isPermissionCheckInProgress = false;
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action get it.
        Intent killIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(killIntent);
    }

    private void openSettingsAndCloseApp(Activity mActivity) {

        MobiLog.getLog().d(TAG, "Starting settings activity");
        isPermissionCheckInProgress = false;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        String packageName = mActivity.getApplication().getApplicationInfo().packageName;
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        // Starts the app-details screen only if some activity resolves the intent.
        if (mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            mActivity.startActivity(intent);
        } else {
            // If no activity handles the app details intent, open the settings screen
            mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
        // Runs after the settings screen is started, so the close broadcast follows the settings
        // launch.
        closeApp(mActivity);
    }
}
