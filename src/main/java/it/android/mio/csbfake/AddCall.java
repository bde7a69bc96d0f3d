/*
 * Creates or edits one row of the CALL table that describes a scheduled fake call, and sets a
 * broadcast alarm when that row is the earliest pending one. onCreate loads an existing row when
 * an "ItemId" bundle is passed. A contact picker and two picker dialogs then fill in the name,
 * number, date and time, and the Save menu item writes the row. The date, time and button labels
 * are fields shared by the dialogs, the save path and rotation state. Save parses the labels back
 * unless they still hold the "Data" and "Ora" placeholders. cek_MetaData then uses the delays of
 * the other pending rows to decide whether this row's alarm is set here.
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
import android.provider.ContactsContract;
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

public class AddCall extends Activity{
	
	private AlertDialog.Builder AlertBuilder;
	private EditText edit_nome, edit_numero;
	private final int SAVE=1, CANCEL=2;
	private static final int TIME_DIALOG=1, DATA_DIALOG=2;
	/**
	 * Value for the "foto" column, taken from the loaded row or from the chosen contact's
	 * PHOTO_ID. It stays 0 when neither is set.
	 */
	private int id_foto;
	private Button pulsante_ora, pulsante_data;
	/**
	 * The literal labels "Ora" and "Data" mean no time or date has been picked. Save compares the
	 * labels against exactly these strings.
	 */
	private String phone="", nome="", ora_button="Ora", data_button="Data", data_split[]= {}, ora_split[]={};
	/**
	 * Working date and time shared by the dialogs, the save path and the saved instance state.
	 * orario holds the time that c.Orario() returned.
	 */
	private int Giorno, Mese, Anno, mHour, mMinute, orario[];
	private Calendario c;
	private int[] data;
	private Context context=this;
	/**
	 * True only when the package name equals the exact string tested in onCreate. It decides
	 * whether the date button opens a date picker or the notice dialog.
	 */
	private boolean versione;
	private Cursor cursore;
	private ReadDB database; 
	/**
	 * Id of the row being edited; 0 means a new row. cek_MetaData overwrites it with the id that
	 * InsertDB returns.
	 */
	private long id=0;
	
	private static final int SCELTA_CONTATTO=1, CHANGE_LOG = 3;
	private static final int PROGRAM_VERSION=6;
	public static final int NO_DATA_DIALOG=4;
	
	private DatePicker edit_data;
	
	
	AlarmManager alarm;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_fcall);
		edit_nome=(EditText) findViewById(R.id.EditText02);
		edit_numero=(EditText) findViewById(R.id.EditText01);
		Button pulsante =(Button) findViewById(R.id.Button01);
		pulsante_ora=(Button) findViewById(R.id.Button02);
		pulsante_data=(Button) findViewById(R.id.Button03);
		
		
		
		//Ads###########################
		String packagem=getPackageName();
		
		if(packagem.equals("it.android.mio.csbfake")){
			versione=true;
		}
		else{
			versione=false;
		}
		
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_ads);
        // Add the adView to it
        layout.addView(adView);
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
		//##########################

		Bundle bundle = getIntent().getBundleExtra("ItemId");
		
		if(bundle!=null){
			
			// A passed bundle means an existing row is being edited, so its fields are read back
			// into the form.
			id=bundle.getLong("ItemId");
			
			database= new ReadDB(this);
			database.OpenDB();
			
			
			
			cursore=database.SelectCursor("CALL", new String[]{"_id", "nome", "numero", "data", "ora", "foto"}, "_id"+"=?", new String[]{Long.toString(id)}, null, null, null);
			if(cursore.moveToFirst()){
				
				int id_nome= cursore.getColumnIndex("nome");
				int id_numero=cursore.getColumnIndex("numero");
				int id_data=cursore.getColumnIndex("data");
				int id_time=cursore.getColumnIndex("ora");
				id_foto=cursore.getInt(cursore.getColumnIndex("foto"));
				
				String nome_visual=cursore.getString(id_nome);
				String numero_visual=cursore.getString(id_numero);
				
				edit_nome.setText(nome_visual);
				edit_numero.setText(numero_visual);
				
				data_button=cursore.getString(id_data);
				// The "data" column is stored as day/month/year. For example, "05/03/2012" gives
				// Giorno 5, Mese 2 and Anno 2012. A value in another format makes parseInt throw
				// NumberFormatException.
				data_split=data_button.split("/");
				Giorno=Integer.parseInt(data_split[0]);
				Mese=Integer.parseInt(data_split[1])-1;
				Anno=Integer.parseInt(data_split[2]);
				setButtonLabel(pulsante_data, data_button);
				
				
				ora_button=cursore.getString(id_time);
				// The "ora" column is hour:minute. For example, "09:30" gives mHour 9 and mMinute
				// 30.
				ora_split=ora_button.split(":");
				mHour=Integer.parseInt(ora_split[0]);
				mMinute=Integer.parseInt(ora_split[1]);
				setButtonLabel(pulsante_ora, ora_button);
			}
				// If no row matches, the labels keep their placeholders and the fields keep their
				// defaults.
				database.CloseDB();
				cursore.close();
		}
		
		
		
		pulsante.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, SceltaContatto.class);
				// The chosen contact comes back through onActivityResult under SCELTA_CONTATTO.
				startActivityForResult(intent, SCELTA_CONTATTO);
			}
		});
		
		
		
		
		c=new Calendario();
		// This time, captured once at creation, is what save falls back to when no time was
		// picked.
		orario=c.Orario();
		

        
        
        pulsante_ora.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each press restarts the picker from the current time and overwrites mHour and
				// mMinute. The label keeps the previously picked time until a new one is set.
				orario=c.Orario();
				mHour=orario[0];
				mMinute=orario[1];
				showDialog(TIME_DIALOG);
			}
		});
        
        
        
        
        
        
        
        
        // This date is also the fallback that save uses when the date label still reads "Data".
        data=c.Data();
        
        pulsante_data.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				if(versione){
					data=c.Data();
					Giorno=data[0];
					Mese=data[1];
					Anno=data[2];
					showDialog(DATA_DIALOG);
				}
				else{
					showDialog(NO_DATA_DIALOG);
				}
				
				
			}
		});
		
		
	}
	
