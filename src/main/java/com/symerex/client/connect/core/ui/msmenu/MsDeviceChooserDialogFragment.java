/*
 * Shows a top-right dialog listing the remote devices held by the ControllerManager singleton, and
 * connects to the row the user taps before closing. The fragment registers for controller events
 * when attached and unregisters when detached. Event handling is posted to a main-thread Handler,
 * where it rebuilds or redraws the adapter, closes the dialog once shouldShowDeviceList() turns
 * false, or shows a toast on authentication failure. Stopping the fragment also closes the dialog.
 */
package com.symerex.client.connect.core.ui.msmenu;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.ReceiverDeviceAdapter;
import com.symerex.client.connect.core.util.ControllerManager;

/**
 * This class is responsible for showing the list of remote devices
 * the user can connect to.
 */
public class MsDeviceChooserDialogFragment extends DialogFragment implements
        View.OnTouchListener, AdapterView.OnItemClickListener,
        ControllerManager.ControllerListener {

    public static final String TAG = MsDeviceChooserDialogFragment.class.getSimpleName();


    private static final int  SCHEDULED_FADE_OUT_DELAY_MS = 3000;

    /**
     * Bound to the main looper, so adapter updates, dismissals and toasts from controller events
     * run on the UI thread whatever thread delivers the event.
     */
    private Handler mHandler;
    private Runnable mRunnableDismissTask;

    //Activity this fragment is attached to, used to reach the application
    //for showing toasts
    private Activity mActivity;

    /**
     * Null until onCreateView builds it, which is why repopulateDeviceList checks for null.
     */
    private ReceiverDeviceAdapter mDevicesAdapter;


    /**
     * Simple helper function to keep the ReceiverDeviceAdapter in sync
     * with what the Controller Manager has as a list of devices
     * This should be called whenever the list of devices changes.
     */
    private void repopulateDeviceList() {
        if (mDevicesAdapter != null) {
            mDevicesAdapter.clear();
            // Clearing and re-adding replaces the whole list rather than merging it, so devices
            // the controller dropped disappear; with notifyOnChange set, each call refreshes the
            // ListView.
            mDevicesAdapter.addAll(ControllerManager.getInstance().getDevices());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());

        // No title bar, with a panel theme instead of the default dialog frame.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Panel);

        mRunnableDismissTask = new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reads getDialog(), so the dialog must already exist when the view is inflated.
        adjustDialogWindow();
        View view = inflater.inflate(R.layout.multiscreen_device_list, container, false);
        ListView devicesList = (ListView) view.findViewById(R.id.ms_list_devices);
        // Seeded with the current devices; onStart repopulates again before the dialog is shown.
        mDevicesAdapter = new ReceiverDeviceAdapter(getActivity(),
                R.layout.device_list_cell,
                R.id.cell_txt_device,
                ControllerManager.getInstance().getDevices());

        mDevicesAdapter.setNotifyOnChange(true);
        devicesList.setAdapter(mDevicesAdapter);
        devicesList.setOnItemClickListener(this);

        getDialog().setCanceledOnTouchOutside(true);

        // onTouch returns false for both views, so touches fall through to clicks, list selection
        // and the outside-touch cancel.
        view.setOnTouchListener(this);
        devicesList.setOnTouchListener(this);

        // Dismiss the dialog when the parent layout is clicked
        View parentContainer = view.findViewById(R.id.ms_parent_layout);
        parentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }



    /**
     * Make sure that the dialog is placed at the top right corner,
     * offset by the configured right margin.
     */
    private void adjustDialogWindow(){
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // With right gravity, x is measured in from the right edge, so a margin of 20 puts the
        // dialog 20 pixels from the right.
        params.gravity = Gravity.RIGHT|Gravity.TOP;
        params.x = this.getResources().getInteger(R.integer.connect_device_chooser_margin_right);
        // Place the dialog as high as possible.
        window.setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        repopulateDeviceList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Paired with unregisterListener in onDetach, so the manager holds this fragment only
        // while it is attached.
        ControllerManager.getInstance().registerListener(this);
    }

    @Override
    public boolean onControllerChanged(ControllerManager.ControllerEvent controllerEvent) {
        // If the list should still be shown, it is rebuilt on the main thread; otherwise the
        // dialog is dismissed right away on the calling thread.
        if (controllerEvent == ControllerManager.ControllerEvent.EVENT_CONTROLLER_DEVICE_LIST_CHANGED) {
            if (ControllerManager.getInstance().shouldShowDeviceList()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        repopulateDeviceList();
                        mDevicesAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                this.dismissAllowingStateLoss();
            }
        } else if (controllerEvent ==
                ControllerManager.ControllerEvent.EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Redraws the rows so their connection state is current, then closes the
                    // dialog if the list is no longer needed.
                    mDevicesAdapter.notifyDataSetChanged();

                    //If the device list should no longer be shown, we can
                    //kill this whole view
                    if (!ControllerManager.getInstance().shouldShowDeviceList()) {
                        dismissAllowingStateLoss();
                    }
                }
            });
        } else if (controllerEvent ==
                ControllerManager.ControllerEvent.EVENT_CONTROLLER_DEVICE_AUTHENTICATED) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDevicesAdapter.notifyDataSetChanged();
                }
            });
        } else if (controllerEvent ==
                ControllerManager.ControllerEvent.EVENT_CONTROLLER_AUTHENTICATION_FAILURE){
            // Casts the application context to AppManager, so the application class must be
            // AppManager or a subclass of it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((AppManager)mActivity.getApplicationContext()).
                            showToast(getString(R.string.remote_device_auth_failure_message));
                }
            });
        }
        // Returns true for every event, including ones this fragment ignores.
        return true;
    }

    @Override
    public void onDetach() {
        // Unregisters before detaching, so no event arrives after mActivity stops being valid.
        ControllerManager.getInstance().unregisterListener(this);
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing with state loss allowed avoids an exception when the activity's state has
        // already been saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView txtView =  (TextView)view.findViewById(R.id.cell_txt_device);
        MobiLog.getLog().d(TAG,"onItemClick> device name={}, position: {}" ,
                txtView.getText(), position);
        //Connect to device on this position
        ControllerManager.getInstance().connectToDevice(mDevicesAdapter.getItem(position));
        mDevicesAdapter.notifyDataSetChanged();
        dismissAllowingStateLoss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
