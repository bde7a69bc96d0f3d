package it.android.mio.csbfake;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class fake_sms extends Activity{
	
	private PowerManager.WakeLock wake;
	
	private ReadDB db;
	private String sms_mess;
	
	private Bundle b;
	
	private PendingIntent p;
	
	private Cursor cursore=null;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_fcall);
    
        // Recupero l'icona dalle preference
        SharedPreferences myPrefs = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
		int icona=myPrefs.getInt("sms_icon",R.drawable.sms_icon2);
        
        
     	// Recupero le impostazioni per la notifica dell'sms
        String nuovo_sms=(String)getText(R.string.sms_mess_menu);
        SharedPreferences smsPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		sms_mess=smsPrefs.getString("sms_mess", nuovo_sms);
		
		PowerManager powerManager = (PowerManager)getSystemService (POWER_SERVICE);
		// Acquired here and released in onDestroy, which follows the finish() at the end of
		// onCreate.
		wake=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"tag");
		wake.acquire();
        		
		final String SMS_MIME_TYPE = "vnd.android-dir/mms-sms";
			Notification notifica=new Notification();
			notifica.flags|=Notification.FLAG_AUTO_CANCEL;
			notifica.icon=icona;
		    notifica.when=System.currentTimeMillis();
		    notifica.tickerText=sms_mess;
		    notifica.defaults|=Notification.DEFAULT_SOUND;
		    Intent defineIntent=new Intent(Intent.ACTION_MAIN);
		    // ACTION_MAIN with the mms-sms MIME type targets the messaging app.
		    // FLAG_UPDATE_CURRENT reuses any PendingIntent with request code 0.
		    defineIntent.setType(SMS_MIME_TYPE);
		    p= PendingIntent.getActivity(this, 0, defineIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		      
		    b=getIntent().getBundleExtra("bundle_sms");
            
		    // Capisco se devo visualizzare il nome visuale o il nome effettivo
		    
            long id=b.getLong("id_row");
            String nome;
            // A non-empty nome_visual wins over nome. nome_visual must be present, since a null
            // value makes equals throw.
            if(b.getString("nome_visual").equals("")) nome=b.getString("nome");
            else nome=b.getString("nome_visual");
            
            // SETTO IL RECORD COME LETTO
            
            db= new ReadDB (this);
    		db.OpenDB();
    		
    		ContentValues content=new ContentValues();
    		content.put("cek", 2);	
    		db.UpdateRow("SMS", content, "_id=?",new String[] { Long.toString(id)});	
    		
    		 	
    		// Cerco se esistono altri sms inseriti a cui serve una notifica.
    		startNewAlarm.initNewAlarm_SMS(db,cursore,this);
    		
    		
		    notifica.setLatestEventInfo(this,nome,b.getString("body"),p);
			
			NotificationManager notificaManager= 
				(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		    
			// Notification id 0 is fixed, so each new fake SMS replaces the previous notification.
			notificaManager.notify(0,notifica);
			
	
			b=getIntent().getBundleExtra("bundle_sms");
			
			// Inserimento SMS nei Log dell'sms
			ContentValues values=new ContentValues();
			// The inbox row uses the real "nome" as its address, not the display name. It is
			// stored unread (READ 0) with status -1 and type inbox (1).
			values.put(fake_sms.ADDRESS,b.getString("nome"));
			values.put(fake_sms.DATE,b.getLong("data"));
			values.put(fake_sms.READ,0);
			values.put(fake_sms.STATUS,-1);
			values.put(fake_sms.TYPE,fake_sms.MESSAGE_TYPE_INBOX);
    		values.put(fake_sms.BODY,b.getString("body"));
    		Uri inserted=Uri.parse("content://sms");
    		getContentResolver().insert(inserted, values);
    		
    		finish();
	
	}
	
	protected void onDestroy() 
	{
	// RELEASE
		super.onDestroy();
		if(wake.isHeld())
		{
		wake.release();
		}
		
	    // Runs on every destroy, after super.onDestroy(), so ActivityCSB is always shown once the
	    // fake SMS is done.
	    Intent i=new Intent(this,ActivityCSB.class);
	    i.putExtra("classe", "fake_sms");
	    startActivity(i);
    
	}
	
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	
	public static final String BODY = "body";
	public static final String ADDRESS = "address";
	public static final String DATE = "date";
	public static final String READ = "read";
	   public static final String PERSON = "person";
	   public static final int MESSAGE_TYPE_INBOX = 1;
	  public static final int MESSAGE_TYPE_SENT = 2;
   
   
}
