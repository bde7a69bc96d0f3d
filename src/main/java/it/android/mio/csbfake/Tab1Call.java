/*
 * Lists the scheduled fake calls from the CALL table under an ad banner, and lets the user add,
 * edit or delete them and start or stop ServiceCall from the options menu. onCreate opens ReadDB
 * and binds its cursor to a custom adapter. The same db and cursore fields are then reused by the
 * delete handlers, UpdateListView and onDestroy, so they stay open for the activity's whole life.
 * Deleting a row whose cek is 0 also cancels the pending call alarm and asks startNewAlarm to
 * schedule another. Adding and editing go through AddCall, which is started for a result.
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
import android.content.SharedPreferences;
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

public class Tab1Call extends ListActivity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog for the delete-all confirmation.
	 */
	private static final int DIALOG_DELETE_ALL = 4;
	/**
	 * Request codes for startActivityForResult, checked again in onActivityResult.
	 */
	private static final int ADD_CALL = 0;
	private static final int UPDATE_CALL = 1;

	/**
	 * Item ids of the long-press context menu, all in group 1; onContextItemSelected switches on
	 * them.
	 */
	private static final int EDIT_OPTION = 1;
	private static final int DELETE_OPTION = 2;
	private static final int DELETE_ALL_OPTION = 3;
	
	public static final String START_FAKE_CALL = "START_FAKE_CALL";
	
	public ReadDB db;
	public Cursor cursore;
	/**
	 * True only when the app runs under the package name checked in onCreate; when false, adding
	 * stops at two stored calls.
	 */
	private boolean versione;
	private CursorAdapter adapter;
	/**
	 * Item id of the Start/StopService options entry, and also one of the result codes
	 * onActivityResult handles.
	 */
	private final static int SERVICE = 3;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// Aggiungiamo l'AdView al layout
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout1);
		layout.addView(adView);
		// Avviamo una generica richiesta di pubblicita'
		AdRequest ad = new AdRequest();
		adView.loadAd(ad);
		
		
		// versione decides whether the two-call limit in onOptionsItemSelected applies.
		if (getPackageName().equals("it.android.mio.csbfake")) {
			versione = true;
		} else {
			versione = false;
		}
		
		
		//definisce Database
		db = new ReadDB(getApplicationContext());
		db.OpenDB();

		//definisce cursore
		cursore = db.TotalCursor("CALL");
		// Managing the cursor ties its deactivation and requery to the activity lifecycle, on top
		// of the explicit close in onDestroy.
		startManagingCursor(cursore);
		
		// The column names map in order to the four TextViews of R.layout.row; getView below
		// overrides the default binding so it can also set the cek image.
		adapter = new SimpleCursorAdapter(this, R.layout.row, cursore, 
				new String[] { "nome", "numero", "data", "ora" },
				new int[] { R.id.Nome, R.id.Numero, R.id.Data, R.id.Ora }){
					
    		@Override
       	 	public View getView(int position, View convertView, ViewGroup parent) {
    			ViewHolder holder;

    			// Rows are recycled: a new view is inflated and its child views cached in a
    			// ViewHolder tag only when convertView is null, so findViewById runs once per row
    			// view rather than on every scroll.
    			if (convertView == null){
    				holder = new ViewHolder();
    				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.row, null );
    				holder.nome = (TextView) convertView.findViewById(R.id.Nome);
    				holder.numero = (TextView) convertView.findViewById(R.id.Numero);
    				holder.data = (TextView) convertView.findViewById(R.id.Data);
    				holder.ora = (TextView) convertView.findViewById(R.id.Ora);
    				holder.semaforo = (ImageView) convertView.findViewById(R.id.imageView1);
    				convertView.setTag(holder);
    			} else {
    				holder = (ViewHolder) convertView.getTag();
    			}

    			// getView reads straight from the shared cursore, so it must first move to the
    			// requested row; for position 3 the cursor goes to the fourth row of the query.
    			cursore.moveToPosition(position);
    			holder.nome.setText(cursore.getString(cursore.getColumnIndex("nome")));
    			holder.numero.setText(cursore.getString(cursore.getColumnIndex("numero")));
    			holder.data.setText(cursore.getString(cursore.getColumnIndex("data")));
    			holder.ora.setText(cursore.getString(cursore.getColumnIndex("ora")));
    			// cek picks the status image: "2" shows s_verde, "1" shows s_rosso, and every
    			// other value, including "0", shows s_giallo.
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
		TextView nome;
		TextView numero;
		TextView data;
		TextView ora;
		TextView cek;
		ImageView semaforo;
	}
	
	/**
	 * Built on every long press on a list row; the three items carry the ids handled in
	 * onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		int GRUPPO1 = 1; 
		menu.add(GRUPPO1, EDIT_OPTION, 1, R.string.menu_modifica);
		menu.add(GRUPPO1, DELETE_OPTION, 2, R.string.menu_cancella);
		menu.add(GRUPPO1, DELETE_ALL_OPTION, 3, R.string.menu_cancella_tutti);
		menu.setHeaderTitle("Menu");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// CursorAdapter takes row ids from the cursor's _id column, so this is the _id of the
		// pressed entry.
		AdapterView.AdapterContextMenuInfo info2= (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		long listid=info2.id;
		Cursor cursore2;

		switch (item.getItemId()) {
		case EDIT_OPTION:
			// The id is put in a Bundle under "ItemId" and that Bundle is itself stored as the
			// "ItemId" extra, so AddCall has to read the extra as a Bundle before taking the long.
			Bundle bundle = new Bundle();
			bundle.putLong("ItemId", listid);
			Intent intent_2 = new Intent(Tab1Call.this, AddCall.class);
			intent_2.putExtra("ItemId", bundle);
			startActivityForResult(intent_2,UPDATE_CALL);
			return true;

		case DELETE_OPTION:
			
			//apro nuovo cursore per prendere valore della chiamata da cancellare (cek)
			String WHERE="_id =";
			// The row is read before deletion because its cek value decides whether alarm handling
			// is needed.
			cursore2 = db.SelectCursor("CALL", null,"_id="+listid, null, null, null, null);
			cursore2.moveToFirst();
			//inizio controllo se hai cliccato su blank
			if (cursore2.getInt(cursore2.getColumnIndex("cek"))==0){
			cancelPending(Tab1Call.this);
			// cancello elemento selezionato
			db.DeleteRow(WHERE+listid, null);
			//starto nuovo allarme
			startNewAlarm.initNewAlarm(db, cursore2, Tab1Call.this,0,1);
			//siamo alla fine di if su blank
			}	else {
				db.DeleteRow(WHERE+listid, null);
			}
			// This cursor is not managed by the activity, so it is closed by hand.
			cursore2.close();
			
			//aggiorno la lista
			UpdateListView();
			return true;

		case DELETE_ALL_OPTION:
			// The confirmation dialog does the actual deletion; see SetAlertDialog.
			showDialog(DIALOG_DELETE_ALL);
			
			return true;


		}
		return true;
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		//crea il menu' opzioni per l'activity
		int GRUPPO=1;
		
		// Ids 1 and 2 are compared literally in onOptionsItemSelected; the service entry uses
		// SERVICE in its own group 2.
		menu.add(GRUPPO,1,1,"Fake CALL").setIcon(R.drawable.ic_menu_add); 
		menu.add(GRUPPO,2 ,2,"Settings").setIcon(R.drawable.ic_menu_preferences);
		menu.add(2,SERVICE,3,"Start/StopService").setIcon(R.drawable.service);

		// I have defined my main menu here ...
		return true;
		
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		Cursor cursore;
		if (item.getItemId()==1){
			// Only the row count is needed here, to apply the limit below.
			cursore = db.SelectCursor("CALL", null,null, null, null, null, null);
			
			// When versione is false and two or more calls are already stored, a dialog replaces
			// the add screen and its Yes button opens the app's store listing; with 2 stored rows
			// the dialog shows, with 1 row AddCall opens.
			if (versione==false && cursore.getCount() >= 2){
				//Crea dialog finestra... se si vai al market se no torna al top
				AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
				AlertBuilder.create();
				AlertBuilder.setTitle(R.string.dialog_attenzione);
				AlertBuilder.setMessage(R.string.dialog_messaggio);
				AlertBuilder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=it.andorid.mio.csbfake"));
		        			Tab1Call.this.startActivity(intent);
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
			
			//sveglia attivita add call
			Intent intent = new Intent(this,AddCall.class);
			startActivityForResult(intent,ADD_CALL);
			}
			
			// Closed on both branches, since it was opened only for counting.
			cursore.close();
		} else if ( item.getItemId()==2){
				Intent intent = new Intent(this,Settings.class);
				startActivity(intent);
		}
		else if ( item.getItemId()==SERVICE){
			boolean is_stop= true;
			
			// test_service becomes true once TestServiceCall's test is finished; until then it
			// reads false.
			SharedPreferences preferences = getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
			boolean test=preferences.getBoolean("test_service", false);
			Intent intent;
			
				// After the test, stopService reports whether ServiceCall was running: true means
				// it was just stopped, false means it was not running, so it is started below and
				// the tab finishes. Before the test, TestServiceCall opens instead and is_stop
				// stays true, so nothing is started here.
				if (test){
					intent = new Intent(this,ServiceCall.class);
					is_stop = stopService(intent);
				} else{
					intent = new Intent(this,TestServiceCall.class);
					startActivity(intent);
					finish();
				}
			
			if (!is_stop){
				startService(intent);
				finish();
			}
		}
		
		return true;	
	}
		

	/**
	 * Requery reloads the CALL rows into the shared cursore and notifyDataSetChanged redraws the
	 * list; this is needed after any delete because getView reads the cursor directly.
	 */
	private void UpdateListView() {
		//qui abbiamo il cursore
		cursore.requery();
		adapter.notifyDataSetChanged();
	}
	
	
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
	}
	
	/**
	 * Called by showDialog the first time an id is requested; any id other than DIALOG_DELETE_ALL
	 * yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id) {
		case DIALOG_DELETE_ALL:
			dialog = SetAlertDialog();
			break;

		}
		return dialog;
	}
	

	/**
	 * Builds the delete-all confirmation; show() displays it at once and returns it, and that
	 * instance is what onCreateDialog hands back to showDialog.
	 */
	private Dialog SetAlertDialog() {
		//crea la finestra dialog per cancellare tutto
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(R.string.dialog_attenzione);
		alert.setMessage(R.string.dialog_mess_canc);
		

		// Yes runs the delete-all through DeleteRow, refreshes the list and then cancels the
		// pending call alarm.
		alert.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				//cancello tutto
				db.DeleteRow("", null);
				UpdateListView();
				//cancello allarme pending che non serve piu
				cancelPending(getApplicationContext());
			}
		});

		alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    // torno indietro
			dialog.dismiss();
		  }
		});
		
		return alert.show();
		
	}
	
	/**
	 * AlarmManager.cancel drops any alarm whose PendingIntent matches this broadcast, meaning the
	 * ACTION_START_CALL action with request code 0.
	 */
	protected void cancelPending(Context context) {
	    		AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	            Intent intent = new Intent("it.android.mio.csbfake.ACTION_START_CALL");
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	            PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent,
	                                             PendingIntent.FLAG_CANCEL_CURRENT);
	            alarm.cancel(pintent);
	    	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results act, so a cancelled AddCall shows no toast.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_CALL:
				Toast.makeText(this, R.string.esci_back, Toast.LENGTH_LONG)
						.show();
				break;
			case ADD_CALL:
				Toast.makeText(this, R.string.esci_back, Toast.LENGTH_LONG)
				.show();
				break;
			case SERVICE:
				this.finish();
				break;
			}
		}
	}

	
	
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	


	/**
	 * The cursor and database opened in onCreate are closed after super.onDestroy().
	 */
	@Override
	protected void onDestroy() {
		// chiudi i cursori, chiudi database
		super.onDestroy();
		cursore.close();
		db.CloseDB();
	}
	
	
	

//fine activity
}
