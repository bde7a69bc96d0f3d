/*
 * Settings screen for ServiceCall: it shows the face-down countdown stored under "tempo_down" in
 * seconds, starts or stops the service, and saves a new value in milliseconds. Saving is allowed
 * only when the package name matches; otherwise a dialog offers to open a store page.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SetServiceCall extends Activity {

	private SharedPreferences preference;
	/**
	 * True only when the running package name equals the expected one; it decides whether SalvaSec
	 * saves anything.
	 */
	private boolean versione;
	/**
	 * Stored in milliseconds but shown in seconds.
	 */
	private long tempo;
	private Intent intent;
	private EditText edit1;
	private NotificationManager notification;
	private static final int SERVICE_CALL = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setfastcall);

		// Controllo la versione dell'applicazione
		if (getPackageName().equals("it.android.mio.csbfake")) {
			versione = true;
		} else {
			versione = false;
		}

		// Recupera l'oggetto SharedPreference
		preference = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);

		// Legge il valore dall'oggetto preference
		tempo = preference.getLong("tempo_down", 15000);
		// For example, the default 15000 ms becomes 15.
		tempo = tempo / 1000;

		edit1 = (EditText) findViewById(R.id.editText_fast);
		edit1.setSingleLine();
		edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit1.setText(Long.toString(tempo));

		Button button1 = (Button) findViewById(R.id.button_fast);
		Button button2 = (Button) findViewById(R.id.button_stop);
		button1.setBackgroundColor(Color.RED);
		button2.setBackgroundColor(Color.BLUE);
		button1.setTextColor(Color.WHITE);
		button2.setTextColor(Color.WHITE);

		// Intent per il service
		intent = new Intent(SetServiceCall.this, ServiceCall.class);
	}

	// Bottone che fa partire il service
	public void startSVR(View button) {
		// Inizia il service
		startService(intent);

		// Torna nell'interfaccia preinmpostata
		Intent back = new Intent(this, Tab1Call.class);
		// The back intent only carries the result, and finish returns to the caller.
		setResult(Activity.RESULT_OK, back);
		finish();
	}

	// Bottone che ferma il service
	public void stopSVR(View button) {
		// Ferma il service
		stopService(intent);
	}

	// Bottone che salva il tempo inserito
	public void SalvaSec(View button) {
		if (versione) {
			// An empty field stores the 15000 ms default; otherwise the seconds typed are
			// multiplied by 1000, so "20" is stored as 20000.
			if (edit1.length() <= 0) {
				tempo = 15000;
			} else {
				// Legge e converte in mills il valore
				tempo = Long.parseLong(edit1.getText().toString()) * 1000;
			}

			// Salva i dati nell'oggetto SharePreference
			SharedPreferences.Editor editor = preference.edit();
			editor.putLong("tempo_down", tempo);
			editor.commit();
			// Shows the saved value in seconds again, so 20000 is displayed as 20.
			edit1.setText(Long.toString(tempo / 1000));
			Toast.makeText(getBaseContext(), R.string.service_salvato, Toast.LENGTH_SHORT).show();
		} else {
			// When the check fails, nothing is saved; "yes" opens a store page through ACTION_VIEW
			// and "cancel" only closes the dialog.
			AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
			AlertBuilder.create();

			AlertBuilder.setTitle(R.string.dialog_attenzione);
			AlertBuilder.setMessage(R.string.dialog_call_log);
			AlertBuilder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://market.android.com/details?id=it.andorid.mio.csbfake"));
					startActivity(intent);
					dialog.dismiss();
				}
			});

			AlertBuilder.setNeutralButton(R.string.button_annulla,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			AlertBuilder.create().show();
		}
	}
}
