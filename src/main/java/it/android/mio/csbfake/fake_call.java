/*
 * Shows a simulated incoming call screen that rings, shows the caller's name, number and contact
 * photo taken from the "dati_chiamata" bundle, and marks the matching CALL row with cek 2.
 * Answering silences the ringer, switches to the answer layout, starts a chronometer and can play
 * a recorded audio file on the voice-call stream. Ending or rejecting sets the call-log type and
 * finishes. The lifecycle callbacks pair wake-lock acquisition and keyguard disabling on start and
 * resume with release on stop and destroy. onPause restores the ringer mode and schedules the next
 * alarm through startNewAlarm, and onDestroy can write a call-log entry with the elapsed talk
 * time.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;

public class fake_call extends Activity{
	
	private MediaPlayer mediaPlayer;
	private Ringtone suoneria;
	
	/**
	 * wake turns the screen on when acquired, but it is only acquired in onStart, onResume and
	 * onRestart, and always together with lock.disableKeyguard(), so the two are released as a
	 * pair.
	 */
	private PowerManager.WakeLock wake;
	private PowerManager.WakeLock release_wake;
	private KeyguardManager.KeyguardLock lock;
	private PowerManager powerManager;
	
	/**
	 * Points at the activity itself, so the anonymous click listeners and the startNewAlarm calls
	 * can use it as a Context.
	 */
	private Context context = this;
	
	private int i=0;
	private TextView t_n;   // TextView numero chiamata
	private Chronometer t_t; // Cronometro della chiamata
	
	private String nome;
	private String numero;
	private MediaPlayer media;
	
	private  String voce;
	private long id;
	int id_foto;
	Bitmap foto;
	
	private Cursor cursore=null;
	private ReadDB db; 
	
	private String control;
	private String ringtone;
	private boolean log;
	/**
	 * Written as CallLog.Calls.TYPE. It stays 3 (missed) unless the answered call is ended with
	 * the end button, which sets 1 (incoming). An activity destroyed with no button pressed is
	 * therefore logged as missed.
	 */
	private int tipo_log=3;
	private long tempo;
	/** The user's ringer mode, given back on pause and destroy. */
	private int modo_suoneria;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
             
        setContentView(R.layout.incoming_call);
        
        Log.i("FAKE", "Create");
        
        SharedPreferences callPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		log=callPrefs.getBoolean("call_log", false);
        
        SharedPreferences myPrefs = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
		voce=myPrefs.getString("audio", "Nessun audio");
        mediaPlayer  = new MediaPlayer();
        // Captured before the answer button silences the ringer, so onPause and onDestroy can put
        // back the mode the user had.
        modo_suoneria=((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        
        KeyguardManager km  = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
 	    lock = km.newKeyguardLock("keyguard");
        
        powerManager = (PowerManager)getSystemService (Context.POWER_SERVICE);
	    wake=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
	        		PowerManager.SCREEN_BRIGHT_WAKE_LOCK
	        		|PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
		
	    Uri uri_defaul_ring= RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
		SharedPreferences ringPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		// The stored "ring" choice falls back to the system default ringtone URI. When it equals
		// control, the device's actual default ringtone URI from RingtoneManager is played
		// instead; any other stored URI is played as given.
		ringtone=ringPrefs.getString("ring", android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString());
		control="content://settings/system/ringtone";
			
		if(!ringtone.equals(control))
		    {
				suoneria =RingtoneManager.getRingtone(this, Uri.parse(ringtone));
				suoneria.play();	
		    }
		    else
		    {
		    	suoneria = RingtoneManager.getRingtone(this, uri_defaul_ring);
				suoneria.play();
		    }
		
		Intent intent =this.getIntent();
    	// The bundle is required: if the "dati_chiamata" extra is missing, b is null and the next
    	// reads throw.
    	Bundle b=intent.getBundleExtra("dati_chiamata");
    	
    	// Recupero le variabili
    	
    	id=b.getLong("id_row");
    	nome=b.getString("nome"); 
 	    numero=b.getString("numero");
 	    id_foto=b.getInt("id_foto");
 	    
 		BitmapFactory.Options option=new BitmapFactory.Options();
 		// Returns null when the contact has no photo, which leaves the image views empty.
 		foto=loadContactPhoto(this,id_foto,option);

    	TextView text_nome=(TextView)findViewById(R.id.TextNome);  
    	TextView text_tel=(TextView)findViewById(R.id.TextTelefono);
        ImageView img_foto=(ImageView)findViewById(R.id.ImageView01);
        ImageButton img1=(ImageButton)findViewById(R.id.ImageButton01);
        ImageButton img2=(ImageButton)findViewById(R.id.ImageButton02);
    	
    	text_nome.setText(nome);
    	text_nome.setSingleLine();
    	text_nome.setEllipsize(TextUtils.TruncateAt.END);
    	text_tel.setText(numero);
      	img_foto.setImageBitmap(foto);
        	
       	// db stays open for the life of the activity. onPause hands it to startNewAlarm, and
       	// onDestroy closes it.
       	db= new ReadDB (this); 
 		db.OpenDB();		
    		
    	if(id!=0)
    	{
    		db.CloseDB();
    		db= new ReadDB (this); 
    		db.OpenDB();
    			
    		ContentValues content=new ContentValues();	
   			content.put("cek", 2);
   			// The row is matched by its _id, passed as a string argument.
   			db.UpdateRow("CALL", content, "_id=?",new String[] { Long.toString(id)});
    	}
    		
        	img1.setOnClickListener(new View.OnClickListener() {
        	
        		public void onClick(View arg0) {
        				
        			AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        			// The ringer stays silent while the call is answered. onPause and onDestroy
        			// give back the user's mode.
        			amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        				    			
        			setContentView(R.layout.answer);
        			ImageView img_foto_risposta=(ImageView)findViewById(R.id.FotoRisposta);
        			img_foto_risposta.setImageBitmap(foto);
        				    			        			
        			if(suoneria.isPlaying()) suoneria.stop();
        			if(!ringtone.equals(control))suoneria.stop();
        					
        			t_n=(TextView)findViewById(R.id.TextView01);
        		    t_n.setText(numero);
        				
        			t_t=(Chronometer)findViewById(R.id.Cronometro);
        			t_t.start();
        					
        			// "Nessun audio" is the default when no audio file was chosen. Otherwise the
        			// file named voce in the app's f directory plays on the voice-call stream with
        			// the speakerphone off. Any failure is only printed, and the call goes on
        			// silently.
        			if(!voce.equals("Nessun audio"))
        	    	{
        	    		AudioManager audioManager = (AudioManager)getSystemService
        				     (Context.AUDIO_SERVICE);
        				audioManager.setSpeakerphoneOn(false);
        				    			
        				mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        				FileInputStream fis = null;
        				try {
        				fis = new FileInputStream("/data/data/it.android.mio.csbfake/f/"+voce);
        				mediaPlayer.setDataSource(fis.getFD());
        				fis.close();
        	    	    mediaPlayer.prepare();
        	    	    mediaPlayer.start();
        				} 
        				
        				catch (Exception e)
        				{
        				e.printStackTrace();
        				}  
        	    	   
        	    	}	
        					
    				ImageButton img3=(ImageButton)findViewById(R.id.FineIncaming);
    				img3.setOnClickListener(new View.OnClickListener() 
    				{
    					
    					public void onClick(View arg0) {
    						if(mediaPlayer.isPlaying()) mediaPlayer.stop();
    					    t_t.stop();
        					// The stop sound releases its own player when it completes. finish()
        					// runs right after start(), so the sound plays while the activity
        					// closes.
        					media= MediaPlayer.create(context, R.raw.stop_call);
        					media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        						public void onCompletion(MediaPlayer mp) {
        							mp.release();
        						}
        					});
        					t_n.setText(R.string.call_chiamata);
        					media.start();
        					// CALL LOG --> CHIAMATA RICEVUTA
        					t_n.setText(R.string.call_chiamata);
        					// An answered and ended call is logged as incoming. The duration comes
        					// from the chronometer in addToCallLog.
        					tipo_log=1;
        					finish();	
        				}
    				});
        				    			
    		}
    	
    	});  			
        	
        img2.setOnClickListener(new View.OnClickListener()
    	{
        	public void onClick(View arg0) 
    	{
    		// RIFIUTA
        			if(suoneria.isPlaying()) suoneria.stop();
        			// A rejected call keeps the missed type, 3.
        			tipo_log=3;
        		    finish();
    		
    	}
        				
    	});
    }
	
