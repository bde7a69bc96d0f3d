/*
 * Builds and shows a one-button alert on the activity passed to new_alert. The constructor stores
 * nothing, so every call makes and shows a new dialog.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Builds the alert that attivazione shows for the activation server's answer.
 */
public class Dialog_Create {

	public Dialog_Create(Activity activity) {
	}

	/** Shows an alert with the given title, icon and message, closed by its Ok button. */
	public void new_alert(Activity activity, String titolo, int icona, String messaggio) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(titolo);
		alert.setIcon(icona);
		alert.setMessage(messaggio);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing the dialog is all the Ok button does. No choice is reported back to
				// the caller.
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
