/*
 * Lets the user compose or edit a scheduled message with a number, a body, a date and a time. It
 * saves the message to the SMS table and arms an alarm broadcast for it. onCreate loads an
 * existing row when the starting intent carries a "b_extra" bundle with an id. The pickers keep
 * the date and time both in the button labels and in the ora, minuti, giorno, mese and anno
 * fields. Saving turns those fields into an epoch delay, and cek_MetaData_SMS then decides whether
 * this message gets the armed alarm or waits behind an earlier pending one.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AddSms extends Activity {
	private static final int DIALOG_DATA = 1;
	private static final int DIALOG_ORA = 2;
	/**
	 * These date and time fields are shared by the pickers and the save path. mese is one-based
	 * just before the date dialog opens, and zero-based after a pick or a parse, which is the form
	 * Calendario.Delay takes.
	 */
	private int ora;
	private int minuti;
	private int giorno;
	private int mese;
	private int anno;
	private static Calendario c; 
	private EditText nome_sms;
	private EditText testo_sms;
	private static final int SAVE = Menu.FIRST;
	private static final int CANCEL = Menu.FIRST + 1;
	private static final int CEK_CONTACT = 3;
	private static final int SMS_NOTIFY = 4;
	private int[] data;
	private Context context;
	private ReadDB database, db;
	/**
	 * Row id of the message: 0 means a new row, and after an insert it holds the id the database
	 * returned.
	 */
	private long id = 0;
	private Button pulsante_rubrica;
	private Cursor cursore;
	private Button pulsante_data;
	private Button pulsante_ora;
	/**
	 * Holds the date as dd/MM/yyyy with a one-based month once a row is loaded or a date is
	 * picked; until then it keeps its initial "Data" value and saving falls back to today.
	 */
	private String datac="Data";
	private boolean versione;
	/**
	 * Display name of the contact picked from SceltaContatto; it stays empty when the number is
	 * typed by hand, and it travels in the alarm bundle.
	 */
	private String nome_visual = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.add_fsms); 
        nome_sms = (EditText) findViewById(R.id.Nome_SMS);
        testo_sms = (EditText) findViewById(R.id.Testo_SMS);
        pulsante_data = (Button) findViewById(R.id.Data_SMS);
        pulsante_ora = (Button) findViewById(R.id.Ora_SMS);

		// only the full version allows choosing the date
		String packagem = getPackageName();
		if (packagem.equals("it.android.mio.csbfake")){
			versione = true;
		}
		else {
			versione = false;
		}
		AdView adView = new AdView(this, AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads_sms);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd( request );

		
       	Bundle bundle = getIntent().getBundleExtra("b_extra");
    	
    	if (bundle!=null){
        	db = new ReadDB(this);
        	db.OpenDB();
    		cursore = db.SelectCursor("SMS",new String[] {"_id","nome","testo","data","ora"},"_id ="+bundle.getLong("id"), null, null, null, null);
        	while (cursore.moveToNext()){
        		id = cursore.getInt(cursore.getColumnIndex("_id"));
     			String nomec = cursore.getString(cursore.getColumnIndex("nome")).toString();
    			String testoc = cursore.getString(cursore.getColumnIndex("testo")).toString();
    			datac = cursore.getString(cursore.getColumnIndex("data")).toString();
    			String orac = cursore.getString(cursore.getColumnIndex("ora")).toString(); 
    			nome_sms.setText(nomec);
    			testo_sms.setText(testoc);
    			pulsante_data.setText(datac);
    			pulsante_ora.setText(orac);
    			// Splits the stored date back into fields with a zero-based month, e.g.
    			// "05/03/2012" gives giorno 5, mese 2, anno 2012; the "HH:mm" time is split the
    			// same way.
    			String[] explode_data = datac.split("/");
	        	giorno = Integer.parseInt(explode_data[0]);
	        	mese = Integer.parseInt(explode_data[1])-1;
	        	anno = Integer.parseInt(explode_data[2]);
	        	String[] explode_ora = orac.split(":");
	        	ora = Integer.parseInt(explode_ora[0]);
	        	minuti = Integer.parseInt(explode_ora[1]);

        	}
        	db.CloseDB();
        	cursore.close();
     	}

        // c is static, so every instance uses the one assigned here; data holds today's date even
        // when a row was loaded.
        c= new Calendario(); 
        context = this;
        data = c.Data();   
        
        pulsante_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!versione){
					showDialog(SMS_NOTIFY);	
				}
				else {
					// Today is reloaded with a one-based month on each click, so the picker opens
					// on today rather than on a loaded date; onCreateDialog and onPrepareDialog
					// subtract one from mese.
					data = c.Data();
					giorno = data[0];
					mese = data[1];
					anno = data[2];
				
					showDialog(DIALOG_DATA);	
				}
			}
		});
        
        pulsante_ora.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The current time is loaded only while the button still shows the default
				// R.string.ora label; otherwise the loaded or last picked time seeds the dialog.
				if (TextUtils.equals(pulsante_ora.getText(),getResources().getString(R.string.ora))){
					int[] orario = c.Orario();
					ora= orario[0];
					minuti = orario[1];
			
				}
				showDialog(DIALOG_ORA);	
			}
		});
        
        
        pulsante_rubrica = (Button) findViewById(R.id.Button01);
        pulsante_rubrica.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent rubrica = new Intent(context, SceltaContatto.class);
				startActivityForResult(rubrica, CEK_CONTACT);	
			}
		});

               

    }
    
    
    @Override 
    protected Dialog onCreateDialog(int id) { 
        Dialog dialog = null; 



        switch(id) { 
        case DIALOG_DATA: 
        	// The managed dialog is built once; later openings go through onPrepareDialog, which
        	// resets it from the same fields.
        	dialog = new DatePickerDialog(this, id, mDateListener, anno, mese-1, giorno);
           
            break; 
        case DIALOG_ORA: 
        	dialog = new TimePickerDialog(this, id, mTimeListener, ora, minuti, true); 
            break; 
        case SMS_NOTIFY: 
        	AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
			AlertBuilder.create();
			AlertBuilder.setTitle(R.string.dialog_attenzione);
			AlertBuilder.setMessage(R.string.dialog_sms);
			AlertBuilder.setPositiveButton(R.string.si,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
						int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("http://market.android.com/details?id=it.android.mio.csbfake"));
						startActivity(intent);
						dialog.dismiss();
					}
					});
			

			
				AlertBuilder.setNeutralButton(R.string.button_annulla,
			    					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
			  		}
		    	});
		 
			dialog= AlertBuilder.show();			
			break; 
        } 
        return dialog; 
    } 
    
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog) { 
	    switch(id) { 
			case DIALOG_DATA: 
			    DatePickerDialog d = (DatePickerDialog)dialog; 
			    d.updateDate(anno, mese-1, giorno); 
			
			    break; 
			case DIALOG_ORA: 
			    TimePickerDialog t = (TimePickerDialog)dialog;
			    t.updateTime(ora, minuti);
 
		} 
	} 
    
    private final DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, 
                int monthOfYear, int dayOfMonth) {
             	// monthOfYear is zero-based and is stored as is. AggiustaData pads the day and
             	// adds one to the month, so picking 5 March 2012 (monthOfYear 2) labels the button
             	// "05/03/2012".
             	giorno = dayOfMonth;
            	mese = monthOfYear;
            	anno = year; 	
            	String[] aggiusta_data =  c.AggiustaData(giorno, mese);   	
            	datac = aggiusta_data[0] + "/" + aggiusta_data[1] + "/" + year;
            	pulsante_data.setText(datac);
        }
    };
    
    private final TimePickerDialog.OnTimeSetListener mTimeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The label is zero-padded 24-hour time, e.g. 9 and 5 become "09:05".
			ora = hourOfDay;
			minuti = minute;
			String[] aggiusta_ora = c.AggiustaOra(ora, minuti);
			
			pulsante_ora.setText(aggiusta_ora[0]+":"+aggiusta_ora[1]); 
		}
	};
		  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, SAVE, 1, R.string.button_salva);
		menu.add(0, CANCEL, 2, R.string.button_annulla);
		return true ;
	}
	
	


	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		
			case SAVE:
				// nome_sms holds the recipient number, so an empty field blocks saving just as an
				// empty body does.
				if (nome_sms.getText().length() == 0){
					Toast.makeText(this, R.string.toast_insert_numero, Toast.LENGTH_LONG).show();	
				}
				else if (testo_sms.getText().length() == 0) {
					Toast.makeText(this, R.string.toast_insert_sms, Toast.LENGTH_LONG).show();	
				}
				else {
					Calendario c = new Calendario();
			        ContentValues content = new ContentValues();
			        content.put("nome", nome_sms.getText().toString());
			        content.put("testo", testo_sms.getText().toString());
			        // A loaded or picked date is stored as the button text. Otherwise today's date
			        // is padded and stored, and the fields take today with a zero-based month.
			        if (datac != "Data"){
			        	content.put("data",pulsante_data.getText().toString());
			        	// The shown date is read back, so a cancelled picker changes nothing.
			        	String[] explode_data = datac.split("/");
			        	giorno = Integer.parseInt(explode_data[0]);
			        	mese = Integer.parseInt(explode_data[1])-1;
			        	anno = Integer.parseInt(explode_data[2]);
			        }
			        else {
			        	int[] data = c.Data();
			        	int mese_inc = data[1]-1;
			        	String[] data_aggiustata =  c.AggiustaData(data[0], mese_inc);
						content.put("data",data_aggiustata[0]+"/"+data_aggiustata[1]+"/"+data[2]);
						giorno = data[0];
						mese = data[1]-1;
						anno = data[2];	
			        }
			        // The label is stored as the time unless it still shows the default
			        // R.string.ora. In that case the current time is padded, stored and parsed
			        // back into ora and minuti.
			        if (!pulsante_ora.getText().equals(getResources().getString(R.string.ora))) {
			        	content.put("ora",pulsante_ora.getText().toString());
			        }
			        else{
			        	int[] orario = c.Orario(); 
			        	String[] ora_aggiustata = c.AggiustaOra(orario[0], orario[1]);
						content.put("ora",ora_aggiustata[0]+":"+ora_aggiustata[1]);
						ora = Integer.parseInt(ora_aggiustata[0]); 
						minuti = Integer.parseInt(ora_aggiustata[1]);
			        }
			        			        			     
					// Epoch milliseconds of the chosen minute in the default time zone; the same
					// value becomes the row's delay column and the alarm trigger time.
					long cal2 = c.Delay(ora,minuti,giorno,mese,anno);
					
					content.put("delay", cal2);
					database = new ReadDB(this);
					database.OpenDB();
					cek_MetaData_SMS(cal2, content);
					database.CloseDB();
					cursore.close();

					// RESULT_OK is returned only after a save; Cancel and any other item finish
					// without setting a result.
					setResult(RESULT_OK);
					finish();

				}
				

				break;
	
			default:
				finish();
				break;

		}
		return true;
	}
	
	/**
	 * Picks the cek flag for the row being saved and then writes the row. The query finds other
	 * pending rows (cek not 2) due at or before cal2, leaving out this row when editing. If there
	 * are none, this message is the earliest: it gets cek 0 and an alarm. If there are some, it
	 * gets cek 1 and waits.
	 */
	private void cek_MetaData_SMS(long cal2, ContentValues content) {
		cursore = null;
		if (id == 0){
			cursore = database.SelectCursor("SMS", new String[]{"delay"}, "delay<=? and cek!=2", new String[]{Long.toString(cal2)}, null, null, null);
		} else {
			cursore = database.SelectCursor("SMS", new String[]{"delay"}, "delay<=? and cek!=2 and _id!="+id, new String[]{Long.toString(cal2)}, null, null, null);
		}
		if (cursore.getCount() == 0){
			content.put("cek", 0);
			ContentValues values = new ContentValues();
			values.put("cek", 1);
			// This runs before the insert or update, so the row saved next keeps its cek 0 even
			// though it matches cek!=2.
			database.UpdateRow("SMS", values, "cek!=2", null);
		}
		else {
			content.put("cek", 1);
		}
		if (id==0) {   
			// A new row's id is captured here so the alarm bundle and later saves refer to it.
			id = database.InsertDB_SMS(content);
		} else {
			database.UpdateRow("SMS", content, "_id=?", new String[]{Long.toString(id)});

		}

		if (cursore.getCount() == 0){
		 	Intent i = new Intent("it.android.mio.csbfake.ACTION_START_SMS");
	        Bundle b = new Bundle();
	        b.putLong("id_row", id);
	        b.putString("nome",nome_sms.getText().toString());
	        b.putString("body",testo_sms.getText().toString());
	        b.putLong("data",cal2);
	        b.putString("nome_visual",nome_visual);
	        i.putExtra("bundle_sms", b);
	        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast for
	        // this action, so only the newest armed message keeps an alarm. RTC_WAKEUP fires at
	        // wall-clock time cal2 even while the device sleeps.
	        PendingIntent p = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	        alarm.set(AlarmManager.RTC_WAKEUP, cal2, p);

		} 
		else {
			content.put("cek", 1);
			// An armed row moved after another pending one leaves none armed: arm the earliest.
			startNewAlarm.initNewAlarm2_SMS(database, context, 0, 1, c.Data_SMS());
		}


	}


	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only RESULT_OK is handled; a cancelled contact pick leaves the fields as they were.
	    switch (resultCode){
	    case Activity.RESULT_OK:
	    	Bundle b = data.getBundleExtra("dati_contatto");
	        switch(requestCode ) {
	        case CEK_CONTACT: 
	        	nome_sms.setText(b.getString("telefono_contatto"));
	        	nome_visual = b.getString("nome_contatto");
	        	break;
	        }
	    break;
	    }
	    }
	  
   
}