private DatePickerDialog.OnDateSetListener mDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {         
		
			// The picker's month is stored in Mese as passed. The label is built from
			// c.AggiustaData(Giorno, Mese) plus the year, and save later parses that label rather
			// than reusing these fields.
			public void onDateSet(DatePicker view, int mYear, int monthOfYear, int dayOfMonth) 
		        {
						Giorno=dayOfMonth;
			  			Mese=monthOfYear;
			  			Anno=mYear;
			  			
			  			String[] data_aggiustata=c.AggiustaData(Giorno, Mese);

			  			data_button= data_aggiustata[0] + "/" + data_aggiustata[1] + "/" + Anno;  			
			  			setButtonLabel(pulsante_data, data_button);
		        }
		
		};
		
private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		    new TimePickerDialog.OnTimeSetListener() {
		        public void onTimeSet(TimePicker view, int hourOfDay, int minute) { 
		        
			        mHour = hourOfDay;
			        mMinute = minute;
			        
			        // The two strings from AggiustaOra are joined with ":" into the label that
			        // save splits again.
			        String[]  ora_aggiustata=c.AggiustaOra(mHour, mMinute);
			        
			        ora_button=ora_aggiustata[0]+":"+ora_aggiustata[1];
			      	setButtonLabel(pulsante_ora, ora_button);
		        }
		    };

