/*
 * Supplies the service variant of the offer description row: createItemVH inflates the service
 * metadata layout and returns a holder that adds the service manage button to what
 * BasicOfferDescVH sets up, while binding comes from BaseOfferDescriptionPresenter.
 */
package com.symerex.client.connect.mobile.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.symerex.client.connect.mobile.R;

public class ServiceDescriptionPresenter extends BaseOfferDescriptionPresenter<ServiceDescriptionPresenter.ServiceDescVH> {

    public static ServiceDescVH createItemVH(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context).inflate(R.layout.activity_details_service_metadata, parent, false);
        return new ServiceDescVH(layout);
    }

    public static class ServiceDescVH extends BasicOfferDescVH {
        ServiceDescVH(View layout) {
            super(layout);
            // Runs after the base constructor, so the base holder's setup is complete before the
            // button is looked up in this layout.
            mManageButton = (Button) layout.findViewById(R.id.service_manage_button);
        }
    }
}
