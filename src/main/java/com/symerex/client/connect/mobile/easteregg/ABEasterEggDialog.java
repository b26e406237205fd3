/*
 * Lets a user force A/B experiment variants from a dialog. Saved overrides are read from the
 * client config as a JSON object that maps an experiment display name to a variant name. They are
 * edited in memory through two linked spinners and written back only when Save is pressed.
 * onCreateView loads the overrides and wires the buttons. onResume then builds the adapters and
 * fills the experiment list, and this order is needed because loadExperiments notifies
 * mExpAdapter. Apply adds or removes one entry, Clear empties the object, and each change redraws
 * the summary text.
 */
package com.symerex.client.connect.mobile.easteregg;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.rest.data.ab.ABConfig;
import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.client.rest.data.ab.VariantData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ABEasterEggDialog extends DialogFragment {
  private MobiLog mLog = MobiLog.getLog();
  private String TAG = "AB_easter_egg";

  private Button mSaveButton;
  private Button mApplyButton;
  private Button mClearButton;

  private TextView mSummary;
  private Spinner mExpSpinner;
  private Spinner mVariantSpinner;

  private ArrayAdapter<String> mExpAdapter;
  private ArrayAdapter<String> mVarAdapter;
  /**
   * Both lists become the adapters' backing data in onResume, so they are cleared and refilled in
   * place and then notifyDataSetChanged is called, rather than being replaced with new lists.
   */
  private List<String> mExperimentNames = new ArrayList<String>();
  private List<String> mVariantNames = new ArrayList<String>();
  /**
   * Maps each experiment display name to its variant names plus the two extra entries added in
   * loadExperiments; if two experiments share a display name, the later one's variants are the
   * ones kept.
   */
  private Map<String, List<String>> mExpVariantMap = new HashMap<String, List<String>>();

  /**
   * Both stay null until the user picks an experiment, so until then Apply only refreshes the
   * summary.
   */
  private String mSelectedExp = null;
  private String mSelectedVar = null;

  /**
   * Never null after loadCurrentOverrides, so the handlers can put, remove and read its length
   * without null checks.
   */
  private JSONObject mExperimentOverrides;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    getDialog().setTitle("A/B Experiment Overrides");
    View view = inflater.inflate(R.layout.ab_easter_egg_layout, container, false);
    mExpSpinner = (Spinner) view.findViewById(R.id.experiment_spinner);
    mVariantSpinner = (Spinner) view.findViewById(R.id.variant_spinner);
    mSummary = (TextView) view.findViewById(R.id.ab_override_summary);
    mSaveButton = (Button) view.findViewById(R.id.ab_save_button);
    mSaveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Save persists only overrides already applied; a spinner selection that was never applied
        // with Apply is not stored.
        saveSettings();
        dismiss();
      }

    });
    mApplyButton = (Button) view.findViewById(R.id.ab_apply_button);
    mApplyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        storeSelectedOverride();
      }
    });
    mClearButton = (Button) view.findViewById(R.id.ab_clear_button);
    mClearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the in-memory object is emptied; the stored setting changes when Save is pressed,
        // which then writes an empty string.
        mExperimentOverrides = new JSONObject();
        updateSummary();
      }
    });

    loadCurrentOverrides();
    updateSummary();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // configure the experiment spinner
    mExpAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.ab_spinner_item,
        mExperimentNames);
    mExpAdapter.setDropDownViewResource(R.layout.ab_spinner_item);
    mExpSpinner.setAdapter(mExpAdapter);
    mExpSpinner.setPrompt("Select an Experiment...");
    mExpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        mLog.d(TAG, "Selected Experiment: " + mExpAdapter.getItem(pos));
        mVariantSpinner.setVisibility(View.VISIBLE);

        // update the variant list for the selected experiment
        String experiment = mExpAdapter.getItem(pos);
        mVariantNames.clear();
        // The key is present for every listed name because loadExperiments adds each name to the
        // list and puts it into the map in the same loop.
        mVariantNames.addAll(mExpVariantMap.get(experiment));
        mVarAdapter.notifyDataSetChanged();
        mVariantSpinner.setSelection(0);
        mSelectedExp = experiment;
        // The variant is set to the first item here, matching setSelection(0), because the variant
        // spinner reports no selection when it already shows that item.
        mSelectedVar = mVariantNames.isEmpty() ? null : mVariantNames.get(0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // configure the variant spinner
    mVariantSpinner.setVisibility(View.INVISIBLE); // initially hide the variant spinner
    mVariantSpinner.setPrompt("Select a Variant...");
    mVarAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.ab_spinner_item,
        mVariantNames);
    mVarAdapter.setDropDownViewResource(R.layout.ab_spinner_item);
    mVariantSpinner.setPrompt("Select a Variant");
    mVariantSpinner.setAdapter(mVarAdapter);
    mVariantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        mSelectedVar = mVarAdapter.getItem(pos);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    // load the experiments maps
    loadExperiments();
  }

  private void loadCurrentOverrides() {
    mExperimentOverrides = ClientConfigManager.getInstance().getJSONObject(
        "CONFIG_OVERRIDE_AB_TESTING");
    if (mExperimentOverrides == null)
      mExperimentOverrides = new JSONObject();
  }

  protected void loadExperiments() {
    mExpVariantMap.clear();
    List<ExperimentData> experiments = Collections.emptyList();
    ABConfig abconfig = AppManager.getModels().getExperimentProvider().getABConfig();
    if (abconfig != null) {
      experiments = abconfig.experiments;
    }
    List<String> experimentNames = new ArrayList<String>();
    for (ExperimentData e : experiments) {
      experimentNames.add(e.display_name);
      List<String> variants = new ArrayList<String>();
      for (VariantData v : e.variants)
        variants.add(v.display_name);
      // Every experiment ends with these two choices. "control" is stored like any other variant,
      // while "Default Hash" is matched in storeSelectedOverride and removes the override instead.
      // For an experiment with variants A and B, the list is A, B, control, Default Hash.
      variants.add("control");
      variants.add("Default Hash");
      mExpVariantMap.put(e.display_name, variants);
    }

    mExperimentNames.clear();
    mExperimentNames.addAll(experimentNames);
    mExpAdapter.notifyDataSetChanged();
  }

  private void storeSelectedOverride() {
    if (MobiUtil.isValid(mSelectedExp) && MobiUtil.isValid(mSelectedVar)) {

      // The match ignores case, so picking "Default Hash" drops the experiment's key; for example,
      // {"Exp":"B"} becomes {}.
      if ("default hash".equalsIgnoreCase(mSelectedVar))
        mExperimentOverrides.remove(mSelectedExp);

      else {
        // put replaces any earlier variant for the same experiment; a JSONException is ignored and
        // leaves the object as it was.
        try {
          // add it to the map no matter what
          mExperimentOverrides.put(mSelectedExp, mSelectedVar);

        } catch (JSONException je) {
        }
      }
    }

    // update the textview
    updateSummary();
  }

  private void updateSummary() {
    mSummary.setText("Overrides: " + mExperimentOverrides.toString());
  }

  private void saveSettings() {
    ClientConfigManager.getInstance().setSetting(
        "CONFIG_OVERRIDE_AB_TESTING",
        mExperimentOverrides.length() > 0 ? mExperimentOverrides.toString() : "");
    // Called after setSetting so that the new value is part of what gets saved.
    ClientConfigManager.getInstance().saveConfigurableSettings();
  }

}
