/*
 * Shows the change-log dialog once per app version, keeping the last acknowledged versionName
 * under "change" in the "MY_PREFERENCE" file that Eula also uses.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ChangeLog extends Activity{

	public void show(final Activity activity){
		final SharedPreferences preference = activity.getSharedPreferences("MY_PREFERENCE", 
                Activity.MODE_PRIVATE);  
		String name_change = preference.getString("change", "1.0");
		// A missing key reads as "1.0", so the dialog shows whenever the stored value differs from
		// the current versionName. Since the dialog cannot be cancelled, pressing Ok is what
		// stores the version and stops it from showing again.
		if (!name_change.equals(getCurrentVersion(activity))){
			AlertDialog.Builder changelog_dialog = new AlertDialog.Builder(activity);
			changelog_dialog.setTitle("Change Log");
			changelog_dialog.setMessage(R.string.change_log);
			changelog_dialog.setCancelable(false);
			changelog_dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,int which) {
					preference.edit().putString("change", getCurrentVersion(activity)).commit(); 
				}
			});
			changelog_dialog.create().show();
		}
	}


	public String getCurrentVersion(Context context) {
		String s = "";
		try {
			PackageInfo packageInfo;
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			s = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

}
