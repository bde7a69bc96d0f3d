/*
 * Opens the Settings preference activity and checks its categories and entries, what tapping each
 * one starts, and the dialogs they show. The helpers find an entry by its title in the screen's
 * flattened root adapter and tap it through onItemClick at that position, then idle the main
 * looper so that work posted by the click runs. Stored choices are read from MY_PREFERENCE, or
 * from the default shared preferences for Call Log. read_file and DialogImg are also checked on
 * their own.
 */
package it.android.mio.csbfake;

import static it.android.mio.csbfake.Ui.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);

	/**
	 * Collects only the direct children of the group, in order; entries inside nested groups are
	 * not included.
	 */
	private static List<String> titles(PreferenceGroup group) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			titles.add(group.getPreference(i).getTitle().toString());
		}
		return titles;
	}

	private static int position(PreferenceScreen screen, String title) {
		// The root adapter lists category headers and their entries in one flat list, so the
		// position counts headers too. A title that is not found fails the test with an
		// AssertionError naming it.
		ListAdapter all = screen.getRootAdapter();
		for (int i = 0; i < all.getCount(); i++) {
			if (title.equals(String.valueOf(((Preference) all.getItem(i)).getTitle()))) {
				return i;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	private static Preference find(PreferenceScreen screen, String title) {
		return (Preference) screen.getRootAdapter().getItem(position(screen, title));
	}

	/** Taps an entry as the list does. */
	private static void tap(PreferenceScreen screen, String title) {
		// Passes the flat position from position(), the same index the list would report for that
		// row.
		screen.onItemClick(null, null, position(screen, title), 0);
		ShadowLooper.idleMainLooper();
	}

	private Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	@Test
	public void buildsEveryCategoryAndEntry() {
		Settings settings = open();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Categories are listed by their order: Fast Call 0, Call 1, SMS 2, Battery 3, Info and the full version 4, help 5.
		assertEquals(java.util.Arrays.asList("Fast Call", "Call Settings", "SMS Settings", "Battery Settings",
				"Info", app.getString(R.string.funzioni), app.getString(R.string.help)), titles(screen));
		// screen.getPreference(4) is the Info category, whose version entry must read Ver 1.6.
		assertEquals(java.util.Arrays.asList(app.getString(R.string.app_name2), app.getString(R.string.autore), "Change Log", "EULA", "Bugs"),
				titles((PreferenceGroup) screen.getPreference(4)));
		assertEquals("Ver 1.6", find(screen, app.getString(R.string.app_name2)).getSummary().toString());
		assertEquals("mailto:dev@mail.example", find(screen, app.getString(R.string.autore)).getIntent().getDataString());
		assertEquals(java.util.Arrays.asList(app.getString(R.string.settings_fastcall), app.getString(R.string.test_fastcall)),
				titles((PreferenceGroup) screen.getPreference(0)));
		assertEquals(java.util.Arrays.asList(app.getString(R.string.suoneria), "Call Log", "Audio"),
				titles((PreferenceGroup) screen.getPreference(1)));
		assertEquals(java.util.Arrays.asList(app.getString(R.string.icona_sms), app.getString(R.string.sms_notifica)),
				titles((PreferenceGroup) screen.getPreference(2)));
		assertEquals(java.util.Arrays.asList("Coming Soon", app.getString(R.string.vuoi_avere)),
				titles((PreferenceGroup) screen.getPreference(5)));
		assertEquals(java.util.Arrays.asList("Pop Up", app.getString(R.string.barra_notifiche)),
				titles((PreferenceGroup) screen.getPreference(3)));
		assertEquals(java.util.Arrays.asList(app.getString(R.string.guida)), titles((PreferenceGroup) screen.getPreference(6)));

		// Each tap starts an activity or shows a dialog, and it is read right after the tap,
		// before the next tap adds another.
		tap(screen, app.getString(R.string.vuoi_avere));
		assertEquals(attivazione.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		tap(screen, "Audio");
		assertEquals(audio.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		tap(screen, "Change Log");
		assertEquals(app.getString(R.string.change_log), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void fastCallOpensTheTestUntilItIsDone() {
		Settings settings = open();
		// While test_service is unset, the fast-call entry opens TestServiceCall. Once it is true,
		// the same entry opens SetServiceCall and the test entry still opens TestServiceCall.
		tap(settings.getPreferenceScreen(), app.getString(R.string.settings_fastcall));
		assertEquals(TestServiceCall.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		prefs.edit().putBoolean("test_service", true).commit();
		// A fresh Settings is opened after the preference is written.
		settings = open();
		tap(settings.getPreferenceScreen(), app.getString(R.string.settings_fastcall));
		assertEquals(SetServiceCall.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		tap(settings.getPreferenceScreen(), app.getString(R.string.test_fastcall));
		assertEquals(TestServiceCall.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	private AlertDialog iconDialog(Settings settings) {
		tap(settings.getPreferenceScreen(), app.getString(R.string.icona_sms));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void smsIconDialogPreselectsAndOkStoresTheChoice() {
		Settings settings = open();
		AlertDialog dialog = iconDialog(settings);
		// With no sms_icon stored, radio1 is preselected. The neutral button closes without
		// writing. Positive with radio2 stores R.drawable.sms_icon3, and the next dialog opens
		// with radio2 checked.
		assertTrue(((RadioButton) dialog.findViewById(R.id.radio1)).isChecked());
		((RadioButton) dialog.findViewById(R.id.radio0)).performClick();
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(prefs.contains("sms_icon"));

		dialog = iconDialog(settings);
		((RadioButton) dialog.findViewById(R.id.radio2)).performClick();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(R.drawable.sms_icon3, prefs.getInt("sms_icon", 0));

		dialog = iconDialog(settings);
		assertTrue(((RadioButton) dialog.findViewById(R.id.radio2)).isChecked());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(R.drawable.sms_icon3, prefs.getInt("sms_icon", 0));
	}

	@Test
	public void callLogStaysCheckable() {
		Settings settings = open();
		// Call Log writes call_log to the default shared preferences. A tap leaves it checked,
		// stores true and shows no dialog.
		CheckBoxPreference callLog = (CheckBoxPreference) find(settings.getPreferenceScreen(), "Call Log");
		tap(settings.getPreferenceScreen(), "Call Log");
		assertTrue(callLog.isChecked());
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("call_log", false));
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void helpAndEulaPagesShowTheirRawHtml() {
		Settings settings = open();
		// Each row gives an entry title, the filename extra it must start read_file with, and a
		// text the loaded HTML must contain.
		for (String[] page : new String[][] {{app.getString(R.string.guida), "guida", "Guida di CSB Fake"},
				{"EULA", "eula", "Contratto di licenza"}}) {
			tap(settings.getPreferenceScreen(), page[0]);
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(page[1], intent.getStringExtra("filename"));
			read_file reader = Robolectric.buildActivity(read_file.class, intent).setup().get();
			// getLastLoadData returns the data passed to the WebView's last loadData call, which
			// must be HTML.
			String html = shadowOf((android.webkit.WebView) reader.findViewById(R.id.WebView01)).getLastLoadData().data;
			assertTrue(html.startsWith("<html>"));
			assertTrue(html.contains(page[2]));
		}
	}

	@Test
	public void readFileGivesNullForAMissingPage() {
		// A page name with no matching file gives null.
		assertNull(new read_file().read_file(app, "nothing_here"));
	}

	@Test
	public void imageChoiceShowsBothImages() {
		Robolectric.buildActivity(DialogImg.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter list = dialog.getListView().getAdapter();
		assertEquals(2, list.getCount());
		// The dialog's two rows must show these drawables in this order, matched by resource id.
		int[] images = {R.drawable.auricolare, R.drawable.chiama};
		for (int i = 0; i < 2; i++) {
			ImageView image = list.getView(i, null, dialog.getListView()).findViewById(R.id.ImageView01);
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}
}
