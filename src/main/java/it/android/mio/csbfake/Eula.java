/*
 * Shows the license dialog until the user accepts it, recording acceptance as "eula" in the
 * "MY_PREFERENCE" file. Accepting then shows ChangeLog, and declining finishes the calling
 * activity.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class Eula {


	public static boolean show(final Activity activity){
		boolean accepted = false;
		final SharedPreferences preference = activity.getSharedPreferences("MY_PREFERENCE", 
				Activity.MODE_PRIVATE);      
		boolean name_eula = preference.getBoolean("eula", false);  

		if (!name_eula){      

			AlertDialog.Builder eula_dialog = new AlertDialog.Builder(activity);
			eula_dialog.setTitle("EULA APPLICATION LICENSE");

			eula_dialog.setMessage(read_file.read_dialog(activity,"eula_dialog").toString());
			eula_dialog.setPositiveButton("Accetto", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,int which) {
					preference.edit().putBoolean("eula", true).commit(); 
					ChangeLog change = new ChangeLog();
					change.show(activity);

				}
			});
			eula_dialog.setNegativeButton(R.string.button_annulla, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,int which) {
					activity.finish();
				}
			});
			eula_dialog.create().show();
		}
		else{accepted=true;}
		// True only when acceptance was stored before this call; otherwise false is returned while
		// the dialog is still showing.
		return accepted;

	}
}
