/*
 * Builds the filter dialog: one inflated view with apply, cancel and reset buttons, an expandable
 * list, and a table row holding one column per filter category, each backed by its own
 * FilterCategoryAdapter. All adapters and button handlers share the same universalSettings object,
 * and the apply button is handed to every adapter. Apply saves through FilterManager and
 * dismisses, reset clears the shared settings and refreshes the adapters, and cancel or the back
 * key only dismiss. Setting the content and showing are deferred to the main thread.
 */
package com.symerex.client.connect.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterCategoryAdapter;
import com.symerex.client.connect.core.filters.FilterSettings;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter dialog utill class to interact with UI.
 */
public class FilterDialogManager {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * showFilterDialog.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Dialog showFilterDialog(final Activity context, final String fragmentTAG,
        final AbstractAlert.ButtonListener callback, final FilterSettings universalSettings,
        final List<FilterCategory> filterCategoryList, final OnDismissListener onDismissListener) {

        final Dialog dialog = new Dialog(context, R.style.FilterDialog);
        final LayoutInflater adbInflater = LayoutInflater.from(context);
        // Inflated with no parent because the dialog only becomes its parent when setContentView
        // runs inside the posted Runnable.
        @SuppressLint("InflateParams")
        final View dialogView = adbInflater.inflate(R.layout.dialog_filter, null);
        
        final Button applyButton = (Button) dialogView.findViewById(R.id.dialog_filters_apply_btn);
        if (applyButton != null) {
            applyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The settings are saved before the BUTTON_POSITIVE callback and before
                    // dismiss fires the onDismissListener.
                    FilterManager.getInstance().saveAndLogFilterSettings(fragmentTAG, universalSettings);
                    if (callback != null) {
                        callback.onDialogButtonClicked(DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
        }
        
        // Stays null when the layout has no expandable list, which is why reset checks both the
        // view and the adapter.
        ExpandableListAdapter adapter = null;
        final ExpandableListView expListView = (ExpandableListView) dialogView.findViewById(R.id.dialog_filters_container);
        if (expListView != null) {
            adapter = new ExpandableListAdapter(context, universalSettings, filterCategoryList, applyButton);
            expListView.setAdapter(adapter);
        }

        // Make a table with one row with multiple columns (depending on how many
        // filters there are)
        TableRow tableRow;
        TableLayout tableLayout = (TableLayout) dialogView.findViewById(R.id.table_layout);
        final List<Adapter> mFilterAdapters = new ArrayList<>();

        // Columns are built only when the table exists and MobiUtil.hasFirstItem accepts the list;
        // otherwise mFilterAdapters stays empty for reset.
        if ((tableLayout != null) && (MobiUtil.hasFirstItem(filterCategoryList))) {
            tableRow = new TableRow(context.getApplicationContext());
            final TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
                  LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(tableParams);

            final int filterCategoryCount = filterCategoryList.size();
            for (int i = 0; i < filterCategoryCount; i++) {
                final FilterCategory filterCategory = filterCategoryList.get(i);
                // Inflating against tableRow with attachToRoot false gives the column the row's
                // layout params; addView attaches it below.
                final View gridChild = adbInflater.inflate(
                    R.layout.filter_overlay_column, tableRow, false);
                final TextView title = (TextView) gridChild.findViewById(R.id.filter_category);
                title.setText(filterCategory.getDisplayName());

                // Hide last vertical line divider
                if (i == filterCategoryCount - 1) {
                  gridChild.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                final RecyclerView recyclerView = (RecyclerView) gridChild.findViewById(R.id.filter_list);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(
                    context.getApplicationContext());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                final FilterCategoryAdapter recyclerViewAdapter = new FilterCategoryAdapter(
                    universalSettings, filterCategory, applyButton);
                recyclerView.setAdapter(recyclerViewAdapter);

                mFilterAdapters.add(recyclerViewAdapter);
                tableRow.addView(gridChild);
            }

            tableLayout.addView(tableRow);
        }

        // Cancel never calls saveAndLogFilterSettings.
        final Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_filters_cancel_btn);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
        }

        // adapter is assigned twice and so is not effectively final; this copy lets the anonymous
        // reset listener capture it.
        final ExpandableListAdapter finalAdapter = adapter;
        final Button resetButton = (Button) dialogView.findViewById(R.id.dialog_filters_reset);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                    // clearAll mutates the object the adapters and the apply handler share; the
                    // notifies below redraw every column from the cleared state.
                    universalSettings.clearAll();
                    if ((expListView != null) && (finalAdapter != null)) {
                        expListView.clearChoices();
                        finalAdapter.notifyDataSetChanged();
                    }

                    for (Adapter adapter : mFilterAdapters) {
                        adapter.notifyDataSetChanged();
                    }

                    applyButton.setBackgroundColor(context.getResources().getColor(
                        R.color.filter_btn_apply_norm));
                    applyButton.setTextColor(context.getResources().getColor(
                            R.color.filter_btn_apply_textColor_normal));
                }
        });

        dialog.setOnDismissListener(onDismissListener);

        // The method returns before this runs, so the returned dialog is not yet showing and the
        // Activity may be destroyed in between.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //If back button is clicked, dismiss the dialog.
                final OnKeyListener keyListener = new OnKeyListener() {
                    @Override
                    public boolean onKey(final DialogInterface dialog, final int keyCode,
                            final KeyEvent event) {
                        // onKey fires for both the down and up events of the back key; each
                        // dismisses and returns true, consuming the key.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                };
                dialog.setContentView(dialogView);
                dialog.setOnKeyListener(keyListener);
                // A destroyed Activity gets no dialog; FilterManager.closeCurrentDialog is called
                // instead.
                if (!context.isDestroyed()) {
                    dialog.show();
                } else {
                    FilterManager.getInstance().closeCurrentDialog();
                }
            }
        });

        return dialog;
    }
}