@Override
protected Dialog onCreateDialog(int id) {
    // Managed dialogs are created once per id through this method. onPrepareDialog then refreshes
    // the picker values before each later showing.
    switch (id) {
    case TIME_DIALOG:
        return new TimePickerDialog(this,
        		id,
                mTimeSetListener, mHour, mMinute, true);
    case DATA_DIALOG:
    	// The date picker opens at month Mese-1, using the fields set by the date button.
    	return new DatePickerDialog(this, id, mDateSetListener, Anno, Mese-1, Giorno);
    case NO_DATA_DIALOG:
    	AlertBuilder=new AlertDialog.Builder(this);
		AlertBuilder.create();
		
		AlertBuilder.setTitle(R.string.dialog_attenzione);
		AlertBuilder.setMessage(R.string.dialog_data);
		AlertBuilder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens a store details page through ACTION_VIEW and then
				// dismisses the dialog.
				Intent intent = new Intent(Intent.ACTION_VIEW, 
				  		 Uri.parse("http://market.android.com/details?id=it.andorid.mio.csbfake"));

				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		AlertBuilder.setNeutralButton(R.string.button_annulla, new DialogInterface.OnClickListener() 
		{									
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		return AlertBuilder.show();
		
    }
    return null;
}

@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    // Only the two pickers are refreshed here, so a cached picker reopens at the current field
    // values. NO_DATA_DIALOG needs no refresh.
    switch (id) {
    case TIME_DIALOG:
        ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
        break;
        
    case DATA_DIALOG:
    	((DatePickerDialog)dialog).updateDate(Anno, Mese-1, Giorno);
    	break;
    	
    }
}


			    
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK is handled, so a cancelled contact pick leaves the form unchanged.
		switch(resultCode){
		
		case RESULT_OK:
			switch(requestCode){
			case SCELTA_CONTATTO:{
									// The returned bundle carries the id, phone and name of the
									// contact. The phone rows for that contact id are queried only
									// to read PHOTO_ID.
									Bundle contatto=data.getBundleExtra("dati_contatto");
									String id_selected=contatto.getString("id_contatto");
									cursore=null;
									cursore=getContentResolver().query(
									                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									                null ,
									                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									                        + "=?", new String[] { id_selected },
									                null);
									int id_photox= cursore.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
									
									// Name, phone and photo are taken only when at least one phone
									// row exists. Otherwise phone keeps its earlier value, which
									// is empty at first, and the toast appears instead.
									if(cursore.moveToFirst()){
										phone=contatto.getString("telefono_contatto");
										nome=contatto.getString("nome_contatto");
										id_foto=cursore.getInt(id_photox);
									}
									
									if(cursore!=null){
			        					cursore.close();
			        				}
									
									if(phone.length()==0){
										Toast.makeText(this, R.string.toast_nonumero, Toast.LENGTH_LONG).show();
									}
									else{										
										edit_nome.setText(nome);
										edit_numero.setText(phone);
									}
									
									break;
								}
			
			}
			break;			
		}
	
}
	
	
//Menu per salvare o annullare #############################################################
	
@Override
public boolean onCreateOptionsMenu(Menu menu) {
		int GROUP=1;
		
	
		// The item ids SAVE and CANCEL also serve as their order within the group.
		menu.add(GROUP, SAVE, SAVE, R.string.button_salva);
		menu.add(GROUP, CANCEL, CANCEL, R.string.button_annulla);
		
	
		return true;
}
	

		
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	
	if((item.getItemId())==SAVE){
		// An empty number blocks saving and keeps the activity open.
		if(edit_numero.getText().length()==0){	
			Toast.makeText(this, R.string.toast_insert_numero, Toast.LENGTH_LONG).show();
			return true;
		}
		else{
			
			database=new ReadDB(this);
			database.OpenDB();
			
			// An empty name is replaced with the "unknown" string resource before it is stored.
			if(edit_nome.getText().length()==0){
				edit_nome.setText(R.string.editext_sconosciuto);
			}
			
			ContentValues content=new ContentValues();
			content.put("nome", edit_nome.getText().toString());
			content.put("numero", edit_numero.getText().toString());
			content.put("foto", id_foto);
			
			
			// The else branch builds the date from `data` while data_button is still the "Data"
			// label. A shown date and time are read back, so a cancelled picker changes nothing.
			if(!data_button.equals("Data")){
				content.put("data", data_button);
				data_split=data_button.split("/");
				Giorno=Integer.parseInt(data_split[0]);
				Mese=Integer.parseInt(data_split[1])-1;
				Anno=Integer.parseInt(data_split[2]);
			}
			else{
				// Mese is set to data[1]-1 both before AggiustaData and after it, so the fields
				// handed to Delay match the stored date.
				Mese=data[1]-1;
				String[] data_aggiustata=c.AggiustaData(data[0], Mese);
				content.put("data", data_aggiustata[0]+"/"+data_aggiustata[1]+"/"+data[2]);
				Giorno=data[0];
				Mese=data[1]-1;
				Anno=data[2];
				
			}
		
			if(!ora_button.equals("Ora")){
				content.put("ora", ora_button);
				ora_split=ora_button.split(":");
				mHour=Integer.parseInt(ora_split[0]);
				mMinute=Integer.parseInt(ora_split[1]);
			}
			else{
				
				// The fallback is the time captured in onCreate, not the time of pressing Save.
				String[] ora_aggiustata=c.AggiustaOra(orario[0], orario[1]);
				content.put("ora", ora_aggiustata[0]+":"+ora_aggiustata[1]);
				mHour=orario[0];
				mMinute=orario[1];
			}
		
			// The resulting delay is stored in the row and, in cek_MetaData, handed to
			// AlarmManager as an RTC_WAKEUP trigger time in wall-clock milliseconds.
			long cal2 = c.Delay(mHour, mMinute, Giorno, Mese, Anno);
			content.put("delay", cal2);
			
			cek_MetaData(this, cal2, content);
		
			
			database.CloseDB();
			
			// This closes the cursor that cek_MetaData opened.
			cursore.close();
		
			// RESULT_OK tells the caller that a row was written.
			setResult(RESULT_OK);
			finish();
			return true;
	}
}
	else if((item.getItemId())==CANCEL){
		finish();
		return true;
	}
	return super.onOptionsItemSelected(item);
}
	
	


