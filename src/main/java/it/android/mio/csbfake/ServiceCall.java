package it.android.mio.csbfake;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

/**
 * Foreground service that watches the accelerometer. If the phone stays face down for tempo_down
 * ms, it picks a random contact with a number and schedules an ACTION_START_CALL_FAST broadcast.
 */
public class ServiceCall extends Service {

	private PowerManager.WakeLock wake;
	private int id_foto;
	private String nome, numero;
	private Sensor accelerometro;
	private SensorManager sensor_manager;
	private Conteggio c = null;
	private boolean repeat = true;
	private static final int SERVICE_CALL = 0;
	private long tempo_down;
	private long id;
	private SharedPreferences preference;
	private static final int ONGOING_NOTIFICATION = 1234;
	public static final String ACTION_START_CALL_FAST = "it.android.mio.csbfake.ACTION_START_CALL_FAST";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Testo della notification
		String clicca;

		// Recupera le preference
		preference = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);

		// Recupera l'informazione dallo stato del check_box
		boolean no_bug = preference.getBoolean("no_bug", false);

		// Blocca lo standby se non è selezionato il check_box
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Acquisilo wakelock
		if (no_bug) {
			// no_bug keeps only the CPU awake. Otherwise the screen is also kept dim-on so sensor
			// events keep arriving.
			wake = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
		} else {
			wake = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "tag");
		}
		wake.acquire();

		// Notification del service in primo piano
		Notification notification = new Notification();
		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		notification.icon = R.drawable.icon_service;
		notification.when = System.currentTimeMillis();
		notification.tickerText = "Service started !";

		// Crea il pending intent
		Intent notificationIntent = new Intent(this, SetServiceCall.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		clicca = (String) getText(R.string.service_clicca);
		notification.setLatestEventInfo(this, "CSB Fake Service", clicca, contentIntent);

		// Running in the foreground makes the system much less likely to kill the service while it
		// waits.
		startForeground(ONGOING_NOTIFICATION, notification);

		sensor_manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Registra il sensore Accelerometro
		accelerometro = sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensor_manager.registerListener(list, accelerometro, SensorManager.SENSOR_DELAY_UI);

		Toast.makeText(this, R.string.service_capovolgi, Toast.LENGTH_SHORT).show();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after a kill, and onCreate registers
		// the sensor again.
		return START_STICKY;
	}

	private SensorEventListener list = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {
			// Recupera il sensore
			Sensor s = event.sensor;

			// Legge i valori del sensore Accelerometro
			if (s.getType() == Sensor.TYPE_ACCELEROMETER) {
				float z = event.values[2];

				// Con lo smartphone capovolto z vale circa -9.8
				if (z <= -9.35) {
					// Prima chiamata conteggio inizia a contare il tempo
					if (c == null) {
						// Legge il tempo dalle preference
						tempo_down = preference.getLong("tempo_down", 15000);

						// The default 15000 ms means 15 seconds face down. The 1000 ms ticks are
						// used only for logging.
						c = new Conteggio(tempo_down, 1000);
						c.start();
					}
					Log.v("SERVICE", " z=" + Float.toString(z) + " IS DOWN !!!");
				} else {
					// Any reading that is not face down cancels the countdown, so the phone must
					// stay down for the whole delay.
					if (c != null) {
						// Annulla il conteggio
						c.cancel();
						c = null;
					}
					Log.v("SERVICE", " z=" + Float.toString(z));
				}
			}

		}

	};

	@Override
	public void onDestroy() {
		wake.release();
		sensor_manager.unregisterListener(list);
		Toast.makeText(getBaseContext(), "Service stopped", Toast.LENGTH_SHORT).show();

		// Toglie l'indcatore notification in primo piano
		stopForeground(true);
		super.onDestroy();
	}

	class Conteggio extends CountDownTimer {

		public Conteggio(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// Ferma il service
			stopSelf();

			// Lancia il thread x la chiamata
			ThreadCall thread = new ThreadCall();
			// startCall runs on a separate thread, so the contact queries stay off the main
			// thread.
			thread.start();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.v("SERVICE2", "c=" + millisUntilFinished / 1000);
		}

	}

	public class ThreadCall extends Thread {
		@Override
		public void run() {
			// Ferma il service
			stopSelf();
			startCall();
		}
	}

	private void startCall() {

		// Utilizzo il content provider di android
		final Cursor cursore = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME },
				"has_phone_number=1", null, ContactsContract.Contacts.DISPLAY_NAME);

		// A random pick needs at least one row. With no contacts nothing is scheduled.
		if (cursore.getCount() >= 1) {
			int v = cursore.getCount();
			Random random = new Random();

			// Cerca un contatto casuale con almeno un numero telefonico
			while (repeat) {
				// Genera un nnumero casuale
				int a = random.nextInt(v);

				// Sposta il cursore in una posizione
				cursore.moveToPosition(a);

				// Estraggo l'id_contatto
				long id_random = cursore.getLong(cursore
						.getColumnIndex(ContactsContract.Contacts._ID));
				final Cursor cursore2 = getContentResolver().query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + "=" + id_random, null, null);
				int c2 = cursore2.getCount();
				// Contacts without Phone rows are skipped and another random position is tried.
				if (c2 != 0) {
					nome = cursore.getString(cursore
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					cursore2.moveToFirst();
					// Only the first phone row of the contact is used.
					numero = cursore2.getString(cursore2.getColumnIndex(Phone.NUMBER));

					// Legge l'id_foto del contatto
					id_foto = cursore2.getInt(cursore2.getColumnIndex(Phone.PHOTO_ID));

					// Ferma il ciclo while()
					repeat = false;
				}
				cursore2.close();
			}

			// Crea il bunble per i dati della chiamata
			Bundle dati_chiamata = new Bundle();
			dati_chiamata.putLong("id_row", 0);
			dati_chiamata.putString("nome", nome);
			dati_chiamata.putString("numero", numero);
			dati_chiamata.putInt("id_foto", id_foto);

			// Crea l'intent con i dati della chiamata
			Intent intent = new Intent(ACTION_START_CALL_FAST);
			intent.putExtra("dati_chiamata", dati_chiamata);

			// Crea un broadcast attraverso un pending intent
			PendingIntent pintent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// Chiede all'AlarmManager di inviare il broadcast
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			// A trigger time of 3 ms after the epoch is already past, so the alarm fires at once.
			alarm.set(AlarmManager.RTC_WAKEUP, 3, pintent);
		}
		// Chiude il cursore della rubrica
		cursore.close();
	}

}
