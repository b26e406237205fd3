/*
 * Opens the settings screen by its link and waits for start-up. It then opens the A/B dialog from
 * the side menu, picks an experiment and a variant by their spinner labels, and applies and saves
 * the choice. Apply is checked through the summary text and save through the default shared
 * preferences. Reopening the dialog must show the kept override, and choosing "Default Hash" must
 * remove the key. Screens.closeAll runs after each test.
 */
package com.symerex.client.connect.mobile.easteregg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.symerex.client.connect.Screens;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.settings.SettingsActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The easter-egg dialog (G5): it offers the experiments of the backend's A/B configuration and keeps
 * the variant chosen for one as an override.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ABEasterEggDialogTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Opens the dialog by the side menu's "Test Settings" row, scrolled to as the user does. */
    private static View openDialog(Activity screen) throws Exception {
        AppSession.tapMenuRow(screen, "Test Settings");
        Screens.idle(300);
        // The dialog is found by its fragment tag. If it never showed, findFragmentByTag gives
        // null and getView throws.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("AB_easter_egg");
        return dialog.getView();
    }

    private static void choose(View dialog, int spinner, String item) throws Exception {
        // Items are matched with equals against the adapter's objects, so a label matches only if
        // the adapter holds it as that String.
        Spinner list = (Spinner) dialog.findViewById(spinner);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.setSelection(i);
                // The pause lets the selection's listeners run before the next choice. The tests
                // always set the experiment before the variant.
                Screens.idle(100);
                return;
            }
        }
        // A label the spinner does not offer fails the test and names the missing label.
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void dialogForcesAVariantOfAnExperimentFromTheConfiguration() throws Exception {
        Screens.grantPermissions();
        SettingsActivity settings = Screens.open("symerex://connect/settings/about");
        Screens.waitForStartUp();

        View dialog = openDialog(settings);
        choose(dialog, R.id.experiment_spinner, "Free trial banner");
        choose(dialog, R.id.variant_spinner, "Banner below");
        dialog.findViewById(R.id.ab_apply_button).performClick();
        // After apply, the summary shows the overrides as JSON mapping the experiment name to the
        // chosen variant.
        assertEquals("Overrides: {\"Free trial banner\":\"Banner below\"}",
                ((TextView) dialog.findViewById(R.id.ab_override_summary)).getText().toString());
        dialog.findViewById(R.id.ab_save_button).performClick();
        Screens.idle(100);
        SharedPreferences kept = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Saving stores the same JSON under CONFIG_OVERRIDE_AB_TESTING in the default preferences.
        assertEquals("{\"Free trial banner\":\"Banner below\"}", kept.getString("CONFIG_OVERRIDE_AB_TESTING", null));

        // Opened again it shows the kept override; "Default Hash" takes it away.
        dialog = openDialog(settings);
        assertEquals("Overrides: {\"Free trial banner\":\"Banner below\"}",
                ((TextView) dialog.findViewById(R.id.ab_override_summary)).getText().toString());
        choose(dialog, R.id.experiment_spinner, "Free trial banner");
        choose(dialog, R.id.variant_spinner, "Default Hash");
        dialog.findViewById(R.id.ab_apply_button).performClick();
        dialog.findViewById(R.id.ab_save_button).performClick();
        Screens.idle(100);
        // After "Default Hash" is saved, the key must be gone entirely rather than kept as an
        // empty map.
        assertFalse(kept.contains("CONFIG_OVERRIDE_AB_TESTING"));
    }
}
