/*
 * Builds the app's settings screen entirely in code: it creates titled categories, fills them with
 * rows that open other activities, show dialogs or store values, and installs the result with
 * setPreferenceScreen. Everything is assembled in onCreate, and the private helpers only construct
 * and label preference objects. The flag versione is derived from the running package name and
 * decides whether the Call Log checkbox can stay ticked and whether the functions description row
 * is shown. The SMS icon dialog shares the fields sum and preference with its listeners, reading
 * and writing the chosen icon in the MY_PREFERENCE file.
 */
package it.android.mio.csbfake;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Settings extends PreferenceActivity {

	private boolean versione;
	/**
	 * Kept as a field so the anonymous listeners can build dialogs with the activity, because this
	 * inside them refers to the listener.
	 */
	private Context context = this;
	private AlertDialog alertDialog;
	/**
	 * Drawable id of the SMS icon picked in the open dialog, shared between the radio listener and
	 * the Ok button.
	 */
	private int sum;
	private SharedPreferences preference;
	private RingtonePreference ring_preference;
	/**
	 * A field rather than a local so its own click listener can untick it.
	 */
	private CheckBoxPreference preferenceCALL;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout =new LinearLayout(this);
		
		preference = getSharedPreferences("MY_PREFERENCE",MODE_PRIVATE);
		String packagem = getPackageName();

		if(packagem.equals("it.android.mio.csbfake")){
			versione = true;
		}else{
			versione= false;
		}

		layout.setOrientation(LinearLayout.VERTICAL);

		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		layout.addView(listView, params);

		//approccio stile preference
		String appName =(String) getText(R.string.app_name2);
		PackageInfo pInfo = null;
		String appVersion = null;
		// If the package lookup fails, appVersion stays null and the Info row reads "Ver null".
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		String funzioni = (String) getText(R.string.funzioni);
		String help = (String) getText(R.string.help);
		
		//crea le categorie
		PreferenceCategory preferenceCategory = this.insert_category(this, "Info"							,4);
		PreferenceCategory preferenceCategory1 = this.insert_category(this, "Fast Call"						,0);
		PreferenceCategory preferenceCategory2 = this.insert_category(this, "Call Settings"					,1);
		PreferenceCategory preferenceCategory3 = this.insert_category(this, "SMS Settings"					,2);
		PreferenceCategory preferenceCategory4 = this.insert_category(this, "Battery Settings"				,3);
		PreferenceCategory preferenceCategory5 = this.insert_category(this, funzioni						,4);
		PreferenceCategory preferenceCategory6 = this.insert_category(this, help							,5);

		///Fastcall
		String facciagiu 			= (String) getText(R.string.settings_fastcall);
		String facciagiu_summy 		= (String) getText(R.string.settings_fastcall_summery);
		final Preference preferenceFast1 = this.insert_preference(this, facciagiu, facciagiu_summy);
		
		Intent intent_fast_call;
		// test_service is read only here, so a change to it takes effect only the next time
		// onCreate runs.
		if(preference.getBoolean("test_service", false)){
			intent_fast_call = new Intent(this, SetServiceCall.class);
		}else{
			intent_fast_call = new Intent(this, TestServiceCall.class);
		}
		preferenceFast1.setIntent(intent_fast_call);

		String test_fastcall  = (String) getText(R.string.test_fastcall);
		final String test_fastcall_summy  = (String) getText(R.string.test_fastcall_summy);
		final Preference preferenceFast2 = this.insert_preference(this, test_fastcall, test_fastcall_summy);
		Intent intent_test_service = new Intent(this, TestServiceCall.class);
		preferenceFast2.setIntent(intent_test_service);

		//Info
		Preference preferenceApp1 = this.insert_preference(this, appName, "Ver " + appVersion);
		String autore = (String) getText(R.string.autore);
		Preference preferenceApp2 = this.insert_preference(this, autore, "dev@mail.example");
		preferenceApp2.setIntent(new Intent("android.intent.action.VIEW",
				Uri.parse("mailto:dev@mail.example")));
		//Guida
		String guida = (String) getText(R.string.guida);
		String usare = (String) getText(R.string.usare);		
		Preference preferenceApp3 = this.insert_preference(this, guida	, usare);
		Intent intent_guida = new Intent(this, read_file.class);
		intent_guida.putExtra("filename", "guida");
		preferenceApp3.setIntent(intent_guida);
		//Eula
		String eula = (String) getText(R.string.eula);
		Preference preferenceApp4 = this.insert_preference(this, "EULA"	, eula);
		Intent intent_eula = new Intent(this, read_file.class);
		intent_eula.putExtra("filename", "eula");
		preferenceApp4.setIntent(intent_eula);
		//Descrizione
		MyDialogPreference preferenceApp5 = new MyDialogPreference(this,null);
		preferenceApp5.setDialogMessage(R.string.pref_dialog);
		preferenceApp5.setTitle(R.string.quali);
		preferenceApp5.setDialogTitle(R.string.funzioni);
		preferenceApp5.setSummary(R.string.vedi);
		//Change Log
		MyDialogPreference preferenceApp7 = new MyDialogPreference(this,null);
		preferenceApp7.setDialogMessage(R.string.change_log);
		preferenceApp7.setTitle("Change Log");
		preferenceApp7.setDialogTitle("Change Log");
		preferenceApp7.setSummary(R.string.vedi);
		//Coming soon
		MyDialogPreference preferenceApp8 = new MyDialogPreference(this,null);
		preferenceApp8.setDialogMessage(R.string.nuove_funzioni);
		preferenceApp8.setTitle("Coming Soon");
		preferenceApp8.setDialogTitle("Coming Soon");
		preferenceApp8.setSummary(R.string.cooming_soon);
		
		//Bugs
		String bugs 	= (String) getText(R.string.bugs);
		String bugs_summ = (String) getText(R.string.bugs_summ);
		
		Preference preferenceApp9 = this.insert_preference(this, "Bugs",  bugs);
		preferenceApp9.setIntent(new Intent("android.intent.action.VIEW",
				Uri.parse("http://forum.example/")));

		//Versione completa
		String vuoi_avere = (String) getText(R.string.vuoi_avere);
		String scopri = (String) getText(R.string.scopri);
		final Preference preferenceApp10 = this.insert_preference(this, vuoi_avere, scopri);
		preferenceApp10.setIntent(new Intent(this, attivazione.class));
		// A plain Preference stores nothing itself, so the key and default only label this row.
		preferenceApp10.setKey("full_version");
		preferenceApp10.setDefaultValue(false);

		//Pagina SMS
		//PopupSMS
		String icona_nome 		= (String) getText(R.string.icona_sms);
		String icona_sum 		= (String) getText(R.string.icona_summery);
		final Preference preferenceSMS1 = this.insert_preference(this, icona_nome, icona_sum);
		preferenceSMS1.setKey("sms_icon");
		preferenceSMS1.setPersistent(true);	
		preferenceSMS1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener (){
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				
				AlertDialog.Builder builder =  new AlertDialog.Builder(context);
				builder.setTitle(R.string.icona_summery);
				LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.row_choice,(ViewGroup) findViewById(R.id.layoutc));
				builder.setView(layout);
				RadioGroup radiog= (RadioGroup) layout.findViewById(R.id.radioGroup1);
				RadioButton radio_button0 = (RadioButton) layout.findViewById(R.id.radio0);
				RadioButton radio_button1 = (RadioButton) layout.findViewById(R.id.radio1);
				RadioButton radio_button2 = (RadioButton) layout.findViewById(R.id.radio2);

				// Falls back to sms_icon2 when no icon has been saved yet.
				int icona = preference.getInt("sms_icon",R.drawable.sms_icon2);
				// keeps the current icon if Ok is pressed without a new choice
				sum = icona;

				// A stored id matching none of the three icons leaves every button unchecked,
				// while sum still holds that stored id.
				if(icona == R.drawable.sms_icon){
					radio_button0.setChecked(true);
				}else if(icona == R.drawable.sms_icon2){
					radio_button1.setChecked(true);
				}else if (icona == R.drawable.sms_icon3){
					radio_button2.setChecked(true);
				}
				
				radiog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Any id other than radio0 or radio1 maps to sms_icon3.
						if(checkedId==R.id.radio0){
							sum = R.drawable.sms_icon;

						}else if (checkedId==R.id.radio1){
							sum = R.drawable.sms_icon2;

						}else {
							sum = R.drawable.sms_icon3;
						}
					}
				}); 
				builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {				

						// Only Ok writes to the file, and commit writes synchronously; Cancel
						// closes the dialog and leaves the saved icon unchanged.
						preference.edit().putInt("sms_icon", sum).commit();
						dialog.dismiss();

					}
				});

				builder.setNeutralButton(R.string.button_annulla,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	

						dialog.dismiss();	
					}
				});
				alertDialog = builder.create();
				alertDialog.show();

				// Returning true marks the click as handled by this listener.
				return true;
			}

		});

		String 	default_sms = getResources().getString(R.string.sms_mess_menu);

		final EditTextPreference preferenceSMS2 =  new EditTextPreference(this);
		preferenceSMS2.setTitle(R.string.sms_notifica);
		preferenceSMS2.setSummary(R.string.sms_summ_menu);
		// Used as the message until the user saves another one under sms_mess.
		preferenceSMS2.setDefaultValue(default_sms);
		preferenceSMS2.setKey("sms_mess");

		//List Preference
		String barra_notifiche 		= (String) getText(R.string.barra_notifiche);
		String barra_notifiche_summ = (String) getText(R.string.barra_notifiche_summ);
		
		// Entries are the labels shown and values are what gets stored, so choosing "Android"
		// stores "Android 2.2", while "Android 2.3" stores itself.
		String[] items_entries = {"Android","Android 2.3"};
		String []items_values = {"Android 2.2","Android 2.3"};

		// Both lists start on the value "Android 2.2", which is the first entry; the two differ
		// only in title, summary and key.
		ListPreference list_Preference = this.insert_listPreference("Pop Up", items_entries, items_values, bugs_summ, "Android 2.2","popup");
		ListPreference list_Preference2 = this.insert_listPreference(barra_notifiche, items_entries, items_values, barra_notifiche_summ, "Android 2.2","barra");

		PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(this);	
		preferenceScreen.addPreference(preferenceCategory);			
		preferenceScreen.addPreference(preferenceCategory1);	
		preferenceScreen.addPreference(preferenceCategory2);
		preferenceScreen.addPreference(preferenceCategory3);
		preferenceScreen.addPreference(preferenceCategory5);
		preferenceScreen.addPreference(preferenceCategory4);	
		preferenceScreen.addPreference(preferenceCategory6);

		preferenceCategory1.addPreference(preferenceFast1);
		preferenceCategory1.addPreference(preferenceFast2);
		preferenceCategory.addPreference(preferenceApp1);
		preferenceCategory.addPreference(preferenceApp2);

		preferenceCategory.addPreference(preferenceApp7);
		preferenceCategory.addPreference(preferenceApp4);

		preferenceCategory.addPreference(preferenceApp9);


		//Ringtone
		ring_preference = new RingtonePreference(this);
		ring_preference.setTitle(R.string.suoneria);
		ring_preference.setKey("ring");
		ring_preference.setSummary(R.string.sel_ring);
		// Default and silent entries are hidden, so the user picks a concrete ringtone.
		ring_preference.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
		ring_preference.setShowDefault(false);
		ring_preference.setShowSilent(false);
		ring_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Here preference is the callback parameter, the ringtone row itself, not the
				// SharedPreferences field. The summary becomes the chosen ringtone's title, and
				// returning true lets the new URI be saved under ring.
				Ringtone suoneria = RingtoneManager.getRingtone(getBaseContext(), Uri.parse(newValue.toString()));
				preference.setSummary(suoneria.getTitle(getBaseContext()));
				return true;
			}

		});
		


		//CallLOG		
		preferenceCALL = new CheckBoxPreference(this);
		preferenceCALL.setTitle("Call Log");
		preferenceCALL.setSummary(R.string.callog_summery);
		preferenceCALL.setKey("call_log");
		preferenceCALL.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				// When versione is true the click gets no extra handling. Otherwise a dialog
				// offers the store page, and the checkbox is unticked again, because
				// CheckBoxPreference flips its state in onClick before this listener runs.
				if(!versione){
					AlertDialog.Builder alert_log = new AlertDialog.Builder(context);
					alert_log.setTitle(R.string.dialog_attenzione);
					alert_log.setMessage(R.string.dialog_call_log);
					alert_log.setPositiveButton(R.string.si,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {

							Intent intent =  new Intent("android.intent.action.VIEW",Uri.parse("http://market.android.com/details?id=it.android.mio.csbfake"));
							startActivity(intent);
							dialog.dismiss();
							
						}
					});
					alert_log.setNegativeButton(R.string.button_annulla,new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
		
							dialog.dismiss();
						}
					});
					alert_log.create().show();
					preferenceCALL.setChecked(false);
				}
				
				// Returning false leaves the click unconsumed, so the normal click handling
				// continues after this listener.
				return false;
			}
			
		});
		
		//Audio
		String audio_settings =  getString(R.string.audio_settings_menu);
		Preference  preferenceApp_Audio = this.insert_preference(this, "Audio", audio_settings);
		preferenceApp_Audio.setKey("audio");
		Intent intent_audio = new Intent(this, audio.class);
		preferenceApp_Audio.setIntent(intent_audio);
		
		//pagina preferenze
		preferenceCategory2.addPreference(ring_preference);
		preferenceCategory2.addPreference(preferenceCALL);
	    
		preferenceCategory2.addPreference(preferenceApp_Audio);

		preferenceCategory3.addPreference(preferenceSMS1);
		preferenceCategory3.addPreference(preferenceSMS2);
		preferenceCategory4.addPreference(list_Preference);
		preferenceCategory4.addPreference(list_Preference2);

		// The functions description appears only when versione is false. The coming soon and full
		// version entries are always added.
		if(!versione)
			preferenceCategory5.addPreference(preferenceApp5);
		// Coming Soon and the full version row come after the optional description, so their
		// positions move up by one when versione is true.
		preferenceCategory5.addPreference(preferenceApp8);
		preferenceCategory5.addPreference(preferenceApp10);
		preferenceCategory6.addPreference(preferenceApp3);
				
		// Nothing is visible until this call attaches the assembled screen to the activity.
		setPreferenceScreen(preferenceScreen);
	}

	//inserisco una lista preference	
	private ListPreference insert_listPreference(String title, String [] entries, String [] entries_values, String summary, String setValue, String key){

		ListPreference list_Preference = new ListPreference(this);
		list_Preference.setTitle(title);	
		list_Preference.setDialogTitle(title);
		list_Preference.setEntries(entries);
		list_Preference.setEntryValues(entries_values);
		list_Preference.setSummary(summary);
		list_Preference.setValue(setValue);
		list_Preference.setKey(key);

		return list_Preference;
	}

	//inserisco una preference
	private Preference insert_preference(Context context,String title, String summ){

		Preference preferenceApp = new Preference(this);
		preferenceApp.setTitle(title);
		preferenceApp.setSummary(summ);

		return preferenceApp;
	}


	//inserisco una categoria

	private PreferenceCategory insert_category (Context context,String title,int order){

		PreferenceCategory preferenceCategory = new PreferenceCategory(this);
		preferenceCategory.setTitle(title);
		preferenceCategory.setOrder(order);

		return preferenceCategory;
	}
}
