/*
 * Supplies list rows for media routes and highlights the route whose unique ID matches the
 * connected device ID held by ControllerManager. The row at position 0 is always labeled with the
 * this-device string instead of its route name, and it uses the this-device icons.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.ui.msmenu.MSProgressIndicator;
import com.symerex.client.connect.core.util.ControllerManager;

import java.util.LinkedList;
import java.util.Set;

public class ReceiverDeviceAdapter extends ArrayAdapter<RouteInfo> {

    public ReceiverDeviceAdapter(Context context, int resource, int textViewResourceId, Set<RouteInfo> objects) {
        // ArrayAdapter needs a List, so the set is copied. Row order, and so which route lands at
        // position 0, follows the set's iteration order.
        super(context, resource, textViewResourceId, new LinkedList<RouteInfo>(objects));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String mName = getItem(position).mName;
        String deviceID = getItem(position).mUniqueId;
        // Position 0 is treated as the local device whichever route it holds.
        final boolean thisDevice = position == 0;
        // Recycled rows keep their previous styling, which is why both branches below reset the
        // typeface, text color, icon and progress visibility.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.device_list_cell, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.cell_icon_device);
        TextView textView = (TextView) convertView.findViewById(R.id.cell_txt_device);

        textView.setText(thisDevice ? getContext().getString(R.string.this_device) : mName);

        MSProgressIndicator progressBar = (MSProgressIndicator) convertView.findViewById(R.id.progress);

        if (deviceID.equals(ControllerManager.getInstance().getConnectedDeviceID())) {
            // While connecting, the spinner runs and the icon stays inactive. In any other state
            // the connected route shows the active icon, with the spinner stopped and hidden.
            switch (ControllerManager.getInstance().getConnectionState()) {
                case CONNECTING:
                    progressBar.startProgress();
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setImageResource(thisDevice ? R.drawable.ms_this_device_inactive : R.drawable.ms_remote_device_inactive);
                    break;
                default:
                    progressBar.stopProgress();
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageResource(thisDevice ? R.drawable.ms_this_device_active : R.drawable.ms_remote_device_active);
                    break;
            }

            // Bolded the connected device name
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(convertView.getResources().getColor(R.color.white));
        } else {
            progressBar.setVisibility(View.GONE);
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(convertView.getResources().getColor(R.color.multiscreen_inactive_device_text));
            imageView.setImageResource(thisDevice ? R.drawable.ms_this_device_inactive : R.drawable.ms_remote_device_inactive);
        }

        return convertView;
    }
}
