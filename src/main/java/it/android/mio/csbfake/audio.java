/*
 * Lists the AMR clips kept in an app-private folder and lets the user pick the active clip, record
 * new clips, and play, rename or delete existing ones. crea_array_audio fills file_dir0, whose
 * first entry is always the no-audio label, followed by the folder listing; on the first run it
 * also copies the sample clips from the assets. The adapter draws that list and highlights the
 * clip stored under key "audio" in the "MY_PREFERENCE" preferences. Recording takes a fixed order:
 * startRec configures a recorder, CreateDialogFile asks for a name, then the output is set and the
 * recorder is prepared and started. stopRec stops and releases the recorder and refreshes the list
 * through updateListView. The fields nomef, mediaRecorder, mediaPlayer and preference are shared
 * by all of these steps.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class audio extends Activity {
	private Button button;
	private RadioButton r;
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mediaPlayer;

	private File dir;
	/**
	 * Holds the "No file" sentinel until a name is entered for a recording or a rename; stopRec
	 * only acts once nomef differs from that sentinel.
	 */
	private String nomef = "No file";
	private static final String TAG_LOG = "SimpleAudioRecordingActivity";
	// create list of audio files in directory
	private ArrayList<String> file_dir0 = new ArrayList<String>();
	/**
	 * Raw folder listing from File.list(); file_dir0 is rebuilt from it.
	 */
	private String[] file_dir = {};
	private String directory;
	private ArrayAdapter<String> adapter;
	private static final int AUDIO_PLAY = 0;
	private static final int AUDIO_RENAME = 1;
	private static final int AUDIO_CANCEL = 2;
	private static final int DIALOG_FILE = 0;
	/**
	 * Position of the long-pressed row. ArrayAdapter uses the row position as the id, so this
	 * value indexes file_dir0 directly.
	 */
	private long id_canzone_context_menu;
	private String audio_sel;
	private String noaudio;
	/**
	 * Assigned in the adapter's getView and in AlertCancel. The click and rename handlers read it,
	 * so they depend on the list having been drawn at least once.
	 */
	private SharedPreferences preference;
	private Bundle b;
	/**
	 * Folder path that ends in a slash. File names are appended to it to build the path of each
	 * clip.
	 */
	public static final String RECORDING_FILE_NAME = "/data/data/it.android.mio.csbfake/f/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		b = savedInstanceState;
		super.onCreate(savedInstanceState);
		noaudio = getString(R.string.audio_noaudio);
		setContentView(R.layout.lista_audio);
		crea_array_audio(nomef);
		button = (Button) findViewById(R.id.startRec);
		button.setBackgroundColor(Color.RED);
		button.setTextColor(Color.WHITE);
		// The adapter wraps the same file_dir0 object that crea_array_audio clears and refills, so
		// notifyDataSetChanged is enough to show a new listing.
		adapter = new ArrayAdapter<String>(this, R.layout.row_audio,
				R.id.AudioTrack, file_dir0) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

				if (convertView == null) {
					LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					convertView = mInflater.inflate(R.layout.row_audio, null);

					holder = new ViewHolder();
					holder.nome_audio = (TextView) convertView
							.findViewById(R.id.AudioTrack);

					convertView.setTag(holder);
				} else
					holder = (ViewHolder) convertView.getTag();

				// Re-reads the preferences on every row draw, so a selection committed elsewhere
				// appears on the next redraw.
				preference = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
				audio_sel = null;
				// When only the no-audio entry is left, the selection is forced back to that
				// label, and the check below paints that single row blue.
				if (file_dir0.size() == 1)
					preference.edit().putString("audio", noaudio).commit();
				audio_sel = preference.getString("audio", noaudio);

				// evidenzia l'audio selezionato
				if (audio_sel.equals(file_dir0.get(position).toString())
						|| file_dir0.size() == 1)
					convertView.setBackgroundColor(Color.BLUE);
				else
					convertView.setBackgroundColor(Color.BLACK);

				// Strips the extension for display, e.g. "Sample1.amr" splits into ["Sample1"].
				// The length check guards against the empty array that split returns when nothing
				// is left.
				String[] nome_file_split = file_dir0.get(position).toString()
						.split(".amr");
				if (nome_file_split.length >= 1)
					holder.nome_audio.setText(nome_file_split[0]);

				return convertView;
			}

		};
		ListView list1 = (ListView) findViewById(R.id.list_audio);
		list1.setAdapter(adapter);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				SharedPreferences.Editor editor = preference.edit();
				// The row id equals the position, so the tapped file name is stored as the active
				// clip and the redraw moves the blue highlight.
				editor.putString("audio", file_dir0.get((int) arg3).toString());
				editor.commit();
				updateListView();
			}
		});
		// A long press opens the context menu built in onCreateContextMenu.
		registerForContextMenu(list1);
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.add(0, AUDIO_PLAY, 1, "Play");
		menu.add(0, AUDIO_RENAME, 2, R.string.audio_rinomina);
		menu.add(0, AUDIO_CANCEL, 3, R.string.menu_cancella);
		MenuItem mitem = menu.getItem(0);
		AdapterView.AdapterContextMenuInfo ad;
		// The menu info is read through the first item because every item carries the same
		// AdapterContextMenuInfo. Id 0 is the no-audio row, so clearing the menu shows nothing for
		// it.
		ad = (AdapterView.AdapterContextMenuInfo) mitem.getMenuInfo();
		// la voce "nessun audio" non ha menu
		if (ad.id == 0) {
			menu.clear();
		}
		// Any playback is stopped whenever a menu opens, so that Play starts from a stopped
		// player.
		stopPlay(button);
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapter_menu = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// The position is kept in a field because startPlay reads it later.
		id_canzone_context_menu = adapter_menu.id;

		// stabilire a quale canzone intendiamo operare in funzione
		// dell'identificativo

		switch (item.getItemId()) {
		case AUDIO_PLAY:
			startPlay();
			break;
		// Passes the current file name, which makes CreateDialogFile show its rename form instead
		// of the recording form.
		case AUDIO_RENAME:
			// Rinomina
			CreateDialogFile(this, file_dir0.get((int) id_canzone_context_menu));
			break;
		case AUDIO_CANCEL:
			// Cancella Item
			AlertCancel(this, id_canzone_context_menu);
			break;
		}
		return true;

	}

	
	/**
	 * Asks for confirmation before deleting the clip at position id_canzone. The two bundled
	 * sample names are refused with a toast. Otherwise the file is deleted, the selection is reset
	 * to the no-audio label if it pointed at that file, and the list is rebuilt.
	 */
	private void AlertCancel(Context context, final long id_canzone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_attenzione);
		builder.setMessage(R.string.audio_cancel_file);
		builder.setPositiveButton(R.string.si,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String file_del = file_dir0.get((int) id_canzone);
						// non posso cancellare le canzoni esempio dal disco
						// rigido
						if (file_del.equals("Sample1.amr")
								|| file_del.equals("Sample2.amr"))
							Toast.makeText(getBaseContext(),
									R.string.audio_nocancel, Toast.LENGTH_SHORT)
									.show();
						else {
							// Builds the full path by joining the folder prefix and the list
							// entry, e.g. RECORDING_FILE_NAME + "voce.amr".
							File dir_delete = new File(RECORDING_FILE_NAME
									+ file_dir0.get((int) id_canzone));
							dir_delete.delete();
							preference = getSharedPreferences("MY_PREFERENCE",
									MODE_PRIVATE);
							audio_sel = preference.getString("audio", noaudio);
							/* Se l'audio cancellato equivaleva quello attivo */
							if (audio_sel.equals(file_dir0.get((int) id_canzone)))
								preference.edit()
										.putString("audio", noaudio).commit();
							Toast.makeText(getBaseContext(),
									R.string.audio_cancellato,
									Toast.LENGTH_SHORT).show();
							updateListView();
						}
					}

				});
		builder.setNegativeButton(R.string.button_annulla,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Rebuilds file_dir0 from the clip folder and returns it. Index 0 is always the no-audio
	 * label, and folder entries follow in File.list() order.
	 */
	private List<String> crea_array_audio(String nome_file) {
		// A non-empty list means this is a refresh. The folder is recreated if it is missing, the
		// list is refilled, and nomef is reset to its sentinel.
		if (file_dir0.size() != 0) {
			File dir = new File(RECORDING_FILE_NAME);
			if (!dir.exists() && !dir.isDirectory())
				dir.mkdirs();
			file_dir = dir.list();
			file_dir0.clear();
			// Puts the label at index 0, which keeps row position 0 meaning no audio everywhere
			// else.
			file_dir0.add(noaudio.toString());

			for (int b = 0; b <= file_dir.length - 1; b++)
				file_dir0.add(file_dir[b]);

			nomef = "No file";
		} else {
			// First build, while the list is still empty. The sample clips are copied only when
			// the folder does not exist yet.
			dir = new File(RECORDING_FILE_NAME);
			// al primo avvio crea la directory e vi copia i sample audio
			if (!dir.exists() && !dir.isDirectory()) {
				dir.mkdirs();
				// verifica la lingua del sistema ed imposta la directory asset
				// da cui prelevare gli sample audio
				if (Locale.getDefault().getDisplayName().equals("italiano (Italia)"))
					directory = "audio-it";
				else
					directory = "audio";

				// caricamento sample audio
				AssetManager am = getAssets();
				InputStream in;
				FileOutputStream ff;
				try {
					// Copies each asset from the locale-chosen folder into the clip folder under
					// the same name. The folder is audio-it when the default locale's display name
					// is "italiano (Italia)", otherwise audio.
					String[] files = am.list(directory);
					for (int c = 0; c <= files.length - 1; c++) {
						String fileName = files[c];
						File destinationFile = new File(RECORDING_FILE_NAME
								+ fileName);
						in = am.open(directory + "/" + fileName);
						ff = new FileOutputStream(destinationFile);
						// Streams the asset in 1024-byte chunks until read returns a value of 0 or
						// less.
						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ((len1 = in.read(buffer)) > 0) {
							ff.write(buffer, 0, len1);
						}
						ff.close();
						in.close();
					}
				} catch (Exception e) {
					// Any failure stops the remaining copies and is only logged, so the list then
					// shows whatever files were written.
					Log.d("CopyFileFromAssetsToSD", e.getMessage());
				}
			}
			// Lists the folder after the possible copy, so the samples from a first run appear at
			// once.
			file_dir = dir.list();
			file_dir0.add(noaudio.toString());
			if (file_dir.length >= 1)
				for (int i = 0; i <= file_dir.length - 1; i++)
					file_dir0.add(file_dir[i]);
		}
		return file_dir0;
	}

	/**
	 * A running recording is stopped first. The list is rebuilt before the adapter is notified.
	 * The recorder reference is dropped last, so the next Rec press creates a new recorder.
	 */
	private void updateListView() {
		stopRec(button);
		// genera array con nuove informazioni contenute nel disco fisso esempio
		// risultato:01,03,04,05
		crea_array_audio(nomef);
		// aggionamento listview
		adapter.notifyDataSetChanged();
		// la registrazione viene resettata
		mediaRecorder = null;
	}

	/* tasto Rec */

	public void startRec(View button) {
		// The recording controls work only when the running package name matches exactly; any
		// other name gets the dialog below.
		boolean versione;

		// controllo del nome del pacchetto
		if (this.getPackageName().equals("it.android.mio.csbfake"))
			versione = true;
		else
			versione = false;
		
		if (versione) {
			Log.i(TAG_LOG, "Start Recording..");

			// The Rec button toggles: with a recorder present it stops recording, otherwise it
			// sets up a new one.
			if (mediaRecorder != null)
				stopRec(button);
			else {
				// si cancella eventuale riproduzione in corso ...
				stopPlay(button);
				// Source, format and encoder are set here. The output file is set after a name is
				// chosen, and it must be set before prepare.
				mediaRecorder = new MediaRecorder();
				mediaRecorder
						.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// The "no_file" marker selects the recording form of the name dialog.
				CreateDialogFile(this, "no_file");
			}
		} else {
			// Offers to open an external page through an ACTION_VIEW intent. Annulla just closes
			// the dialog.
			AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
			AlertBuilder.setTitle(R.string.dialog_attenzione);
			AlertBuilder.setMessage(R.string.dialog_recaudio);
			AlertBuilder.setPositiveButton(R.string.si,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://market.android.com/details?id=it.andorid.mio.csbfake"));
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
			@SuppressWarnings("unused")
			AlertDialog alertDialog1 = AlertBuilder.create();
			AlertBuilder.show();
		}
	}

	
	/**
	 * Shows a name dialog that cannot be cancelled by tapping outside it. With "no_file" the
	 * dialog names a new recording; with any other value it renames that file.
	 */
	private void CreateDialogFile(Context context, final String nome_file) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("File audio");
		alert.setCancelable(false);
		// campo in cui si permette di scrivere il nome del file
		final EditText input = new EditText(context);
		input.setHint(R.string.audio_insert_filename);
		// una sola riga
		input.setLines(1);
		// Names are limited to 8 typed characters, before ".amr" is appended.
		int maxLength = 8;
		// imposta filtro su editbox limitando il numero di caratteri
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		input.setFilters(FilterArray);
		alert.setView(input);
		// rinomina di un file esistente, altrimenti nuova registrazione
		if (!nome_file.equals("no_file")) {
			// Prefills the field with the current name minus its extension, e.g. "voce.amr"
			// becomes "voce".
			String[] nome_file_split = nome_file.split(".amr");
			input.setText(nome_file_split[0]);
			alert.setPositiveButton(R.string.audio_rename,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Editable value = input.getText();
							// An empty name is rejected with a toast, and the file is left
							// unchanged.
							if (value.length() >= 1) {
								String nomef2 = value + ".amr";
								// nome gia' esistente
								if (file_dir0.contains(nomef2))
									Toast.makeText(getBaseContext(),
											R.string.audio_file_exist,
											Toast.LENGTH_LONG).show();
								else {
									// Sets nomef to the new name before the sample check, so nomef
									// holds the typed name even when a sample rename is refused.
									nomef = value + ".amr";
									/* Controllo per sample audio */
									if (nome_file.equals("Sample1.amr")
											|| nome_file.equals("Sample2.amr")) {
										// The two bundled samples cannot be renamed; a toast
										// explains this instead.
										mediaPlayer = new MediaPlayer();
										mediaPlayer.release();
										mediaPlayer = null;
										Toast.makeText(getBaseContext(),
												R.string.audio_norename,
												Toast.LENGTH_LONG).show();
									} else {
										File dir_old = new File(
												RECORDING_FILE_NAME
														+ nome_file);
										File dir_new = new File(
												RECORDING_FILE_NAME + nomef);
										// Renames the file in place. If it was the active clip,
										// the stored selection is moved to the new name before the
										// list is refreshed.
										dir_old.renameTo(dir_new);
										/* controllo audio selezionato */
										String audio_sel = preference.getString(
												"audio", noaudio);
										/* Se il file rinominato era quello selezionato */
										if (audio_sel.equals(nome_file))
											preference
													.edit()
													.putString("audio", nomef)
													.commit();
										updateListView();
										Toast.makeText(getBaseContext(),
												R.string.audio_ok_operazione,
												Toast.LENGTH_SHORT).show();
									}
								}
							} else
								Toast.makeText(getBaseContext(),
										R.string.audio_insert_filename,
										Toast.LENGTH_LONG).show();
						}
					});
		} else
			alert.setPositiveButton(R.string.audio_recorder,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Editable value = input.getText();
							if (value.length() >= 1) {
								// The typed name plus ".amr" becomes both nomef and the output
								// file, which lets stopRec act afterwards.
								nomef = value + ".amr";
								/* Impostazione file di registrazione */
								mediaRecorder.setOutputFile(RECORDING_FILE_NAME
										+ nomef);
								button = (Button) findViewById(R.id.startRec);
								button.setBackgroundColor(Color.RED);
								button.setTextColor(Color.WHITE);
								button.setText("STOP RECORDING");
								// Blinks the button by fading its alpha from 1 to 0 and back every
								// 500 ms for as long as recording runs.
								Animation animation = new AlphaAnimation(1, 0);
								animation.setDuration(500);
								animation
										.setRepeatCount(Animation.INFINITE);
								animation.setRepeatMode(Animation.REVERSE);
								button.setAnimation(animation);
								// prepare must come before start. A failure is printed, the recorder
								// released and the button shows Rec again.
								try {
									/* Preparazione e registrazione */
									mediaRecorder.prepare();
									mediaRecorder.start();
								} catch (Exception e) {
									e.printStackTrace();
									mediaRecorder.release();
									mediaRecorder = null;
									stopRec(button);
								}
							} else {
								// With an empty name, the configured recorder is dropped and no
								// recording starts.
								mediaRecorder.release();
								mediaRecorder = null;
							}
						}
					});
		// Cancel releases the configured recorder so the next Rec press starts over.
		alert.setNegativeButton(R.string.button_annulla,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mediaRecorder.release();
						mediaRecorder = null;
					}
				});
		alert.show();
	}

	/* tasto Stop */
	public void stopRec(View button) {
		Log.i(TAG_LOG, "Stop Recording..");
		// With nomef still at its sentinel, no name was given, so the button and the recorder are
		// left untouched.
		if (!nomef.equals("No file")) {
			this.button.setText("Start recording");
			this.button.clearAnimation();
			if (mediaRecorder != null) {
				/* Stop dei media */
				mediaRecorder.stop();
				/* rilascio del recorder */
				mediaRecorder.release();
				// The field is nulled before updateListView runs. updateListView calls stopRec
				// again, and that inner call finds no recorder and stops.
				mediaRecorder = null;
				updateListView();
				Toast.makeText(this, R.string.audio_registrazione,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void startPlay() {
		// Stops any recording, then plays the file of the row chosen in the context menu. A new
		// player is created on each call, the old one released, and errors are only printed.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		try {
			stopRec(button);
			FileInputStream fis = new FileInputStream(RECORDING_FILE_NAME + file_dir0.get((int) id_canzone_context_menu));
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only stops the player and does not release it; startPlay releases the old player before it
	 * creates the next one.
	 */
	public void stopPlay(View button) {
		Log.i(TAG_LOG, "Stop Playing..");
		if (mediaPlayer != null)
			/* Stop dei media */
			mediaPlayer.stop();
	}

	/* ripristino dell'activity */
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG_LOG, "Restart");
		// Resets the name first, so the stopRec inside updateListView makes no change before the
		// list is rebuilt from the folder.
		nomef = "No file";
		updateListView();
	}

	protected void onResume() {
		super.onResume();
		Log.i(TAG_LOG, "Resume..");
	}

	protected void onStart() {
		super.onStart();
		Log.i(TAG_LOG, "Start..");
	}

	protected void onPause() {
		super.onPause();
		// Leaving the screen ends playback and any named recording in progress.
		stopPlay(button);
		stopRec(button);
	}

	/**
	 * Caches the row's TextView in the view tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		private TextView nome_audio;
		private ImageView cek_audio;
	}
}
