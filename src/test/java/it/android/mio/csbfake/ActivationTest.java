/*
 * Robolectric tests of the activation screen. Each test opens attivazione with phone-state
 * permission and a fixed device id. The tests then check four cases: an empty e-mail is stopped by
 * a toast, the form reaches a listening ActivationServer, a missing server gives its own dialog,
 * and the donation button opens a web page. activate() ties them together: it types the e-mail,
 * clicks Attiva, then waits for the progress dialog to close before reading the answer dialog.
 */
package it.android.mio.csbfake;

import static it.android.mio.csbfake.Ui.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import activation.ActivationServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private attivazione page;

	@Before
	public void open() {
		// The permission and device id are set before the activity is built. The server test
		// expects this exact id as imei_attivazione.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		page = Robolectric.buildActivity(attivazione.class).setup().get();
	}

	/** Sends the e-mail and waits for the answer's dialog. */
	private AlertDialog activate(String email) throws InterruptedException {
		((EditText) page.findViewById(R.id.email_attivazione)).setText(email);
		page.findViewById(R.id.ButtonAttiva).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		// This polls at most 1000 times, 10 ms apart, so about 10 s. Idling the main looper lets
		// the posted answer run and close the progress dialog.
		for (int i = 0; i < 1000 && wait.isShowing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(wait.isShowing());
		// Once the progress dialog is gone, the latest dialog must be the answer alert. If it is
		// not, the cast fails the test.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void emptyEmailIsRefusedWithAToast() {
		page.findViewById(R.id.ButtonAttiva).performClick();
		assertEquals(app.getString(R.string.toast_email_attivazione), ShadowToast.getTextOfLatestToast());
		// An empty e-mail shows no dialog at all, not even the progress one.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theServerReceivesEmailAndImeiAndItsRefusalIsShown() throws Exception {
		// The server listens on port 80 and keeps the last form posted to it. The assertions read
		// the e-mail and id from that form.
		ActivationServer server = new ActivationServer(80);
		try {
			AlertDialog answer = activate("me@mail.example");
			assertEquals("me@mail.example", server.lastForm().get("email_attivazione"));
			assertEquals("356938035643809", server.lastForm().get("imei_attivazione"));
			assertEquals(app.getString(R.string.dialog_attenzione), shadowOf(answer).getTitle().toString());
			assertEquals(app.getString(R.string.dialog_no_attivazione), shadowOf(answer).getMessage().toString());
			// A refused activation must not write the full_version flag.
			assertFalse(app.getSharedPreferences("MY_PREFERENCE", 0).contains("full_version"));
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void noServerGivesTheNoServerDialog() throws Exception {
		// With nothing listening, the answer is the no-server message rather than a refusal.
		AlertDialog answer = activate("me@mail.example");
		assertEquals(app.getString(R.string.dialog_noserver_attivazione), shadowOf(answer).getMessage().toString());
		press(answer, AlertDialog.BUTTON_POSITIVE);
		assertFalse(answer.isShowing());
	}

	@Test
	public void donationButtonOpensItsPage() {
		page.findViewById(R.id.ButtonDonazione).performClick();
		Intent web = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Only the start of the URL is checked, so the rest of the link can change without
		// breaking the test.
		assertTrue(web.getDataString().startsWith("https://www.paypal.com/"));
	}
}
