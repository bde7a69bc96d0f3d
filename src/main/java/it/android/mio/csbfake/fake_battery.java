/*
 * Shows an imitation of a low-battery screen in full screen: a status bar with the current time
 * and icons, plus a warning dialog that cannot be cancelled. The default shared preferences choose
 * the look. "barra" selects the bar and icon set, and "popup" selects the dialog layout; both
 * default to "Android 2.2" and fall back to the 2.3 style for any other value. onCreate builds the
 * bar and requests the dialog through showDialog, which calls onCreateDialog. Both dialog buttons,
 * and any pause, finish the activity.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class fake_battery extends Activity {
	private static final int BATTERY_LOW = 1;
	/**
	 * The API level threshold; at or below it the wallpaper is painted by hand instead of coming
	 * from a wallpaper theme.
	 */
	private static final int ANDROID_1X_LAST_VERSION = 4;
	private Context context = this;
	private AlertDialog.Builder alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		int ver_android = Build.VERSION.SDK_INT;

		// controllo versione di android
		boolean osVersion1x = ver_android <= ANDROID_1X_LAST_VERSION;
		// setTheme must run before super.onCreate and setContentView, or the theme does not apply
		// to the window.
		if (osVersion1x)
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		else
			// visibilita' dello sfondo
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		// caricamento del layout
		setContentView(R.layout.fake_battery);
		// On API 4 or lower, the wallpaper drawable is set as the layout background.
		if (osVersion1x) {
			// sfondo
			WallpaperManager w = WallpaperManager.getInstance(this);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_fb);
			layout.setBackgroundDrawable(w.getDrawable());
		}
		setContentView(R.layout.fake_battery);
		// Requests the managed dialog; the Activity calls onCreateDialog the first time the id is
		// shown.
		showDialog(BATTERY_LOW);
		// calendario di sistema
		Calendario cal = new Calendario();
		int[] orologio = cal.Orario();
		String orario;
		// aggiusta ora con 0
		String[] aggiusta_orario = cal.AggiustaOra(orologio[0], orologio[1]);
		orario = aggiusta_orario[0] + ":" + aggiusta_orario[1];
		// visualizza ora sulla barra superiore
		TextView view_orologio = (TextView) findViewById(R.id.orologio);
		view_orologio.setText(orario);

		SharedPreferences sPreference = PreferenceManager
				.getDefaultSharedPreferences(this);
		TableRow tlayout = (TableRow) findViewById(R.id.T2);
		Drawable barra, rete, segnale, batteria;
		// Any value other than "Android 2.2" loads the 2.3 drawables, including stored values that
		// match neither style.
		if (sPreference.getString("barra", "Android 2.2").equals("Android 2.2")) {
			// barra di notifiche del 2.2
			barra = getResources().getDrawable(R.drawable.barra_froyo);
			// icone del 2.2
			rete = getResources().getDrawable(R.drawable.icona_3g);
			segnale = getResources().getDrawable(R.drawable.icona_segnale);
			batteria = getResources().getDrawable(R.drawable.icona_batteria);
		} else {
			// barra di notifiche del 2.3
			barra = getResources().getDrawable(R.drawable.barra_ginger);
			// icone del 2.3
			rete = getResources().getDrawable(R.drawable.icona_3g23);
			segnale = getResources().getDrawable(R.drawable.icona_segnale23);
			batteria = getResources().getDrawable(R.drawable.icona_batteria23);
		}
		tlayout.setBackgroundDrawable(barra);
		ImageView rete_img = (ImageView) findViewById(R.id.I1);
		ImageView segnale_img = (ImageView) findViewById(R.id.I2);
		ImageView batteria_img = (ImageView) findViewById(R.id.I3);
		rete_img.setImageDrawable(rete);
		segnale_img.setImageDrawable(segnale);
		batteria_img.setImageDrawable(batteria);

	}

	/**
	 * Builds the warning dialog for BATTERY_LOW from the "popup" preference, with either the 2.2
	 * layout with title, text and icon, or the 2.3 layout with only an image. Any other id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case BATTERY_LOW:
			SharedPreferences sPreference2 = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Both layouts are inflated with the dialog_custom view looked up in the current
			// content as their parent; when that lookup finds nothing, the layout is inflated with
			// no parent.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// preferenze dell'utente
			if (sPreference2.getString("popup", "Android 2.2").equals(
					"Android 2.2")) {
				// finestra di notifica
				View layout = inflater.inflate(R.layout.caricare,
						(ViewGroup) findViewById(R.id.dialog_custom));
				TextView TextDialog;
				// finestra di notifica
				TextDialog = (TextView) layout.findViewById(R.id.TextDialog);
				// messaggio iniziale
				TextDialog.setText(R.string.popup_batteria);
				// immagine dialogo
				ImageView ImageDialog = (ImageView) layout
						.findViewById(R.id.ImageDialog);
				ImageDialog.setImageResource(R.drawable.spina);
				// creazione di una finestra
				alert = new AlertDialog.Builder(context);
				alert.setTitle(R.string.popup_batteria_titolo);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setView(layout);
				alert.setCancelable(false);
			} else {
				// android 2.3.x
				View layout23 = inflater.inflate(R.layout.caricare23,
						(ViewGroup) findViewById(R.id.dialog_custom));
				// immagine da caricare
				ImageView ImageDialog23 = (ImageView) layout23
						.findViewById(R.id.ImageDialog);
				ImageDialog23.setImageResource(R.drawable.s23);
				alert = new AlertDialog.Builder(context);
				alert.setInverseBackgroundForced(true);
				alert.setView(layout23);
				alert.setCancelable(false);
			}
			// The Ok and battery buttons do the same thing: each dismisses the dialog and finishes
			// the activity.
			alert.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							fake_battery.this.finish();
						}
					});

			alert.setNeutralButton(R.string.button_batteria,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							fake_battery.this.finish();
						}
					});
			AlertDialog alertDialog = alert.create();
			dialog = alertDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	// preparare il dialog
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	// chiude l'activity quando va in pausa
	@Override
	protected void onPause() {
		// Finishes on any pause, so leaving the screen ends the imitation and it must be started
		// again.
		super.onPause();
		finish();
	}

}
