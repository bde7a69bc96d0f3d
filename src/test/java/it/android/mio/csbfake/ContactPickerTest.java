/*
 * Drives the contact picker from start to finish under Robolectric. Each test fills the provider
 * registered in host() through contact(), opens AddCall or AddSms, and lets pick() tap through
 * SceltaContatto's contact list and its number dialog. pick() then hands the picker's result back
 * to the activity that opened it, so the assertions can read the fields that result filled. The
 * call test goes further: it saves, fires the scheduled alarm and builds fake_call from the
 * activity the alarm started, checking that the photo row stored for the contact reaches the
 * ringing screen.
 */
package it.android.mio.csbfake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import contacts.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Adds a contact to the stand-in provider as the phone's contacts app would; returns its id. */
	static long contact(ContentResolver resolver, String name, String... numbers) {
		ContentValues c = new ContentValues();
		c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// The provider's insert returns a URI ending in the new row id. Parsing its last segment
		// gives the id that each phone row then references through Phone.CONTACT_ID. With no
		// numbers the loop adds nothing, so that contact has no phone row at all.
		long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, c).getLastPathSegment());
		for (String number : numbers) {
			ContentValues p = new ContentValues();
			p.put(Phone.CONTACT_ID, id);
			p.put(Phone.NUMBER, number);
			resolver.insert(Phone.CONTENT_URI, p);
		}
		return id;
	}

	@Before
	public void host() {
		// Registered before every test so that queries under ContactsContract.AUTHORITY are
		// answered by ContactsStandIn, including those made by the picker.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Ui.ringtoneHost(app);
	}

	/** Runs the picker opened by "activity" and taps the contact, then its number. */
	private Intent pick(Activity activity, String name, String number) throws InterruptedException {
		activity.findViewById(R.id.Button01).performClick();
		// The click starts the picker by intent. The same intent builds SceltaContatto and later
		// keys receiveResult, so the result matches the request that produced it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SceltaContatto picker = Robolectric.buildActivity(SceltaContatto.class, intent).setup().get();
		// While it loads, the picker must show a ProgressDialog, and the dialog must be gone once
		// the adapter is set.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		ListView list = picker.getListView();
		// The adapter appears only after loading ends, so this polls up to 500 times at 10 ms
		// (about 5 seconds). Each round drains the main looper so that work posted to it can run.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(wait.isShowing());
		ListAdapter contacts = list.getAdapter();
		// Three contacts exist, but only two have numbers. Expecting 2 rows, none of them showing
		// the number-less contact, checks that such contacts are left out.
		assertEquals(2, contacts.getCount());
		int row = -1;
		for (int i = 0; i < contacts.getCount(); i++) {
			String shown = ((TextView) contacts.getView(i, null, list).findViewById(R.id.NomeC)).getText().toString();
			assertNotEquals("Senza numero", shown);
			if (shown.equals(name)) {
				row = i;
			}
		}
		// Clicking the row opens a dialog listing that contact's numbers. The entry whose
		// R.id.r_dialog_tel text equals number is clicked, and that must finish the picker with
		// RESULT_OK.
		contacts.getView(row, null, list).performClick();
		ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.listView_tel);
		int count = numbers.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			TextView shown = numbers.getAdapter().getView(i, null, numbers).findViewById(R.id.r_dialog_tel);
			if (shown.getText().toString().equals(number)) {
				numbers.getAdapter().getView(i, null, numbers).performClick();
			}
		}
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// receiveResult passes the picker's result intent to the opener's onActivityResult, which
		// fills its fields. Without this call the assertions on the opener would see empty fields.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void pickedContactFillsTheCallAndItsPhotoShowsWhenItRings() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		contact(resolver, "Senza numero");
		long anna = contact(resolver, "Anna", "0611", "3471234567");
		contact(resolver, "Bruno", "0622");
		// A 4x4 PNG is stored as a Data row for Anna. Its width of 4 is what the last assertion
		// recognises on the ringing screen, and photoId must come back in the alarm as id_foto.
		Bitmap face = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(Phone.CONTACT_ID, anna);
		photo.put(Photo.PHOTO, png.toByteArray());
		long photoId = Long.parseLong(resolver.insert(ContactsContract.Data.CONTENT_URI, photo).getLastPathSegment());

		AddCall add = Robolectric.buildActivity(AddCall.class).setup().get();
		// Anna has two numbers, so the dialog offers both; the second one is chosen.
		Intent result = pick(add, "Anna", "3471234567");
		assertEquals(Long.toString(anna), result.getBundleExtra("dati_contatto").getString("id_contatto"));
		assertEquals("Anna", ((EditText) add.findViewById(R.id.EditText02)).getText().toString());
		assertEquals("3471234567", ((EditText) add.findViewById(R.id.EditText01)).getText().toString());
		// Menu item 1 saves the call, which schedules the alarm read below.
		shadowOf(add).clickMenuItem(1);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// getSavedIntent reads the intent held by the alarm's PendingIntent, so its extras can be
		// checked before the alarm fires.
		Intent armed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(photoId, armed.getBundleExtra("dati_chiamata").getInt("id_foto"));
		// Firing sends the PendingIntent. Idling the main looper lets whatever receives it run,
		// and the activity it starts is then built as fake_call.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		fake_call ringing = Robolectric.buildActivity(fake_call.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ImageView shown = ringing.findViewById(R.id.ImageView01);
		assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void pickedContactGivesTheSmsItsNumber() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		contact(resolver, "Senza numero");
		contact(resolver, "Anna", "0611");
		contact(resolver, "Bruno", "0622");
		AddSms add = Robolectric.buildActivity(AddSms.class).setup().get();
		// For AddSms the pick fills R.id.Nome_SMS with the chosen number, not the contact's name.
		pick(add, "Bruno", "0622");
		assertEquals("0622", ((EditText) add.findViewById(R.id.Nome_SMS)).getText().toString());
	}
}