/**
 * Among rows whose cek is not 2, counts those with a delay at or before cal2. Suppose the new
 * row's delay is 1000 and the pending rows have 2000 and 3000: the count is 0, all those rows get
 * cek 1, the new row is written with cek 0, and its alarm is set. If another row has 500 instead,
 * the count is 1, the row is written with cek 1, and startNewAlarm.initNewAlarm2 is called.
 */
private void cek_MetaData(Context context, long cal2, ContentValues content){
	cursore=null;
	if(id==0){	
		cursore=database.SelectCursor("CALL", new String[]{"delay"}, "delay"+"<=? and "+"cek"+"!=2", new String[]{Long.toString(cal2)}, null, null, null);
	}
	else{
		// When editing, the row's own earlier delay is excluded so that it cannot count against
		// itself.
		cursore=database.SelectCursor("CALL", new String[]{"delay"}, "delay"+"<=? and "+"cek"+"!=2 and _id!="+id, new String[]{Long.toString(cal2)}, null, null, null);
	}
	
	if(cursore.getCount()==0){
		content.put("cek", 0);
		ContentValues values=new ContentValues();
		values.put("cek", 1);
		// This update runs before the current row is written, so the row keeps the cek 0 placed in
		// content.
		database.UpdateRow("CALL", values, "cek"+"!=2", null);
	}
	else{
		content.put("cek", 1);
	}
	
	if(id==0){
		id= database.InsertDB(content);
	}
	else{
		database.UpdateRow("CALL", content, "_id"+"=?", new String[]{Long.toString(id)});
	}
	
	
	
	if(cursore.getCount()==0){
		Intent intent =new Intent("it.android.mio.csbfake.ACTION_START_CALL");
		
		Bundle dati_chiamata=new Bundle();
		dati_chiamata.putLong("id_row", id);
		dati_chiamata.putString("nome", edit_nome.getText().toString());
		dati_chiamata.putString("numero", edit_numero.getText().toString());
		dati_chiamata.putInt("id_foto", id_foto);
				
		intent.putExtra("dati_chiamata", dati_chiamata);		
	
		// With request code 0 and FLAG_CANCEL_CURRENT, a pending broadcast with the same action is
		// replaced, so only one such alarm is pending at a time.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, cal2, pintent);
	}
	else{
		content.put("cek", 1);
		// An armed row moved after another pending one leaves none armed: arm the earliest.
		startNewAlarm.initNewAlarm2(database, context, 0, 1, c.Data_SMS());
	}
	
}
	
//Metodi per fare il saveInstanceState e il restore quando si cambia posizione schermo
	
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // This runs after onCreate, so restored labels and fields override those loaded from the
	    // database.
	    super.onRestoreInstanceState(savedInstanceState);
	    // Restore state members from saved instance

	    
	    ora_button=savedInstanceState.getString("Orario_button");
	    // The two button labels and the numeric date and time fields survive rotation.
	    data_button=savedInstanceState.getString("Data_button");
	    Giorno=savedInstanceState.getInt("Giorno");
	    Mese=savedInstanceState.getInt("Mese");
	    Anno=savedInstanceState.getInt("Anno");
	    mHour=savedInstanceState.getInt("mHour");
	    mMinute=savedInstanceState.getInt("mMinute");
	    setButtonLabel(pulsante_ora, ora_button);
	    setButtonLabel(pulsante_data, data_button);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Save UI state changes to the savedInstanceState.
	 
	    if(ora_button==null){
	    	// Null labels are reset to the placeholders so that restore always gets a string for
	    	// the button text.
	    	ora_button="Ora";
	    }
	    if(data_button==null){
		    data_button="Data";
	    }
	    
	    outState.putString("Orario_button", ora_button);
	    outState.putString("Data_button", data_button);
	    outState.putInt("Giorno", Giorno);
	    outState.putInt("Mese", Mese);
	    outState.putInt("Anno", Anno);
	    outState.putInt("mHour", mHour);
	    outState.putInt("mMinute", mMinute);
	}

public void setButtonLabel(Button button, String label)   
{

   button.setText(label);
}   

}
