/*
 * Covers the ways a fast call gets armed, plus the boot re-arming of stored calls and SMS. A fast
 * call is an alarm whose intent has action startNewAlarm.ACTION_START_CALL_FAST and a
 * dati_chiamata bundle, which fastCall() checks and returns. It can be armed by the ServiceCall
 * sensor service after the delay SetServiceCall saves, by a widget tap, or by an incoming SMS
 * carrying a code. Settings pass through the MY_PREFERENCE shared preferences and alarms through
 * the ShadowAlarmManager, both held in fields. Checks that depend on the clock bracket the trigger
 * time between readings taken just before and just after the action.
 */
package it.android.mio.csbfake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import java.time.Duration;

import contacts.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastCallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same preference file the app reads and writes for tempo_down, test_service and
	 * no_bug. Robolectric resets it between tests, so each test starts from defaults.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void host() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	private Bundle fastCall(ShadowAlarmManager.ScheduledAlarm alarm) {
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// The action is checked first, so a bundle from any other kind of alarm fails here instead
		// of being read.
		assertEquals(startNewAlarm.ACTION_START_CALL_FAST, intent.getAction());
		return intent.getBundleExtra("dati_chiamata");
	}

	@Test
	public void setUpSavesTheDelayAndStartsAndStopsTheService() {
		SetServiceCall setUp = Robolectric.buildActivity(SetServiceCall.class).setup().get();
		EditText seconds = setUp.findViewById(R.id.editText_fast);
		// With nothing saved, the field shows 15.
		assertEquals("15", seconds.getText().toString());
		seconds.setText("20");
		setUp.findViewById(R.id.button_salva).performClick();
		// Saving stores the seconds times 1000, so 20 becomes 20000 ms. Saving an empty field
		// falls back to 15000 and writes 15 back into the field.
		assertEquals(20000, prefs.getLong("tempo_down", 0));
		seconds.setText("");
		setUp.findViewById(R.id.button_salva).performClick();
		assertEquals(15000, prefs.getLong("tempo_down", 0));
		assertEquals("15", seconds.getText().toString());

		// Stop stops ServiceCall. The fast button starts it and then closes the screen with
		// RESULT_OK.
		setUp.findViewById(R.id.button_stop).performClick();
		assertEquals(ServiceCall.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		setUp.findViewById(R.id.button_fast).performClick();
		assertEquals(ServiceCall.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(setUp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
	}

	@Test
	public void testScreenStoresWhetherTheCallCame() {
		TestServiceCall test = Robolectric.buildActivity(TestServiceCall.class).setup().get();
		// R.id.buttons starts the service so that a call can arrive. button1 and button2 then
		// record the outcome: both set test_service, but only button1 sets no_bug to true and
		// opens ActivityCSB.
		test.findViewById(R.id.buttons).performClick();
		assertEquals(ServiceCall.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		test.findViewById(R.id.button1).performClick();
		assertTrue(prefs.getBoolean("test_service", false));
		assertTrue(prefs.getBoolean("no_bug", false));
		assertEquals(ActivityCSB.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		assertTrue(test.isFinishing());

		// A new instance is needed because the first one finished. no_bug is read with a default
		// of true, so getting false proves the value was written.
		test = Robolectric.buildActivity(TestServiceCall.class).setup().get();
		test.findViewById(R.id.button2).performClick();
		assertTrue(prefs.getBoolean("test_service", false));
		assertFalse(prefs.getBoolean("no_bug", true));
	}

	private void tilt(SensorManager sensors, Sensor accelerometer, float z) {
		// Sends one accelerometer reading with only z set. The tests use -9.8 and -9.5 for lying
		// face down and 9.8 for lifted.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, z}).build());
	}

	private ShadowAlarmManager.ScheduledAlarm awaitAlarm() throws InterruptedException {
		// The alarm may not exist yet when the delay ends, so this polls up to 500 times at 10 ms.
		// It returns null if no alarm ever appears.
		for (int i = 0; i < 500 && alarms.peekNextScheduledAlarm() == null; i++) {
			Thread.sleep(10);
		}
		return alarms.peekNextScheduledAlarm();
	}

	@Test
	public void faceDownForTheDelayArmsAFastCallFromAContactWithANumber() throws InterruptedException {
		ContactPickerTest.contact(app.getContentResolver(), "Senza numero");
		ContactPickerTest.contact(app.getContentResolver(), "Carla", "3400000001");
		// With a 5000 ms delay, 4 s face down is too short and 5 s is enough.
		prefs.edit().putLong("tempo_down", 5000).commit();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// startCommand(0, 1) runs onStartCommand with flags 0 and start id 1. The service must
		// then toast R.string.service_capovolgi and run in the foreground.
		ServiceController<ServiceCall> service = Robolectric.buildService(ServiceCall.class).create().startCommand(0, 1);
		assertEquals(app.getString(R.string.service_capovolgi), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

		// Lifted before the delay: nothing.
		tilt(sensors, accelerometer, -9.8f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		tilt(sensors, accelerometer, 9.8f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(alarms.peekNextScheduledAlarm());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// Two face-down readings are sent at the same moment. After the full 5 s the service stops
		// itself and arms the call.
		tilt(sensors, accelerometer, -9.8f);
		tilt(sensors, accelerometer, -9.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The call must come from the only contact with a number, with id_row 0.
		Bundle call = fastCall(awaitAlarm());
		assertEquals("Carla", call.getString("nome"));
		assertEquals("3400000001", call.getString("numero"));
		assertEquals(0, call.getLong("id_row"));
	}

	@Test
	public void widgetTapArmsAFastCallInFiveSeconds() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(Widget.class, R.layout.fakec_widget);
		// before and after bracket the click, so a 5 s delay must give a trigger time greater than
		// before + 4000 and at most after + 5000.
		long before = System.currentTimeMillis();
		shadowOf(manager).getViewFor(id).findViewById(R.id.image_widget1).performClick();
		ShadowLooper.idleMainLooper();
		long after = System.currentTimeMillis();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(app.getString(R.string.editext_sconosciuto), fastCall(alarm).getString("nome"));
		assertTrue(alarm.triggerAtTime > before + 4000 && alarm.triggerAtTime <= after + 5000);
		assertEquals("La chiamata partirà tra 5 secondi", ShadowToast.getTextOfLatestToast());

		Ui.ringtoneHost(app);
		// The alarm fires right away, and the started activity is built as fake_call to check the
		// unknown-caller name it shows.
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		fake_call ringing = Robolectric.buildActivity(fake_call.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.editext_sconosciuto), ((TextView) ringing.findViewById(R.id.TextNome)).getText().toString());
	}

	private static byte[] deliverPdu(String body) throws Exception {
		// Joins the fixed head bytes and the body, packed by GsmAlphabet.stringToGsm7BitPacked,
		// into one array, which is sent as the single entry of the pdus extra.
		byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
		byte[] head = {0x00, 0x04, 0x0A, (byte) 0x81, 0x33, 0x13, 0x32, 0x54, 0x76, 0x00, 0x00,
				0x62, 0x21, 0x51, 0x21, 0x43, 0x00, 0x04};
		byte[] pdu = new byte[head.length + text.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(text, 0, pdu, head.length, text.length);
		return pdu;
	}

	private void receiveSms(String body) throws Exception {
		// The SMS_RECEIVED intent goes out as an ordinary app broadcast. The main looper is then
		// idled so the receiver has run before the caller checks alarms.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {deliverPdu(body)});
		app.sendBroadcast(sms);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void smsCodeArmsAFastCallInThirtySecondsAndOtherTextNothing() throws Exception {
		// Ordinary text arms nothing. The CSBF9001 text arms a fast call 30 s later, bracketed the
		// same way as in the widget test.
		receiveSms("Ciao, a dopo");
		assertNull(alarms.peekNextScheduledAlarm());

		long before = System.currentTimeMillis();
		receiveSms("CSBF9001");
		long after = System.currentTimeMillis();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(app.getString(R.string.editext_sconosciuto), fastCall(alarm).getString("nome"));
		assertTrue(alarm.triggerAtTime > before + 29000 && alarm.triggerAtTime <= after + 30000);
	}

	/**
	 * Inserts one CALL or SMS row. CALL rows get a numero column and SMS rows a testo column. data
	 * and ora are fixed labels, while delay carries the trigger time in milliseconds that the boot
	 * test compares alarms against.
	 */
	private static void row(ReadDB db, String table, String name, long delay, int cek) {
		ContentValues v = new ContentValues();
		v.put("nome", name);
		v.put(table.equals("CALL") ? "numero" : "testo", "x");
		v.put("data", "01/01/2000");
		v.put("ora", "00:00");
		v.put("delay", delay);
		v.put("cek", cek);
		if (table.equals("CALL")) {
			db.InsertDB(v);
		} else {
			db.InsertDB_SMS(v);
		}
	}

	private String cek(ReadDB db, String table, String name) {
		// Reads cek from the first row with that name. getString returns it as text, which is why
		// the tests compare it with "0", "1" and "2".
		android.database.Cursor c = db.SelectCursor(table, new String[] {"cek"}, "nome=?", new String[] {name}, null, null, null);
		c.moveToFirst();
		String cek = c.getString(0);
		c.close();
		return cek;
	}

	@Test
	public void bootReArmsTheNextFutureCallAndSmsAndMarksPastOnesDone() {
		// Each table gets one row an hour in the past with cek 0, and two rows ahead (in two hours
		// and in one hour) with cek 1.
		long now = System.currentTimeMillis();
		ReadDB db = new ReadDB(app);
		db.OpenDB();
		for (String table : new String[] {"CALL", "SMS"}) {
			row(db, table, "past", now - 3600000, 0);
			row(db, table, "later", now + 7200000, 1);
			row(db, table, "next", now + 3600000, 1);
		}

		// After the boot broadcast there must be exactly one alarm per table, both at now +
		// 3600000, the nearest future row. The past row becomes 2, the row an hour ahead 0, and
		// the row two hours ahead stays 1.
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		ShadowLooper.idleMainLooper();

		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertEquals(now + 3600000, alarm.triggerAtTime);
		}
		for (String table : new String[] {"CALL", "SMS"}) {
			assertEquals("2", cek(db, table, "past"));
			assertEquals("0", cek(db, table, "next"));
			assertEquals("1", cek(db, table, "later"));
		}
	}
}