/** Metodo che estrae la foto dalla rubrica */
    
    private static Bitmap loadContactPhoto(Context context, long photoId,
			BitmapFactory.Options options) {
		// ContentUris fornisce le utilità per lavorare con gli identificativi nei Content Urs
		Uri photoUri =
			ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI,
						photoId);
		Cursor photoCursor = null;
		Bitmap photoBm = null;
		// Esegue la query Uri per tutti i contatti individuati
		try {
			// ContentResolver.query()
			photoCursor = context.getContentResolver().query(
					photoUri,
					new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
						
					null, null, null);
			// Estraiamo i dati binari delle mappe
			if (photoCursor != null && photoCursor.moveToFirst()) {
				if (!photoCursor.isNull(0)) {
					byte[] photoData = photoCursor.getBlob(0);
					// Trasformiamo il tutto in una mappa di bit
					photoBm = BitmapFactory.decodeByteArray(
							photoData, 0, photoData.length, options);
				}
			}
		} finally {
			// Chiudo il risultato
			if (photoCursor != null) {
				photoCursor.close();
			}
		}
		return photoBm;
	}
    
 /**
  * The call screen can then be left only through the buttons or by the activity being paused,
  * stopped or destroyed.
  */
 @Override
    public void onBackPressed()
    {
	// disabilito il tasto indietro
	return;
    }
    
   /**
    * Runs on every pause, not only when the call ends, so each pause restores the ringer, stops
    * playback and schedules the next alarm again.
    */
   protected void onPause() 
   {
	   AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
  	   amanager.setRingerMode(modo_suoneria);
           
       if(suoneria.isPlaying()) suoneria.stop();
       if(mediaPlayer.isPlaying()) mediaPlayer.stop();
       Log.i("FAKE", "Pausa");
       if(wake.isHeld())
	   {
	;
	   }
       
       // With a stored row, the next alarm is set from db with cursore, which is still null here.
       // Otherwise initNewAlarm2 gets the current time from Calendario.Data_SMS().
       if(id!=0)
       {
    	     // Se è un record ad evento relativo ad un particolare appuntamento
    		startNewAlarm.initNewAlarm(db,cursore,context,0,1);
       }
       else
       {
    		Calendario data_attuale=new Calendario();
    		long ora_attuale=data_attuale.Data_SMS();
    	// Se è un record ad evento non correlato ad un appuntamento
    		startNewAlarm.initNewAlarm2(db,context,1,0,ora_attuale);
       }
	   
       super.onPause(); 
   }
   
    /**
     * The isHeld guard makes onStart, onResume and onRestart acquire the wake lock at most once
     * between releases.
     */
    protected void onResume() 
    {
	// ACQUIRE
   if(!suoneria.isPlaying())suoneria.play();// nel caso si tolga e si reinccia
   Log.i("FAKE", "Resume - ACQUIRE");
   if(!wake.isHeld())
   {
   lock.disableKeyguard();
   wake.acquire();
   }
   super.onResume();
    }
	
   /**
    * Coming back after being stopped finishes the activity, so the fake call is not shown again.
    * onStop and onDestroy do the actual release.
    */
   protected void onRestart()
	{
	  // ACQUIRE
       if(!wake.isHeld())
       {
       lock.disableKeyguard();
       wake.acquire();
       }
       Log.i("FAKE", "Restart- RELEASE");
       i=1;
       finish();
       super.onRestart();
    }
	
  protected void onStart()
  {
	   // ACQUIRE
     Log.i("FAKE", "Start - ACQUIRE");
	   if(!wake.isHeld())
	  {
	  lock.disableKeyguard();
	  wake.acquire();
	  }
	   super.onStart();
	  }
     
   /**
    * The release happens only while the lock is held, so the keyguard is re-enabled only if this
    * activity disabled it.
    */
   protected void onStop() 
   {
	   // RELEASE
       Log.i("FAKE", "Stop- RELEASE");
       if(wake.isHeld())
       {
       wake.release();
       lock.reenableKeyguard();
       }
       if(suoneria.isPlaying()) suoneria.stop();
       if(mediaPlayer.isPlaying()) mediaPlayer.stop();
       if(!ringtone.equals(control))suoneria.stop();
       super.onStop();
   }
   
   /**
    * Restores the ringer, frees the player and closes db. A call-log entry is written only when
    * the "call_log" preference is on.
    */
   protected void onDestroy()
   {
	// RELEASE
       Log.i("FAKE", "Destroy - RELEASE");
       AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
  	   amanager.setRingerMode(modo_suoneria);
  	   mediaPlayer.release();
  	   db.CloseDB();
	  if(wake.isHeld())
	   {
	   wake.release();
       lock.reenableKeyguard();
	   }
	  
 	  if(log)addToCallLog(nome,numero,tipo_log);
 	  
	super.onDestroy();
	
   }
   
   /**
    * t_t is set only once the call is answered, so a rejected or unanswered call gets duration 0.
    * The duration is in whole seconds: for 135 s elapsed, minuti = 135/60*60 = 120 and secondi =
    * 135%60 = 15, so tempo = 135.
    */
   private void addToCallLog(String nome,String numero,int tipo_log)
   {
	   if(t_t!=null)
	   {
		   // Tempo in secondi
		   long minuti=(SystemClock.elapsedRealtime()-t_t.getBase())/1000/60*60;
		   long secondi=((SystemClock.elapsedRealtime()-t_t.getBase())/1000)%60;
		   tempo=minuti+secondi;
	   }
	   else
		   tempo=0;
	   // The entry is stamped with the current time, marked new, and given the caller's name and
	   // number as cached values, then inserted into the system call log.
	   ContentValues values = new ContentValues();
      values.put(CallLog.Calls.NUMBER, numero);
      values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
      values.put(CallLog.Calls.CACHED_NAME, nome);
      values.put(CallLog.Calls.TYPE, tipo_log);
      values.put(
              CallLog.Calls.DATE, System.currentTimeMillis());
      values.put(CallLog.Calls.DURATION, tempo);
      values.put(CallLog.Calls.NEW, 1);
      values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
      getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
   }
   
}
