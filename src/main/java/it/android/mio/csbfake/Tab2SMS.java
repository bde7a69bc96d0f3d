/*
 * Lists the scheduled fake SMS messages from the SMS table under an ad banner and lets the user
 * add, edit and delete them, following the same pattern as the call tab. onCreate opens ReadDB and
 * binds its SMS cursor to a custom adapter. The db, cursore and adapter fields are then shared by
 * the delete handlers and UpdateListView. Deleting an entry whose cek is 0 cancels the pending SMS
 * alarm and asks startNewAlarm to schedule the next one. Adding and editing go through AddSms,
 * started for a result.
 */
package it.android.mio.csbfake;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Tab2SMS extends ListActivity {

	/**
	 * Request codes for AddSms, checked in onActivityResult.
	 */
	private static final int ADD_SMS = 0;
	private static final int UPDATE_SMS = 1;
	
	/**
	 * Context menu item ids, all added in group 1; they share values with the request codes above
	 * but sit in a separate id space.
	 */
	private static final int UPDATE=0;
	private static final int DELETE=1;
	private static final int DELETE_ALL=2;
	/**
	 * Dialog id for the delete-all confirmation.
	 */
	private static final int DELETE_DIALOG=3;
	
	private Cursor cursore;
	public ReadDB db;
	public static final String START_FAKE_SMS="START_FAKE_SMS";
	/**
	 * True only under the package name checked in onCreate; when false, adding stops at two stored
	 * messages.
	 */
	private boolean versione;
	private CursorAdapter adapter;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// Aggiungiamo l'AdView al layout
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearsms);
		layout.addView(adView);
		// Avviamo una generica richiesta di pubblicita'
		AdRequest ad = new AdRequest();
		adView.loadAd(ad);
		
		
		if (getPackageName().equals("it.android.mio.csbfake")) {
			versione = true;
		} else {
			versione = false;
		}
		
		
		//definisce Database
		db = new ReadDB(getApplicationContext());
		db.OpenDB();
		//definisce cursore
		cursore = db.TotalCursor_SMS("SMS");
		// Managed by the activity, so its deactivation and requery follow the activity lifecycle.
		startManagingCursor(cursore);
		
		
		// The four columns bind in order to the row_sms TextViews; getView overrides the default
		// binding so it can also set the cek image.
		adapter = new SimpleCursorAdapter(this, R.layout.row_sms, cursore, 
				new String[] { "nome", "testo", "data", "ora" },
				new int[] { R.id.Nome_sms, R.id.Testo_sms, R.id.Data_sms, R.id.Ora_sms }){
			
		
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

					// A new row view is inflated and its child views cached in the tag only when
					// there is nothing to recycle.
					if (convertView == null){
    					holder = new ViewHolder();
    					convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.row_sms, null );
    					// holder.numero is bound to R.id.Nome_sms and receives the nome column
    					// below.
    					holder.numero = (TextView) convertView.findViewById(R.id.Nome_sms);
    					holder.testo = (TextView) convertView.findViewById(R.id.Testo_sms);
    					holder.data = (TextView) convertView.findViewById(R.id.Data_sms);
    					holder.ora = (TextView) convertView.findViewById(R.id.Ora_sms);
    					holder.semaforo = (ImageView) convertView.findViewById(R.id.imageView1);
    					convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();

					}
					

				// Moves the shared cursor to the row being drawn before reading; position 0 reads
				// the first SMS row.
				cursore.moveToPosition(position);
				holder.numero.setText(cursore.getString(cursore.getColumnIndex("nome")));
				holder.testo.setText(cursore.getString(cursore.getColumnIndex("testo")));
				holder.data.setText(cursore.getString(cursore.getColumnIndex("data")));
				holder.ora.setText(cursore.getString(cursore.getColumnIndex("ora")));
				
    			// cek "2" shows s_verde, "1" shows s_rosso, and anything else shows s_giallo.
    			if (cursore.getString(cursore.getColumnIndex("cek")).equals("2")){
    				holder.semaforo.setImageResource(R.drawable.s_verde);
    			} else if (cursore.getString(cursore.getColumnIndex("cek")).equals("1")){
    				holder.semaforo.setImageResource(R.drawable.s_rosso);
    				} else{
    				holder.semaforo.setImageResource(R.drawable.s_giallo);
    				}
				
				

				return convertView;
			}
		};
		getListView().setAdapter(adapter);

		registerForContextMenu(getListView());

	}


	//ViewHolder
	public class ViewHolder {
		TextView numero;
		TextView data;
		TextView ora;
		TextView testo;
		ImageView semaforo;
	}


	/**
	 * Reloads the SMS rows and redraws the list; called after every delete because getView reads
	 * cursore directly.
	 */
	private void UpdateListView() {
		//qui abbiamo il cursore
		cursore.requery();
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Built on each long press on a row; the ids are handled in onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(1,UPDATE, 1, R.string.menu_modifica);
		menu.add(1,DELETE, 2, R.string.menu_cancella);
		menu.add(1,DELETE_ALL, 3, R.string.menu_cancella_tutti);
		menu.setHeaderTitle("Menu");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapter_context=(AdapterView.AdapterContextMenuInfo )item.getMenuInfo();
		// CursorAdapter row ids come from the _id column, so this is the _id of the pressed entry.
		long id_item=adapter_context.id;
		Cursor cursore2;

		switch (item.getItemId()) {
		case UPDATE:
			// The id goes into a Bundle under "id", carried as the "b_extra" extra, so AddSms has
			// to unwrap the Bundle to edit the row.
			Bundle b = new Bundle();
			b.putLong("id", id_item);     //Your id
			Intent intent = new Intent(Tab2SMS.this,AddSms.class);
			intent.putExtra("b_extra", b);   //Put your id to your next Intent
			startActivityForResult(intent,UPDATE_SMS);
			break;
		case DELETE: 
			//apro nuovo cursore per prendere valore del sms da cancellere (cek)
			String WHERE="_id =";
			// Reads the row before deleting it, because its cek decides whether alarm handling is
			// needed.
			cursore2 = db.SelectCursor("SMS", null,"_id="+id_item, null, null, null, null);
			cursore2.moveToFirst();
			// Only cek 0 cancels the pending SMS alarm and, after the delete, has
			// startNewAlarm.initNewAlarm_SMS schedule a replacement from this cursor; any other
			// cek just deletes.
			if (cursore2.getInt(cursore2.getColumnIndex("cek"))==0){
			//cancello l'allarme nel caso fosse in esecuzione
			cancelPending(Tab2SMS.this);
			
				//cancello from db l'elemento selezionato
				db.DeleteRow_SMS(WHERE+id_item, null);
				
				//starta nuovo allarme
				startNewAlarm.initNewAlarm_SMS(db, cursore2, Tab2SMS.this);
				}else {
					db.DeleteRow_SMS(WHERE+id_item, null);
				}
			// Not managed by the activity, so it is closed by hand.
			cursore2.close();
			
			//aggiorno la listview
			UpdateListView();
			break;
			
			
		case DELETE_ALL: 
			//apre la finestra dialag che dice sei sicuro?
			showDialog(DELETE_DIALOG);
			break;

		}
		return true;
	}
	
	
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	
	/**
	 * Called by showDialog the first time; any id other than DELETE_DIALOG yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id) {
		case DELETE_DIALOG:
			dialog = DialogGo();
			break;

		}
		return dialog;
	}
	
	
	/**
	 * Returns the dialog already shown by show(), which onCreateDialog hands back to showDialog.
	 */
	private Dialog DialogGo() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		
		dialog.setTitle(R.string.dialog_attenzione);
		dialog.setMessage(R.string.dialog_mess_canc);
		

		// Yes runs the delete-all through DeleteRow_SMS, refreshes the list, then cancels the
		// pending SMS alarm.
		dialog.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
						//cancello tutti gli elementi nel db
						db.DeleteRow_SMS("",null);
						UpdateListView();

						cancelPending(getApplicationContext());

					}
				});

		dialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog,
				  int whichButton) {
		    // Canceled.
			dialog.dismiss();
		  }
		});

		return dialog.show();
	}
	
	
	/**
	 * AlarmManager.cancel drops any alarm whose PendingIntent matches this ACTION_START_SMS
	 * broadcast with request code 0.
	 */
	protected void cancelPending(Context context) {
		
		//cancello l'allarme nel caso sia attivo
		AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("it.android.mio.csbfake.ACTION_START_SMS");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent p = PendingIntent.getBroadcast(context, 0, i,
                                         PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(p);
	}
	
	
	
	/**
	 * Item ids 1 and 2 are matched in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//crea il menu opzioni per l'activity
		int GRUPPO =1;
		int ADDCALL=1;
		int OPZIONI=2;
		
		menu.add(GRUPPO,ADDCALL,1,"Fake SMS").setIcon(R.drawable.ic_menu_add); 
		menu.add(GRUPPO,OPZIONI,2,"Settings").setIcon(R.drawable.ic_menu_preferences);

		// I have defined my main menu here ...
		return true;
	}
	

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Cursor cursore;
		
		if (item.getItemId()==1){
			
			// Opened only to count rows for the limit below.
			cursore = db.SelectCursor("SMS", null,null, null, null, null, null);
			
			// When versione is false and at least two messages are stored, a dialog offering the
			// store listing replaces AddSms; with one stored message AddSms opens.
			if (versione==false && cursore.getCount() >= 2){
				//Crea dialog finestra... se si vai al market se no torna al top
				AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
				AlertBuilder.create();
				AlertBuilder.setTitle(R.string.dialog_attenzione);
				AlertBuilder.setMessage(R.string.dialog_messaggio_sms);
				AlertBuilder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=it.andorid.mio.csbfake"));
		        			Tab2SMS.this.startActivity(intent);
		        			dialog.dismiss();
		        			
		        			
	        					}

				});
			
			
				AlertBuilder.setNeutralButton(R.string.button_annulla, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
	        					}

				});
				AlertBuilder.show();
			} else {
				Intent intent = new Intent(this,AddSms.class);
				startActivityForResult(intent, ADD_SMS);
			}
			cursore.close();
		} else {
			Intent intent = new Intent(this,Settings.class);
			startActivity(intent);
		}
		
		return true;	
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK shows the toast; other results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_SMS:
				Toast.makeText(this, R.string.esci_back, Toast.LENGTH_LONG).show();
				break;

			case ADD_SMS:
				Toast.makeText(this, R.string.esci_back, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}


}
