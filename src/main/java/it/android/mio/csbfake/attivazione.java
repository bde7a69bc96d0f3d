/*
 * Activation screen that sends the typed email and the device ID to a remote service and unlocks
 * the full version when the service answers "ok_donate". onCreate wires two buttons: one opens a
 * web page in a viewer, the other shows a blocking progress dialog and starts ClassAttivazione
 * with {email, device ID}. The task posts both as form fields off the UI thread, reads the reply
 * as text and takes its "result" JSON field, turning any network, read or parse failure into
 * "no_server". onPostExecute dismisses the dialog, stores the full_version flag on success and
 * shows one of three alerts.
 */
package it.android.mio.csbfake;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class attivazione extends Activity {
	
	/**
	 * Shown in the click handler before the task starts and dismissed in onPostExecute, so it is
	 * always set by the time the task finishes.
	 */
	private ProgressDialog dialog;
	private EditText edit;
	private String controllo;
	/**
	 * Response body stream opened by the first try of doInBackground and read and closed by the
	 * second.
	 */
	private InputStream is;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.attivazione);
		Button b =(Button) findViewById(R.id.ButtonAttiva);
		Button b2 = (Button)findViewById(R.id.ButtonDonazione);
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once at creation and captured by the click listener, so every attempt sends the
		// same value.
		final String imei = tm.getDeviceId();
		b2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
					startActivity(intent);
				}
		});
		
		edit =(EditText) findViewById(R.id.email_attivazione);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String email_attivazione = edit.getText().toString();
				// Index order matters: doInBackground reads 0 as the email and 1 as the device ID.
				final String[] dati_attivazione = {email_attivazione,imei};
				// Only the empty string is refused with a toast; any other text, even spaces, is
				// sent.
				if(!email_attivazione.equals(""))
				{
					String dialog_verifica_dati = (String)getText(R.string.dialog_verifica_dati);
					// Indeterminate and not cancelable, so the screen stays blocked until
					// onPostExecute runs.
					dialog = ProgressDialog.show(attivazione.this, "", dialog_verifica_dati, true,false);
											//VERIFICA DATI SE SONO ESATTI
					ClassAttivazione attivazione = new ClassAttivazione();
					attivazione.execute(dati_attivazione);
					
				}
				else
				{
					String toast_email_attivazione = (String)getText(R.string.toast_email_attivazione);
					Toast.makeText(getBaseContext(), toast_email_attivazione, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
	}
	/**
	 * result holds "no_server" or the raw reply; is_full holds the "result" field that
	 * onPostExecute checks.
	 */
	public class ClassAttivazione extends AsyncTask<String, String, String>
	{
		public HttpClient httpclient;
		public String result = null;
		public String is_full;
		@Override
		protected String doInBackground(String... data) {
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email_attivazione",data[0]));
			nameValuePairs.add(new BasicNameValuePair("imei_attivazione",data[1]));
			try
			{
				httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://activation.example/csb_attivazioni/attivazioni.php");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				
				
			}
			catch(Exception e)
			{
				// Network failure releases the client's connections and skips reading and parsing.
				httpclient.getConnectionManager().shutdown();
				result="no_server";
				return result;
				
			}
			
			/**convert response in string**/
			try
			{
				BufferedReader reader = new BufferedReader
						(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while((line = reader.readLine())!=null)
				{
					sb.append(line+"\n");
					
					
				}
				is.close();
				result = sb.toString();
				
			}
			catch(Exception e)
			{
				result = "no_server";
				return result;
			}
			/***********prendo solo la parte dei dati**********/
			
			try{
				JSONObject json_data = new JSONObject(result);
				// A body {"result":"ok_donate"} returns "ok_donate"; a body without the key throws
				// JSONException and yields "no_server".
				is_full = json_data.getString("result");
				
				return is_full; 
				
			}
			catch(JSONException e)
			{
				
				Log.e("log_tag","Error parsing data " + 
						e.toString());
				result = "no_server";
				return result;
			} 
		}
		
		 @Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			dialog.dismiss();
			String dialog_attenzione = (String)getText(R.string.dialog_attenzione);
			String titolo_dialog_attiva = (String)getText(R.string.titolo_dialog_attiva);
			String dialog_ok_attivazione = (String)getText(R.string.dialog_ok_attivazione);
			String dialog_no_attivazione = (String)getText(R.string.dialog_no_attivazione);
			String dialog_noserver_attivazione = (String)getText(R.string.dialog_noserver_attivazione);
			// A field value of "no_server" from the service takes this failure branch too; any
			// other value is checked through is_full.
			if(!result.equals("no_server"))
			{
				if(is_full.equals("ok_donate"))
				{
					// Persists full_version = true in the private MY_PREFERENCE file; commit
					// writes it before the success alert appears.
					SharedPreferences preference = getSharedPreferences("MY_PREFERENCE", MODE_PRIVATE);
					SharedPreferences.Editor editor = preference.edit();
					editor.putBoolean("full_version", true);
					editor.commit();
					new Dialog_Create(attivazione.this).new_alert(attivazione.this, titolo_dialog_attiva,android.R.drawable.ic_dialog_alert, dialog_ok_attivazione );
				}
				else
				{
					// Any other answer, for example "ko", shows the not-activated alert and leaves
					// preferences unchanged.
					new Dialog_Create(attivazione.this).new_alert(attivazione.this, dialog_attenzione,android.R.drawable.ic_dialog_alert, dialog_no_attivazione);
				}
			}
			else
			{
				new Dialog_Create(attivazione.this).new_alert(attivazione.this, dialog_attenzione,android.R.drawable.ic_dialog_alert, dialog_noserver_attivazione);
				
			}
			
		}
		
	
	}

}
