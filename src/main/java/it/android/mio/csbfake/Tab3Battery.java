/*
 * Shows an ad banner and one button that opens the fake_battery screen and closes this tab, plus
 * an options menu whose single entry opens Settings.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Tab3Battery extends Activity{

	/**
	 * Used by the click listener below as the Intent's source context.
	 */
	private Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery);

		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// Aggiungiamo l'AdView al layout
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearbattery);
		layout.addView(adView);
		// Avviamo una generica richiesta di pubblicita'
		AdRequest ad = new AdRequest();
		adView.loadAd(ad);
		
		Button pulsante = (Button) findViewById(R.id.Button01);
		// Calling finish() takes this tab off the back stack, so leaving fake_battery does not
		// return here.
		pulsante.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		//apre la finta batteria
                Intent i = new Intent(context, fake_battery.class);
                startActivity(i);
                finish();
            }
            });
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		//crea il menu' opzioni per l'activity
		int GRUPPO=1;
		
		menu.add(GRUPPO,1 ,1,"Settings").setIcon(R.drawable.ic_menu_preferences);

		// I have defined my main menu here ...
		return true;
		
	}
	
	
	/**
	 * Only item id 1 is handled, yet every item reports handled by returning true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==1){
			Intent intent = new Intent(this,Settings.class);
			startActivity(intent);
		}
		return true;	
	}

	

}
