/*
 * Builds and shows a modal permission dialog on the main thread, using one of two layouts chosen
 * by a mode constant. The info layout offers OK and a link that swaps in the detail layout within
 * the same dialog. The detail layout lists permission rows rendered from HTML, and the nested
 * image getter resolves their inline images. One click listener serves every button, reports the
 * choice to the caller's callback as a DialogInterface button constant, and then dismisses the
 * dialog.
 */
package com.symerex.client.connect.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.util.UIUtils;

public class PermissionDialogManager {

    public static final int INFO_MODE = 1;
    public static final int DENY_MODE = 2;
    /**
     * Bound to the main looper, so the dialog is always built and shown on the UI thread even when
     * showPermissionDialog is called from another thread. The method therefore returns before the
     * dialog exists.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static final String LINEBREAK = "<br/><br/>";
    /**
     * getPermissionRow fills this with four values in order: image source key, title color, title
     * text and description text.
     */
    public static final String PERMISSION_ROW_HTML = "<img src=\"%s\"\"" + "<b><font color=\"%s\">%s</font></b><br/><small>%s</small>";

    /**
     * mode should be INFO_MODE or DENY_MODE; any other value inflates neither stub, so no button
     * gets a listener. callback may be null, in which case a click only dismisses the dialog.
     */
    public static void showPermissionDialog(final int mode,
            final Activity activity, final AbstractAlert.ButtonListener callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, R.style.PermissionInfoDialog);
                // The dialog's context carries the PermissionInfoDialog theme, and all strings
                // below are read from it.
                final Context context = dialog.getContext();
                final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
                final ViewStub infoViewStub = (ViewStub) dialogView.findViewById(R.id.dialog_permission_view_stub_info);
                final ViewStub detailViewStub = (ViewStub) dialogView.findViewById(R.id.dialog_permission_view_stub_detail);
                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int id = v.getId();
                        // Hides the info view and inflates the detail stub in the same dialog.
                        // This link exists only in INFO_MODE, where the detail stub has not yet
                        // been inflated, which matters because a ViewStub can be inflated only
                        // once.
                        if (id == R.id.dialog_permission_tell_me_more) {
                            dialogView.findViewById(R.id.dialog_permission_info).setVisibility(View.GONE);
                            final View detailView = detailViewStub.inflate();
                            final TextView title = (TextView)detailView.findViewById(R.id.dialog_permission_title);
                            title.setText(context.getString(R.string.dialog_permission_more_on_perm_title));
                            final TextView detailTitle = (TextView)detailView.findViewById(R.id.dialog_permission_title_detail);
                            detailTitle.setText(String.format(context.getString(R.string.dialog_permission_cant_launch_detail_msg), context.getString(R.string.permission_app_name)));
                            final TextView detailText = (TextView)detailView.findViewById(R.id.dialog_permission_details_text);
                            detailText.setText(Html.fromHtml(getHtmlFormattedString(context), new ImageGetter(), null));
                            final Button okBtn = (Button)detailView.findViewById(R.id.dialog_permission_ok_btn);
                            final Button noBtn = (Button)detailView.findViewById(R.id.dialog_permission_no_thanks_btn);
                            noBtn.setVisibility(View.GONE);
                            // The same listener is reused, so OK in the detail view goes through
                            // the positive branch below.
                            okBtn.setOnClickListener(this);

                            // With No thanks hidden, OK is centered; the cast requires the
                            // button's parent in the detail layout to be a FrameLayout.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) okBtn.getLayoutParams();
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            okBtn.setLayoutParams(params);
                        } else if (id == R.id.dialog_permission_ok_btn) {
                            if (callback != null) {
                                // The callback is notified before the dialog is dismissed.
                                callback.onDialogButtonClicked(DialogInterface.BUTTON_POSITIVE);
                            }

                            dialog.dismiss();
                        } else if (id == R.id.dialog_permission_no_thanks_btn) {
                            if (callback != null) {
                                callback.onDialogButtonClicked(DialogInterface.BUTTON_NEGATIVE);
                            }

                            dialog.dismiss();
                        }
                    }
                };

                switch (mode) {
                    case INFO_MODE: {
                        final View infoView = infoViewStub.inflate();
                        final TextView detailTitle = (TextView)infoView.findViewById(R.id.dialog_permission_title_detail);
                        final Button okBtn = (Button)infoView.findViewById(R.id.dialog_permission_ok_btn);
                        final TextView moreText = (TextView)infoView.findViewById(R.id.dialog_permission_tell_me_more);
                        okBtn.setOnClickListener(onClickListener);
                        moreText.setOnClickListener(onClickListener);

                        detailTitle.setText(String.format(context.getString(R.string.dialog_permission_detail_msg), context.getString(R.string.permission_app_name)));
                        break;
                    }
                    // The deny mode goes straight to the detail view, with OK reporting positive
                    // and No thanks reporting negative.
                    case DENY_MODE: {
                        final View detailView = detailViewStub.inflate();
                        final TextView detailTitle = (TextView)detailView.findViewById(R.id.dialog_permission_title_detail);
                        final Button okBtn = (Button)detailView.findViewById(R.id.dialog_permission_ok_btn);
                        final Button noBtn = (Button)detailView.findViewById(R.id.dialog_permission_no_thanks_btn);

                        okBtn.setOnClickListener(onClickListener);
                        noBtn.setOnClickListener(onClickListener);

                        detailTitle.setText(String.format(context.getString(R.string.dialog_permission_cant_launch_detail_msg), context.getString(R.string.permission_app_name)));
                        final TextView detailText = (TextView)detailView.findViewById(R.id.dialog_permission_details_text);
                        detailText.setText(Html.fromHtml(getHtmlFormattedString(context), new ImageGetter(), null));
                        break;
                    }
                }

                dialog.setContentView(dialogView);
                // The dialog is not cancelable, so back presses and outside touches do not close
                // it, and it closes only through the button handlers above.
                dialog.setCancelable(false);

                // The activity may have been destroyed by the time the posted runnable runs, and
                // the dialog is not shown in that case.
                if (!activity.isDestroyed()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Produces two rows, location then phone, separated by LINEBREAK, with both titles in one
     * color converted to a hex string. The image names are only keys that ImageGetter maps to
     * drawables.
     */
    private static String getHtmlFormattedString(Context ctx) {
        final String detailText = UIUtils.getHexColor(UIUtils.getColor(ctx, R.color.permission_dialog_detail_title_text_color));
        final StringBuilder builder = new StringBuilder();
        builder.append(getPermissionRow(ctx, "ic_location.png", detailText, R.string.permission_location_title, R.string.permission_location_details));
        builder.append(LINEBREAK);
        builder.append(getPermissionRow(ctx, "ic_phone.png", detailText, R.string.permission_phone_title, R.string.permission_phone_details));
        return builder.toString();
    }

    private static String getPermissionRow(Context ctx, final String drawable, final String color, int titleId, int descriptionId) {
        return String.format(PERMISSION_ROW_HTML,
                drawable,
                color,
                ctx.getString(titleId),
                ctx.getString(descriptionId));
    }

    /**
     * Maps the src keys in the HTML to bundled drawables, and any unmatched key falls back to the
     * launcher icon.
     */
    private static class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            // Uses the application-wide context from AppManager rather than the dialog's themed
            // context.
            final Context ctx = AppManager.getContext();
            int drawableRes;
            switch(source) {
                case "ic_location.png":
                    drawableRes = R.drawable.ic_location;
                    break;
                case "ic_phone.png":
                    drawableRes = R.drawable.ic_phone;
                    break;
                case "ic_folder.png":
                    drawableRes = R.drawable.ic_folder;
                    break;
                default:
                    drawableRes = R.drawable.ic_launcher;
            }

            final BitmapDrawable bitmapDrawable = (BitmapDrawable)UIUtils.getDrawable(ctx, drawableRes);
            if (bitmapDrawable != null) {
                int rpad = ctx.getResources().getDimensionPixelSize(R.dimen.permission_dialog_detail_drawable_right_padding);
                int bpad = ctx.getResources().getDimensionPixelSize(R.dimen.permission_dialog_detail_drawable_bottom_padding);
                // Bounds are enlarged by the two padding dimensions, leaving empty space to the
                // right of and below the image. For example, a 48x48 icon with paddings 8 and 4
                // takes up 56x52 in the text.
                bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth() + rpad, bitmapDrawable.getIntrinsicHeight() + bpad);
                // Top gravity keeps the bitmap at its intrinsic size at the top of the enlarged
                // bounds instead of stretching it to fill them.
                bitmapDrawable.setGravity(Gravity.TOP);
            }

            return bitmapDrawable;
        }
    }
}
