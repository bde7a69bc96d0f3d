/*
 * Starts ActivityCSB with the tab shadows from RealTabs and follows the first-launch dialogs. A
 * fresh launch must show three labelled tabs, each hosting its own activity, and then the EULA
 * dialog. Accepting stores eula and opens the Change Log, whose positive button stores the version
 * string under change. Refusing closes the activity, and the Change Log comes back only when the
 * stored change value differs from 1.6.
 */
package it.android.mio.csbfake;

import static it.android.mio.csbfake.Ui.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Activity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Sandbox.class})
public class LaunchTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);

	// Casts the latest dialog to AlertDialog; the result is null when no dialog was shown.
	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void firstLaunchShowsEulaThenChangeLogAndTheThreeTabs() {
		ActivityCSB activity = Robolectric.buildActivity(ActivityCSB.class).setup().get();

		TabHost tabs = activity.getTabHost();
		String[] labels = {"CALL fake", "SMS fake", "BATTERY fake"};
		Class<?>[] screens = {Tab1Call.class, Tab2SMS.class, Tab3Battery.class};
		// setCurrentTab must make the tab's own activity current in the LocalActivityManager,
		// which is checked against the expected class for each tab.
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			TextView label = tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(labels[i], label.getText().toString());
			assertEquals(screens[i], activity.getLocalActivityManager().getCurrentActivity().getClass());
		}

		AlertDialog eula = latest();
		assertEquals("EULA APPLICATION LICENSE", shadowOf(eula).getTitle().toString());
		// The dialog text must equal what read_file.read_dialog returns for eula_dialog.
		assertEquals(read_file.read_dialog(activity, "eula_dialog").toString(), shadowOf(eula).getMessage().toString());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("CONTRATTO DI LICENZA"));
		assertEquals("Accetto", eula.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		press(eula, AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("eula", false));
		AlertDialog changeLog = latest();
		assertEquals("Change Log", shadowOf(changeLog).getTitle().toString());
		assertEquals(activity.getString(R.string.change_log), shadowOf(changeLog).getMessage().toString());
		// change is written only when the Change Log is closed, not when it opens.
		assertFalse(prefs.contains("change"));

		press(changeLog, AlertDialog.BUTTON_POSITIVE);
		// The stored value matches the one the next test treats as current.
		assertEquals("1.6", prefs.getString("change", null));
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		ActivityCSB activity = Robolectric.buildActivity(ActivityCSB.class).setup().get();
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(prefs.getBoolean("eula", false));
	}

	@Test
	public void changeLogShowsOnlyWhileTheStoredVersionDiffers() {
		// With the EULA accepted and change at 1.6, no dialog appears. Storing 1.5 brings the
		// Change Log back on the next launch.
		prefs.edit().putBoolean("eula", true).putString("change", "1.6").commit();
		Robolectric.buildActivity(ActivityCSB.class).setup();
		assertNull(ShadowAlertDialog.getLatestDialog());

		prefs.edit().putString("change", "1.5").commit();
		Robolectric.buildActivity(ActivityCSB.class).setup();
		assertEquals("Change Log", shadowOf(latest()).getTitle().toString());
	}
}
