/*
 * Runs a trial of ServiceCall: one handler starts the service, and two others stop it, record the
 * outcome in the MY_PREFERENCE preferences and return to ActivityCSB. Setting test_service to true
 * is what makes Tab1Call's service menu toggle ServiceCall directly instead of reopening this
 * screen, and no_bug records which stop handler was chosen.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class TestServiceCall extends Activity {

	private Intent intent;
	private NotificationManager notification;
	private long tempo;
	private boolean versione;
	private static final int SERVICE_CALL=10;
	private EditText edit1;
	private SharedPreferences preference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.setfastcall_test);
        preference = getSharedPreferences("MY_PREFERENCE", Activity.MODE_PRIVATE);
        Button button1 = (Button) findViewById(R.id.buttons);
        button1.setBackgroundColor(Color.RED);
        button1.setTextColor(Color.WHITE);
        

    	// The same Intent is used to start and stop ServiceCall, so the stop calls target the
    	// service started here.
    	intent = new Intent(this,ServiceCall.class);

    	
	}
	
	
	//parte il service
	public void startSVR (View button){
		// Takes a View so it fits the signature Android requires for a layout onClick handler.
		Toast.makeText(this, R.string.service_spegni, Toast.LENGTH_LONG).show();
		startService(intent);

	}
	
	
	//disabilita il service
	public void stopSVR_SI (View button){//spegne il service

		Toast.makeText(this, R.string.service_test_finito, Toast.LENGTH_LONG).show();

		stopService(intent);
		//SettaPreferenza
		preference.edit().putBoolean("test_service", true).commit();
		// Each value is committed in its own edit; stopSVR_SI stores no_bug as true and stopSVR_NO
		// stores it as false.
		preference.edit().putBoolean("no_bug", true).commit();
		
		Intent intent_home = new Intent(this, ActivityCSB.class);
		startActivity(intent_home);
		// Opens ActivityCSB and finishes, so this test screen is left out of the back stack.
		finish();
	}
	
	public void stopSVR_NO (View button){//spegne il service

		Toast.makeText(this, R.string.service_test_finito, Toast.LENGTH_LONG).show();

		stopService(intent);
		//SettaPreferenza
		preference.edit().putBoolean("test_service", true).commit();
		preference.edit().putBoolean("no_bug", false).commit();

		
		Intent intent_home = new Intent(this, ActivityCSB.class);
		startActivity(intent_home);

		finish();
		
		
	}


}
