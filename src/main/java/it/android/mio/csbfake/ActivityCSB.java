/*
 * Builds a tab host with three tabs that start Tab1Call, Tab2SMS and Tab3Battery. After that it
 * either ends the process, when the launching intent has a "classe" extra, or calls Eula.show and
 * possibly the change log.
 */
package it.android.mio.csbfake;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TabHost;

public class ActivityCSB extends TabActivity{
	private final String ID="_id", NUMERO="numero", ORA="ora";
	private final String[] COLONNE= {ID, NUMERO, ORA};
	private final int  ADD_CALL=1;
	
	
	/** Called when the activity is first created. */
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
      
        TabHost tabhost=getTabHost();
       
        tabhost.addTab(tabhost.newTabSpec("tab1")
        		.setIndicator("CALL fake",getResources()
        		.getDrawable(R.drawable.phone_tab))
        		.setContent(new Intent(this, Tab1Call.class)));

        tabhost.addTab(tabhost.newTabSpec("tab2")
        		.setIndicator("SMS fake", getResources()
        		.getDrawable(R.drawable.sms_tab))
        		.setContent(new Intent(this, Tab2SMS.class)));
        
        tabhost.addTab(tabhost.newTabSpec("tab3").setIndicator("BATTERY fake", getResources().getDrawable(R.drawable.battery_tab))
                .setContent(new Intent(this, Tab3Battery.class)));
        
        Intent intent=getIntent();
        if(intent!=null){
        	// Any non-null "classe" extra ends the whole process through System.exit, so the tabs
        	// just added are never shown and neither the EULA nor the change log runs.
        	String classe=getIntent().getStringExtra("classe");
        	if(classe!=null)
        	{
        		
        		System.exit(0);	
        	}
        }
        
        //EULA
        
        Eula.show(this);
        ChangeLog change = new ChangeLog();
        SharedPreferences v = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
        
        // The change log is shown only when the stored "change" value (default "1.0") differs from
        // ChangeLog's current version and "eula" is already true. On a first run with no "eula"
        // stored, nothing is shown.
        if(v.getString("change", "1.0").equals(change.getCurrentVersion(this))!=true && v.getBoolean("eula", false)==true){
            change.show(this);
        }
    }
     
	
	

	
	
}
