/*
 * Covers scheduled fake SMS from entry in AddSms, through the Tab2SMS list, to delivery. Rows live
 * in the SMS table, and the tests read its cek column as 0 for the one armed row, 1 for waiting
 * rows and 2 after delivery. Only one alarm is scheduled at a time, for the earliest waiting row,
 * so adding, editing or deleting a row can move it. In AddSms, menu item 1 saves and item 2 leaves
 * without saving.
 */
package it.android.mio.csbfake;

import static it.android.mio.csbfake.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Uses next calendar year, so every picked date lies ahead of the clock.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

	private AddSms addSms(Intent intent) {
		return Robolectric.buildActivity(AddSms.class, intent).setup().get();
	}

	private static void type(AddSms activity, String number, String text) {
		((EditText) activity.findViewById(R.id.Nome_SMS)).setText(number);
		((EditText) activity.findViewById(R.id.Testo_SMS)).setText(text);
	}

	/**
	 * Fills in, picks the date and time, saves, and returns at() for the same fields. Stored delay
	 * and alarm times are compared against that value.
	 */
	private long addAt(String number, String text, int month, int day, int hour, int minute) {
		AddSms add = addSms(new Intent());
		type(add, number, text);
		pick(add, R.id.Data_SMS, R.id.Ora_SMS, year, month, day, hour, minute);
		shadowOf(add).clickMenuItem(1);
		return at(year, month, day, hour, minute);
	}

	private ContentValues row(long id) {
		return Ui.row(app, "SMS", id);
	}

	private ShadowAlarmManager.ScheduledAlarm armed() {
		return alarms.peekNextScheduledAlarm();
	}

	private static Bundle sms(ShadowAlarmManager.ScheduledAlarm alarm) {
		return extras(alarm, startNewAlarm.ACTION_START_SMS, "bundle_sms");
	}

	@Test
	public void smsWithoutDateAndTimeIsStoredAndArmedForNow() {
		AddSms add = addSms(new Intent());
		type(add, "3339998877", "Ciao");
		// With no date or time picked, the stored delay must be at most the time after saving and
		// no more than a minute before the time before saving. data and ora must be the labels for
		// that delay.
		long before = System.currentTimeMillis();
		shadowOf(add).clickMenuItem(1);
		long after = System.currentTimeMillis();
		assertTrue(add.isFinishing());

		ContentValues v = row(1);
		assertEquals("3339998877", v.getAsString("nome"));
		assertEquals("Ciao", v.getAsString("testo"));
		assertEquals("0", v.getAsString("cek"));
		long delay = v.getAsLong("delay");
		assertTrue(delay <= after && delay > before - 60000);
		assertArrayEquals(labels(delay), new String[] {v.getAsString("data"), v.getAsString("ora")});
		assertEquals(delay, armed().triggerAtTime);
		assertEquals("Ciao", sms(armed()).getString("body"));
	}

	@Test
	public void pickedDateAndTimeArmTheEarliestAndTheListShowsThem() {
		// March is added first and January second. The January row (id 2) takes cek 0 and the
		// alarm, the March row drops to 1, and only one alarm remains.
		long later = addAt("222", "Dopo", Calendar.MARCH, 9, 18, 20);
		long first = addAt("111", "Prima", Calendar.JANUARY, 20, 10, 30);
		ContentValues v = row(2);
		assertEquals("20/01/" + year, v.getAsString("data"));
		assertEquals("10:30", v.getAsString("ora"));
		assertEquals(first, (long) v.getAsLong("delay"));
		assertEquals("0", v.getAsString("cek"));
		assertEquals("1", row(1).getAsString("cek"));
		assertEquals(later, (long) row(1).getAsLong("delay"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, armed().triggerAtTime);
		assertEquals("Prima", sms(armed()).getString("body"));

		// Rows are listed latest time first, so the March SMS is on top, shown with
		// R.drawable.s_rosso.
		Tab2SMS tab = Robolectric.buildActivity(Tab2SMS.class).setup().get();
		ListView list = tab.getListView();
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("222", ((TextView) top.findViewById(R.id.Nome_sms)).getText().toString());
		assertEquals("Dopo", ((TextView) top.findViewById(R.id.Testo_sms)).getText().toString());
		assertEquals("09/03/" + year, ((TextView) top.findViewById(R.id.Data_sms)).getText().toString());
		assertEquals("18:20", ((TextView) top.findViewById(R.id.Ora_sms)).getText().toString());
		assertEquals(R.drawable.s_rosso, shadowOf(((ImageView) top.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void saveRefusesAnEmptyNumberOrText() {
		AddSms add = addSms(new Intent());
		// Each empty field gives its own toast, and nothing is stored or armed.
		type(add, "", "Ciao");
		shadowOf(add).clickMenuItem(1);
		assertEquals(app.getString(R.string.toast_insert_numero), ShadowToast.getTextOfLatestToast());
		type(add, "333", "");
		shadowOf(add).clickMenuItem(1);
		assertEquals(app.getString(R.string.toast_insert_sms), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, count(app, "SMS"));
		assertNull(armed());
		shadowOf(add).clickMenuItem(2);
		assertTrue(add.isFinishing());
	}

	@Test
	public void editDeleteAndDeleteAll() {
		long second = addAt("222", "Due", Calendar.MAY, 2, 12, 0);
		addAt("111", "Uno", Calendar.MAY, 1, 12, 0);
		Tab2SMS tab = Robolectric.buildActivity(Tab2SMS.class).setup().get();
		RoboMenu menu = new RoboMenu();
		tab.onCreateOptionsMenu(menu);
		assertEquals("Fake SMS", menu.findItem(1).getTitle().toString());
		assertEquals("Settings", menu.findItem(2).getTitle().toString());

		contextItem(tab, tab.getListView(), 0, 0);
		Intent edit = shadowOf(tab).getNextStartedActivity();
		// The edit screen opens with the top row's number, date and time. Only the text is
		// changed, so saving keeps the row count and the delay.
		AddSms add = addSms(edit);
		assertEquals("222", ((EditText) add.findViewById(R.id.Nome_SMS)).getText().toString());
		assertEquals("02/05/" + year, ((Button) add.findViewById(R.id.Data_SMS)).getText().toString());
		assertEquals("12:00", ((Button) add.findViewById(R.id.Ora_SMS)).getText().toString());
		((EditText) add.findViewById(R.id.Testo_SMS)).setText("Due bis");
		shadowOf(add).clickMenuItem(1);
		assertEquals(2, count(app, "SMS"));
		assertEquals("Due bis", row(1).getAsString("testo"));
		assertEquals(second, (long) row(1).getAsLong("delay"));

		// Latest first: the armed "Uno" is the second row.
		contextItem(tab, tab.getListView(), 1, 1);
		// Deleting the armed May 1 row moves the alarm to the remaining May 2 row.
		assertEquals(1, count(app, "SMS"));
		assertEquals(second, armed().triggerAtTime);
		assertEquals("Due bis", sms(armed()).getString("body"));

		contextItem(tab, tab.getListView(), 2, 0);
		// Deleting all asks for confirmation first; confirming empties the table and leaves no
		// alarm.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count(app, "SMS"));
		assertNull(armed());
	}

	@Test
	public void aCancelledDatePickerKeepsTheEditedDate() {
		long when = addAt("222", "Due", Calendar.MAY, 2, 12, 0);
		Tab2SMS tab = Robolectric.buildActivity(Tab2SMS.class).setup().get();
		contextItem(tab, tab.getListView(), 0, 0);
		AddSms add = addSms(shadowOf(tab).getNextStartedActivity());
		// Cancelling the date dialog must keep the loaded date, so saving keeps the same delay and
		// alarm.
		add.findViewById(R.id.Data_SMS).performClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		shadowOf(add).clickMenuItem(1);
		assertEquals("02/05/" + year, row(1).getAsString("data"));
		assertEquals(when, (long) row(1).getAsLong("delay"));
		assertEquals(when, armed().triggerAtTime);
	}

	@Test
	public void editingTheArmedSmsAfterAnotherArmsThatOne() {
		long second = addAt("222", "Due", Calendar.MAY, 2, 12, 0);
		addAt("111", "Uno", Calendar.MAY, 1, 12, 0);
		Tab2SMS tab = Robolectric.buildActivity(Tab2SMS.class).setup().get();
		// May 1 is armed. Moving it to June 1 makes May 2 the earliest, so the armed mark and the
		// single alarm switch to row 1.
		contextItem(tab, tab.getListView(), 0, 1);
		AddSms add = addSms(shadowOf(tab).getNextStartedActivity());
		pick(add, R.id.Data_SMS, R.id.Ora_SMS, year, Calendar.JUNE, 1, 12, 0);
		shadowOf(add).clickMenuItem(1);

		assertEquals("0", row(1).getAsString("cek"));
		assertEquals("1", row(2).getAsString("cek"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(second, armed().triggerAtTime);
		assertEquals("Due", sms(armed()).getString("body"));
	}

	/**
	 * Fires the armed alarm and expects the wake lock released and fake_sms started, which closes
	 * itself during create. It then returns the notification posted with id 0.
	 */
	private Notification arrive() {
		alarms.fireAlarm(armed());
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(fake_sms.class.getName(), intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(fake_sms.class, intent).create().get();
		assertTrue(screen.isFinishing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void firedSmsNotifiesWritesTheInboxAndArmsTheNext() {
		// A stored sms_icon sets the notification icon.
		app.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE).edit().putInt("sms_icon", R.drawable.sms_icon3).commit();
		AddSms add = addSms(new Intent());
		type(add, "3330001", "Sono in ritardo");
		shadowOf(add).clickMenuItem(1);
		long next = addAt("444", "Dopo", Calendar.JUNE, 1, 7, 45);

		Notification n = arrive();
		assertEquals(R.drawable.sms_icon3, n.icon);
		assertEquals("3330001", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Sono in ritardo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.sms_mess_menu), n.tickerText.toString());
		// After delivery, row 1 is marked 2 and the June row is armed next.
		assertEquals("2", row(1).getAsString("cek"));
		assertEquals("0", row(2).getAsString("cek"));
		assertEquals(next, armed().triggerAtTime);

		ContentValues inbox = null;
		for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
			if (insert.getUri().toString().equals("content://sms")) {
				inbox = insert.getContentValues();
			}
		}
		assertEquals("3330001", inbox.getAsString("address"));
		assertEquals("Sono in ritardo", inbox.getAsString("body"));
		assertEquals(1, (int) inbox.getAsInteger("type"));
		assertEquals(0, (int) inbox.getAsInteger("read"));
	}

	@Test
	public void pickedContactsNameIsTheSenderAndTheDefaultIconIsTheSecond() {
		AddSms add = addSms(new Intent());
		Bundle contact = new Bundle();
		contact.putString("nome_contatto", "Luca");
		contact.putString("telefono_contatto", "3471112222");
		contact.putString("id_contatto", "1");
		add.findViewById(R.id.Button01).performClick();
		Intent picker = shadowOf(add).getNextStartedActivity();
		assertEquals(SceltaContatto.class.getName(), picker.getComponent().getClassName());
		// The picked contact's number fills the number field, while its name becomes the
		// notification title. With no sms_icon stored, the icon is R.drawable.sms_icon2.
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("dati_contatto", contact));
		assertEquals("3471112222", ((EditText) add.findViewById(R.id.Nome_SMS)).getText().toString());
		((EditText) add.findViewById(R.id.Testo_SMS)).setText("Richiamami");
		shadowOf(add).clickMenuItem(1);

		Notification n = arrive();
		assertEquals("Luca", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.sms_icon2, n.icon);
	}
}
