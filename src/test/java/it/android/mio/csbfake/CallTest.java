/*
 * Robolectric tests of scheduled fake calls. AddCall saves a row in the "CALL" table and arms an
 * alarm, and Tab1Call lists, edits and deletes those rows. Only the earliest call is armed: its
 * cek is "0", waiting ones have "1", and a fired one has "2". Every change re-arms the earliest
 * call as the single scheduled alarm, with the row's name and id in its extras. ring() fires that
 * alarm, builds the fake_call screen it starts, and then drives answer, decline and end. The call
 * log and ringer mode are checked once the screen is destroyed. Dates use next year, so every
 * picked time is in the future.
 */
package it.android.mio.csbfake;

import static it.android.mio.csbfake.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow records every alarm set, so armed() and fireAlarm work without real time passing.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Next year keeps every picked date later than now, whatever today is.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

	@Before
	public void host() {
		// This runs before each test, ahead of any AddCall or fake_call.
		Ui.ringtoneHost(app);
	}

	private static AddCall addCall(Intent intent) {
		return Robolectric.buildActivity(AddCall.class, intent).setup().get();
	}

	/**
	 * EditText02 holds the name and EditText01 the number.
	 */
	private static void type(AddCall activity, String name, String number) {
		((EditText) activity.findViewById(R.id.EditText02)).setText(name);
		((EditText) activity.findViewById(R.id.EditText01)).setText(number);
	}

	private static void save(AddCall activity) {
		// Menu item 1 saves. It either stores and finishes, or refuses with a toast.
		shadowOf(activity).clickMenuItem(1);
	}

	private ContentValues row(long id) {
		// This reads the "CALL" row with this id through Ui.row. Ids start at 1 in insertion
		// order.
		return Ui.row(app, "CALL", id);
	}

	private ShadowAlarmManager.ScheduledAlarm armed() {
		// This gives the earliest scheduled alarm, or null when none is set.
		return alarms.peekNextScheduledAlarm();
	}

	private static Bundle call(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The call data travels in the alarm's intent, which uses action ACTION_START_CALL, under
		// the "dati_chiamata" bundle.
		return extras(alarm, startNewAlarm.ACTION_START_CALL, "dati_chiamata");
	}

	/**
	 * Button03 opens the date picker and Button02 the time picker. This returns the millis the
	 * saved row should hold, so callers can compare it with delay and the alarm time.
	 */
	private long addAt(String name, int month, int day, int hour, int minute) {
		AddCall add = addCall(new Intent());
		type(add, name, "0612345");
		pick(add, R.id.Button03, R.id.Button02, year, month, day, hour, minute);
		save(add);
		return at(year, month, day, hour, minute);
	}

	private static int light(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The row's imageView1 drawable shows the call's state as a coloured light.
		return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void callWithoutDateAndTimeIsStoredAndArmedForNow() {
		long before = System.currentTimeMillis();
		AddCall add = addCall(new Intent());
		type(add, "Mario", "3331234567");
		save(add);
		long after = System.currentTimeMillis();
		assertTrue(add.isFinishing());

		ContentValues v = row(1);
		assertEquals("Mario", v.getAsString("nome"));
		assertEquals("3331234567", v.getAsString("numero"));
		assertEquals("0", v.getAsString("cek"));
		long delay = v.getAsLong("delay");
		// The lower bound allows up to a minute before the click, since the stored time may be cut
		// to the minute.
		assertTrue(delay <= after && delay > before - 60000);
		// The date and time labels are exactly those of the stored delay.
		assertArrayEquals(labels(delay), new String[] {v.getAsString("data"), v.getAsString("ora")});

		assertEquals(delay, armed().triggerAtTime);
		assertEquals("Mario", call(armed()).getString("nome"));
		// id_row ties the alarm back to row 1 so the call can be updated when it fires.
		assertEquals(1L, call(armed()).getLong("id_row"));
	}

	@Test
	public void pickedDateAndTimeArmTheEarliestCallAndLightTheList() {
		long later = addAt("Later", Calendar.FEBRUARY, 25, 9, 5);
		long first = addAt("First", Calendar.JANUARY, 20, 10, 30);

		ContentValues v = row(2);
		assertEquals("20/01/" + year, v.getAsString("data"));
		assertEquals("10:30", v.getAsString("ora"));
		assertEquals(first, (long) v.getAsLong("delay"));
		assertEquals("0", v.getAsString("cek"));
		// Adding an earlier call moves the first one from armed ("0") to waiting ("1").
		assertEquals("1", row(1).getAsString("cek"));
		assertEquals(later, (long) row(1).getAsLong("delay"));
		// Only one alarm exists: the earlier one replaced the other.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, armed().triggerAtTime);
		assertEquals("First", call(armed()).getString("nome"));

		Tab1Call tab = Robolectric.buildActivity(Tab1Call.class).setup().get();
		ListView list = tab.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Rows are ordered by time, latest first, so "Later" (February) is row 0 and "First"
		// (January) is row 1.
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("Later", ((TextView) top.findViewById(R.id.Nome)).getText().toString());
		assertEquals("0612345", ((TextView) top.findViewById(R.id.Numero)).getText().toString());
		assertEquals("25/02/" + year, ((TextView) top.findViewById(R.id.Data)).getText().toString());
		assertEquals("09:05", ((TextView) top.findViewById(R.id.Ora)).getText().toString());
		// Waiting "Later" (cek "1") shows s_rosso, and armed "First" (cek "0") shows s_giallo.
		assertEquals(R.drawable.s_rosso, light(list, 0));
		assertEquals(R.drawable.s_giallo, light(list, 1));
	}

	@Test
	public void aTimeAloneIsForTodayAndADateAloneKeepsTheCurrentTime() {
		AddCall add = addCall(new Intent());
		type(add, "Oggi", "1");
		add.findViewById(R.id.Button02).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Only a time is picked, so the date is today.
		time.updateTime(23, 59);
		press(time, AlertDialog.BUTTON_POSITIVE);
		Calendar before = Calendar.getInstance();
		save(add);
		assertEquals(at(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH), 23, 59),
				(long) row(1).getAsLong("delay"));

		add = addCall(new Intent());
		type(add, "Luglio", "2");
		add.findViewById(R.id.Button03).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, Calendar.JULY, 7);
		press(date, AlertDialog.BUTTON_POSITIVE);
		before = Calendar.getInstance();
		save(add);
		Calendar after = Calendar.getInstance();
		long delay = row(2).getAsLong("delay");
		// Only a date is picked, so the current hour and minute are used. The clock is read before
		// and after saving, in case the minute changes during the save.
		assertTrue(delay == at(year, Calendar.JULY, 7, before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE))
				|| delay == at(year, Calendar.JULY, 7, after.get(Calendar.HOUR_OF_DAY), after.get(Calendar.MINUTE)));
		assertArrayEquals(new String[] {"07/07/" + year, row(2).getAsString("ora")}, labels(delay));
	}

	@Test
	public void saveRefusesAnEmptyNumberAndNamesABlankCallerUnknown() {
		AddCall add = addCall(new Intent());
		// With an empty number, the save is refused with a toast. No row and no alarm are made,
		// and the screen stays open.
		type(add, "Mario", "");
		save(add);
		assertEquals(app.getString(R.string.toast_insert_numero), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, count(app, "CALL"));
		assertNull(armed());

		// A retry on the same screen works. The blank name is stored and armed as "Sconosciuto",
		// and the row is id 1 because the refused try made no row.
		type(add, "", "555");
		save(add);
		assertEquals("Sconosciuto", row(1).getAsString("nome"));
		assertEquals("Sconosciuto", call(armed()).getString("nome"));
	}

	@Test
	public void editLoadsTheRowAndUpdatesIt() {
		addAt("Anna", Calendar.MARCH, 3, 8, 0);
		Tab1Call tab = Robolectric.buildActivity(Tab1Call.class).setup().get();
		// Context item 1 on row 0 starts AddCall with an intent that names the row. The screen
		// opens filled in from it.
		contextItem(tab, tab.getListView(), 1, 0);
		Intent edit = shadowOf(tab).getNextStartedActivity();
		assertEquals(AddCall.class.getName(), edit.getComponent().getClassName());

		AddCall add = addCall(edit);
		assertEquals("Anna", ((EditText) add.findViewById(R.id.EditText02)).getText().toString());
		assertEquals("03/03/" + year, ((Button) add.findViewById(R.id.Button03)).getText().toString());
		assertEquals("08:00", ((Button) add.findViewById(R.id.Button02)).getText().toString());
		type(add, "Anna B", "777");
		pick(add, R.id.Button03, R.id.Button02, year, Calendar.APRIL, 4, 9, 15);
		save(add);

		// Editing updates row 1 instead of adding a new one.
		assertEquals(1, count(app, "CALL"));
		ContentValues v = row(1);
		assertEquals("Anna B", v.getAsString("nome"));
		assertEquals("777", v.getAsString("numero"));
		assertEquals("04/04/" + year, v.getAsString("data"));
		assertEquals(at(year, Calendar.APRIL, 4, 9, 15), armed().triggerAtTime);
	}

	@Test
	public void editingTheArmedCallAfterAnotherArmsThatOne() {
		// Rows 1..3 are Feb 2, Jan 25 (armed) and Apr 20. Latest first, Giulia's Jan 25 row is
		// position 2.
		long second = addAt("Sconosciuto", Calendar.FEBRUARY, 2, 9, 0);
		addAt("Giulia R.", Calendar.JANUARY, 25, 7, 30);
		addAt("Terza", Calendar.APRIL, 20, 18, 0);
		Tab1Call tab = Robolectric.buildActivity(Tab1Call.class).setup().get();
		contextItem(tab, tab.getListView(), 1, 2);
		AddCall add = addCall(shadowOf(tab).getNextStartedActivity());
		assertEquals("Giulia R.", ((EditText) add.findViewById(R.id.EditText02)).getText().toString());
		pick(add, R.id.Button03, R.id.Button02, year, Calendar.APRIL, 20, 12, 0);
		// Moving Giulia to Apr 20 12:00 makes Feb 2 the earliest. So row 1 becomes armed, row 2
		// waits, and the alarm moves to row 1.
		save(add);

		assertEquals("0", row(1).getAsString("cek"));
		assertEquals("1", row(2).getAsString("cek"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(second, armed().triggerAtTime);
		assertEquals("Sconosciuto", call(armed()).getString("nome"));
		assertEquals(1L, call(armed()).getLong("id_row"));
	}

	@Test
	public void aDateAndTimePickedBeforeTheScreenTurnsAreSaved() {
		ActivityController<AddCall> controller = Robolectric.buildActivity(AddCall.class, new Intent()).setup();
		type(controller.get(), "Turn", "3470000009");
		pick(controller.get(), R.id.Button03, R.id.Button02, year, Calendar.DECEMBER, 15, 20, 0);
		// Recreating the activity, as a rotation does, must keep the picked date and time. Both
		// the row and the alarm use them.
		AddCall add = controller.recreate().get();
		assertEquals("15/12/" + year, ((Button) add.findViewById(R.id.Button03)).getText().toString());
		save(add);
		assertEquals(at(year, Calendar.DECEMBER, 15, 20, 0), (long) row(1).getAsLong("delay"));
		assertEquals(at(year, Calendar.DECEMBER, 15, 20, 0), armed().triggerAtTime);
	}

	@Test
	public void cancelledPickersKeepTheShownDateAndTime() {
		long when = addAt("Anna", Calendar.MARCH, 3, 8, 0);
		Tab1Call tab = Robolectric.buildActivity(Tab1Call.class).setup().get();
		contextItem(tab, tab.getListView(), 1, 0);
		AddCall add = addCall(shadowOf(tab).getNextStartedActivity());
		add.findViewById(R.id.Button03).performClick();
		// Cancelling each picker leaves the values loaded from the row, so the saved time stays
		// the original one.
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		add.findViewById(R.id.Button02).performClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		save(add);
		assertEquals("03/03/" + year, row(1).getAsString("data"));
		assertEquals(when, (long) row(1).getAsLong("delay"));
		assertEquals(when, armed().triggerAtTime);
	}

	@Test
	public void unpickedDateAndTimeAreTodayAfterTheProcessIsRestarted() {
		ActivityController<AddCall> controller = Robolectric.buildActivity(AddCall.class, new Intent()).setup();
		Bundle state = new Bundle();
		// The saved state goes through a real Parcel and back, as after a process restart. The new
		// activity is then set up from it.
		controller.saveInstanceState(state);
		Parcel out = Parcel.obtain();
		state.writeToParcel(out, 0);
		byte[] bytes = out.marshall();
		Parcel in = Parcel.obtain();
		in.unmarshall(bytes, 0, bytes.length);
		in.setDataPosition(0);
		AddCall add = Robolectric.buildActivity(AddCall.class, new Intent()).setup(in.readBundle(AddCall.class.getClassLoader())).get();
		type(add, "Dopo", "3470000010");
		save(add);
		ContentValues v = row(1);
		assertArrayEquals(labels(v.getAsLong("delay")), new String[] {v.getAsString("data"), v.getAsString("ora")});
		// With nothing picked, saving after the restore still gives the current time. The test
		// allows two minutes.
		assertTrue(Math.abs(v.getAsLong("delay") - System.currentTimeMillis()) < 120000);
	}

	@Test
	public void listRowsShowAboveTheBanner() {
		addAt("Uno", Calendar.MAY, 1, 12, 0);
		addAt("Due", Calendar.MAY, 2, 12, 0);
		addAt("Tre", Calendar.MAY, 3, 12, 0);
		Tab1Call tab = Robolectric.buildActivity(Tab1Call.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = tab.getListView();
		// The banner is the second child of the list's parent.
		View banner = ((ViewGroup) list.getParent()).getChildAt(1);
		// The list is taller than three rows, and all three are laid out. The list ends where the
		// banner, 50 px high, begins.
		assertTrue(list.getHeight() > 3 * list.getChildAt(0).getHeight());
		assertEquals(3, list.getChildCount());
		assertEquals(list.getBottom(), banner.getTop());
		assertEquals(50, banner.getHeight());
	}

	@Test
	public void deletingTheArmedCallArmsTheNextAndDeleteAllAsksFirst() {
		long second = addAt("Second", Calendar.MAY, 2, 12, 0);
		addAt("First", Calendar.MAY, 1, 12, 0);
		addAt("Third", Calendar.MAY, 3, 12, 0);
		Tab1Call tab = Robolectric.buildActivity(Tab1Call.class).setup().get();

		// Rows are listed latest first: the armed "First" is the last one.
		contextItem(tab, tab.getListView(), 2, 2);
		assertEquals(2, tab.getListView().getAdapter().getCount());
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(second, armed().triggerAtTime);
		assertEquals("Second", call(armed()).getString("nome"));
		assertEquals("0", row(1).getAsString("cek"));

		// Context item 3 deletes all rows, but it asks first.
		contextItem(tab, tab.getListView(), 3, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_mess_canc), shadowOf(confirm).getMessage().toString());
		// Answering no keeps both rows.
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, count(app, "CALL"));
		contextItem(tab, tab.getListView(), 3, 0);
		// The second menu pick is pressed through the dialog object captured after the first one.
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count(app, "CALL"));
		assertEquals(0, tab.getListView().getAdapter().getCount());
		// With no rows left, no alarm stays armed.
		assertNull(armed());
	}

	@Test
	public void optionsMenuOpensAddCallAndSettings() {
		Tab1Call tab = Robolectric.buildActivity(Tab1Call.class).setup().get();
		RoboMenu menu = new RoboMenu();
		tab.onCreateOptionsMenu(menu);
		// Menu ids 1, 2 and 3 are, in order, add call, settings and service.
		assertEquals("Fake CALL", menu.findItem(1).getTitle().toString());
		assertEquals("Settings", menu.findItem(2).getTitle().toString());
		assertEquals("Start/StopService", menu.findItem(3).getTitle().toString());
		shadowOf(tab).clickMenuItem(1);
		assertEquals(AddCall.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		shadowOf(tab).clickMenuItem(2);
		assertEquals(Settings.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// Until the face-down test is done, the service item opens the test; then it starts the service.
		shadowOf(tab).clickMenuItem(3);
		assertEquals(TestServiceCall.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// The flag is set, and a fresh tab is built after it. That tab starts ServiceCall and
		// finishes itself.
		app.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("test_service", true).commit();
		tab = Robolectric.buildActivity(Tab1Call.class).setup().get();
		shadowOf(tab).clickMenuItem(3);
		assertEquals(ServiceCall.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(tab.isFinishing());
	}

	private ActivityController<fake_call> ring() {
		// Firing the alarm and idling the looper lets its receiver run, and the receiver starts
		// fake_call. The test builds the screen from that intent.
		alarms.fireAlarm(armed());
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(fake_call.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(fake_call.class, intent).setup();
	}

	private static void close(ActivityController<fake_call> controller) {
		assertTrue(controller.get().isFinishing());
		// Pausing, stopping and destroying the screen runs its teardown. The log, ringer and
		// next-alarm checks all come after this.
		controller.pause().stop().destroy();
	}

	private List<ContentValues> callLog() {
		List<ContentValues> log = new ArrayList<ContentValues>();
		// Only inserts into the call log URI count. Other inserts the resolver saw are skipped.
		for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
			if (insert.getUri().equals(CallLog.Calls.CONTENT_URI)) {
				log.add(insert.getContentValues());
			}
		}
		return log;
	}

	@Test
	public void firedCallRingsIsAnsweredEndedLoggedAndArmsTheNext() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("call_log", true).commit();
		AddCall add = addCall(new Intent());
		type(add, "Now", "3330001");
		save(add);
		long next = addAt("Next", Calendar.JUNE, 1, 7, 45);

		ActivityController<fake_call> controller = ring();
		fake_call screen = controller.get();
		assertEquals("Now", ((TextView) screen.findViewById(R.id.TextNome)).getText().toString());
		assertEquals("3330001", ((TextView) screen.findViewById(R.id.TextTelefono)).getText().toString());
		// Once fired, the row's cek becomes "2".
		assertEquals("2", row(1).getAsString("cek"));

		// ImageButton01 answers. The number and a chronometer then show, and FineIncaming ends the
		// call with the ended label.
		screen.findViewById(R.id.ImageButton01).performClick();
		assertEquals("3330001", ((TextView) screen.findViewById(R.id.TextView01)).getText().toString());
		assertNotNull(screen.findViewById(R.id.Cronometro));
		screen.findViewById(R.id.FineIncaming).performClick();
		assertEquals(app.getString(R.string.call_chiamata), ((TextView) screen.findViewById(R.id.TextView01)).getText().toString());
		close(controller);

		assertEquals(1, callLog().size());
		// Type 1 is CallLog.Calls.INCOMING_TYPE, because an answered call is logged as incoming.
		assertEquals(1, (int) callLog().get(0).getAsInteger(CallLog.Calls.TYPE));
		assertEquals("3330001", callLog().get(0).getAsString(CallLog.Calls.NUMBER));
		assertEquals("Now", callLog().get(0).getAsString(CallLog.Calls.CACHED_NAME));

		// After the call ends, the next row is armed: June 1, row 2, cek "0".
		assertEquals(next, armed().triggerAtTime);
		assertEquals("Next", call(armed()).getString("nome"));
		assertEquals("0", row(2).getAsString("cek"));
	}

	@Test
	public void theRingerModeIsGivenBackAfterTheCall() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts on vibrate. It is silent while the call is answered and back to
		// vibrate after the screen is destroyed.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		AddCall add = addCall(new Intent());
		type(add, "Muto", "222");
		save(add);
		ActivityController<fake_call> controller = ring();
		controller.get().findViewById(R.id.ImageButton01).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		controller.get().findViewById(R.id.FineIncaming).performClick();
		close(controller);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void declinedCallIsLoggedAsMissedOnlyWhenCallLogIsOn() {
		AddCall add = addCall(new Intent());
		type(add, "Nobody", "111");
		save(add);
		ActivityController<fake_call> controller = ring();
		// ImageButton02 declines. With call_log unset, nothing is logged.
		controller.get().findViewById(R.id.ImageButton02).performClick();
		close(controller);
		assertTrue(callLog().isEmpty());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("call_log", true).commit();
		add = addCall(new Intent());
		type(add, "Nobody", "111");
		save(add);
		controller = ring();
		controller.get().findViewById(R.id.ImageButton02).performClick();
		close(controller);
		assertEquals(1, callLog().size());
		// Type 3 is CallLog.Calls.MISSED_TYPE. A declined call is logged as missed once call_log
		// is on.
		assertEquals(3, (int) callLog().get(0).getAsInteger(CallLog.Calls.TYPE));
	}
}
