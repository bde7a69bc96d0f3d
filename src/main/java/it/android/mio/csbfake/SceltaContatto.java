/*
 * Lets the user pick a contact and then one of that contact's phone numbers, handing both back to
 * the calling activity as a result. onCreate shows the progress dialog, and preparing that dialog
 * starts a worker thread that runs run(), which loads the contacts into contatti and signals the
 * handler, which dismisses the dialog and fills the list. Tapping a row stores the contact's name
 * and id in fields and shows the numbers dialog. Preparing that dialog queries the numbers for the
 * stored id, and tapping a number returns name, number and id, then finishes.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SceltaContatto extends ListActivity implements Runnable {

	/**
	 * Dialog ids passed to showDialog and switched on in both onCreateDialog and onPrepareDialog.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private static final int NUMERI = 1;
	/**
	 * Kept so the numbers dialog and its adapter can be built with this activity as their context.
	 */
	private Context context;
	private Dialog dialog_telefoni;
	/**
	 * Written by the worker thread in run() before the handler is messaged, so the list is filled
	 * by the time the adapter reads it.
	 */
	private List<Contatti> contatti;
	private List<String> array_numeri;
	private ProgressDialog dialog;
	/**
	 * Set by a tap on a contact row and read when the numbers dialog is prepared and when the
	 * result Bundle is built.
	 */
	private long id_contatto;
	private String nome_contatto;
	private String attendere, caricamento;

	// Riceve il messaggio del Thread al termine della lettura dei contatti
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, so the dialog and list view can be
			// touched here.
			dismissDialog(PROGRESS_DIALOG);

			// Adapter per la lista dei contatti
			ArrayAdapter<Contatti> adapter = new ArrayAdapter<Contatti>(getBaseContext(),
					R.layout.rubrica, R.layout.row_rubrica, contatti) {
				// Rows come from this override, which inflates row_rubrica itself instead of using
				// the layout ids given to the superclass.
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					// A view is inflated and its TextView cached in the tag only when no recycled
					// view is offered; a recycled view reuses its cached holder.
					if (convertView == null) {
						final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.row_rubrica, null);

						holder = new ViewHolder();
						holder.nomec = (TextView) convertView.findViewById(R.id.NomeC);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					holder.nomec.setText(contatti.get(position).getNome());

					// The listener is set again on every bind so a recycled view reacts with the
					// position it now shows, not the one it was built for.
					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Memorizza il contatto scelto e mostra i suoi numeri
							nome_contatto = contatti.get(position).getNome();
							id_contatto = contatti.get(position).getId();
							showDialog(NUMERI);
						}
					});
					return convertView;
				}
			};
			getListView().setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rubrica);
		context = this;

		attendere = (String) getText(R.string.attendere);
		caricamento = (String) getText(R.string.caricamento);

		// The first showDialog call runs onCreateDialog and then onPrepareDialog, and the latter
		// starts the loading thread.
		showDialog(PROGRESS_DIALOG);
	}

	/**
	 * Runs on the worker thread started in onPrepareDialog; the empty message only tells the
	 * handler that contatti is ready.
	 */
	public void run() {
		contatti = leggiContatti();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Rows come sorted by display name, and only those whose HAS_PHONE_NUMBER parses to 1 are
	 * kept; with three rows flagged 1, 0 and 1 the result holds two contacts in name order.
	 */
	private List<Contatti> leggiContatti() {
		List<Contatti> array_list = new ArrayList<Contatti>();
		// Esegue la query sulla rubrica
		Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER }, null, null,
				ContactsContract.Contacts.DISPLAY_NAME);

		// Ottiene il numero di contatti presenti nella rubrica
		if (c.getCount() > 0) {
			// Column indices are looked up once, before the loop, and reused for every row.
			int colonna_id = c.getColumnIndex(ContactsContract.Contacts._ID);
			int colonna_nome = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int colonna_si_numeri = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);

			// Cicla su tutti i contatti della rubrica cellulare
			while (c.moveToNext()) {
				String si_numeri = c.getString(colonna_si_numeri);

				// Scarta tutti i contatti che non hanno un numero telefonico
				if (Integer.parseInt(si_numeri) == 1) {
					// Recupera i dati del contatto
					Long id_contatto = c.getLong(colonna_id);
					String nome_contatto = c.getString(colonna_nome);

					// Aggiunge i dati del contatto alla lista dei contatti
					Contatti con = new Contatti();
					con.setNome(nome_contatto);
					con.setId(id_contatto);
					array_list.add(con);
				}
			}
		} else {
			// Se non ci sono contatti nella rubrica del cellulare chiude
			// l'activity
			finish();
		}
		// Chiude il cursore
		c.close();
		// Empty when the address book had no rows, in which case finish has already been
		// requested.
		return array_list;
	}

	/**
	 * Caches the name TextView of a contact row.
	 */
	public class ViewHolder {
		public TextView nomec;
	}

	/**
	 * Caches the number TextView of a phone row.
	 */
	public class ViewHolder_Tel {
		public TextView telc;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			dialog = createProgressDialog();
			break;
		case NUMERI:
			// Kept in a field so onPrepareDialog can reach the ListView inside its layout.
			dialog_telefoni = new Dialog(context);
			String titolo = (String) getText(R.string.dialog_tel);
			// Imposta il titolo del dialog
			dialog_telefoni.setTitle(titolo);
			// Rende il dialog annullabile
			dialog_telefoni.setCancelable(true);
			// Carica il layout sul dialog
			dialog_telefoni.setContentView(R.layout.dialog_telefoni);
			dialog = dialog_telefoni;
			break;
		}
		return dialog;
	}

	/**
	 * Uses the texts read in onCreate, so it depends on those lines having run first.
	 */
	private Dialog createProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage(caricamento);
		dialog.setCancelable(false);
		dialog.setTitle(attendere);
		return dialog;
	}

	/**
	 * Called before every showing, so each showing of the progress dialog starts a new loading
	 * thread and each showing of the numbers dialog queries again for the current id_contatto.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:
			// Imposta il Thread del PROGRESS_DIALOG
			Thread thread = new Thread(this);
			thread.start();
			break;
		case NUMERI:
			// Per leggere i numeri di telefono da un contatto
			Cursor c2 = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id_contatto,
					null, null);
			// The count fixes how many times the cursor is stepped; for two numbers, rows 0 and 1
			// are read.
			int quanti_numeri = c2.getCount();
			int colonna_numeri = c2
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			// A new list each time, so numbers from a previously chosen contact are not kept.
			array_numeri = new ArrayList<String>();

			// Cicla attraverso tutti i numeri telefonici
			for (int i = 0; i < quanti_numeri; i++) {
				c2.moveToNext();
				array_numeri.add(c2.getString(colonna_numeri));
			}
			c2.close();

			// Adapter per il dialog dei numeri di telefono
			ArrayAdapter<String> adapter_dialog = new ArrayAdapter<String>(context,
					R.layout.dialog_telefoni, R.id.r_dialog_tel, array_numeri) {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					ViewHolder_Tel holder_tel;
					if (convertView == null) {
						final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.row_telefoni, null);

						holder_tel = new ViewHolder_Tel();
						holder_tel.telc = (TextView) convertView.findViewById(R.id.r_dialog_tel);
						convertView.setTag(holder_tel);
					} else {
						holder_tel = (ViewHolder_Tel) convertView.getTag();
					}
					// Same reuse scheme as the contact list, but with row_telefoni.
					holder_tel.telc.setText(array_numeri.get(position));

					convertView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// The id goes into the Bundle as a string, while name and number are
							// stored as they are.
							Bundle bundle = new Bundle();
							bundle.putString("nome_contatto", nome_contatto);
							bundle.putString("telefono_contatto", array_numeri.get(position));
							bundle.putString("id_contatto", Long.toString(id_contatto));

							Intent intent = new Intent();
							intent.putExtra("dati_contatto", bundle);
							// The result and its Bundle go back to the activity that started this
							// one for a result.
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
					return convertView;
				}
			};

			// The ListView lives inside the dialog's layout, so it is looked up through
			// dialog_telefoni and not through the activity.
			ListView list_telefoni = (ListView) dialog_telefoni.findViewById(R.id.listView_tel);
			list_telefoni.setAdapter(adapter_dialog);
			break;
		}

	}

}
