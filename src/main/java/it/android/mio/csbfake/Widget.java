/*
 * Home-screen widget whose tap schedules, five seconds later, a broadcast carrying the data for a
 * call from an unknown caller. onUpdate binds every widget's image to a broadcast with the private
 * action; onReceive catches that action, builds the call Bundle, sets a wake-up alarm and shows a
 * toast, and passes every other action to the base provider.
 */
package it.android.mio.csbfake;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;

public class Widget extends AppWidgetProvider 
{

	/**
	 * Used both for the click intent built in onUpdate and for the match in onReceive, so the two
	 * stay in step.
	 */
	private static final String ADD_FAKEC_WIDGET = "it.android.mio.csbfake.Widget.ADD_FAKEC_WIDGET";

	@Override
	public void onReceive(Context context, Intent intent)
	{

		/*ACTION SE CLICCATO WIDGET*/
		if (intent.getAction().equals(ADD_FAKEC_WIDGET)) 
		{
			/*
			 * Bundle per la chiamata fast tramite alarm e pending intent
			 */
			Bundle dati_chiamata = new Bundle();
			// Row id 0, an empty number and photo id 0 are what this path sends; only the name
			// comes from resources.
			dati_chiamata.putLong("id_row",0);
			dati_chiamata.putString("nome",(String)context.getText(R.string.editext_sconosciuto));
			dati_chiamata.putString("numero","");
			dati_chiamata.putInt("id_foto", 0);
			/*intent con action e extra*/
			Intent intentp = new Intent ("it.android.mio.csbfake.ACTION_START_CALL_FAST");
			// The whole Bundle travels under the single extra key "dati_chiamata".
			intentp.putExtra("dati_chiamata",dati_chiamata);
			/*pending intent e alarm intent*/
			PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intentp, PendingIntent.FLAG_CANCEL_CURRENT);
			/*ora di partenza tra 5 secondi, millisecondi a 0*/
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
			// Calendar is lenient, so seconds past 59 roll over: at 12:00:58 the field becomes 63
			// and resolves to 12:01:03.
			cal.set(Calendar.SECOND, cal.get(Calendar.SECOND)+5);
			// Zeroing milliseconds puts the trigger on a whole second, so at .700 the real wait is
			// 4.3 seconds.
			cal.set(Calendar.MILLISECOND, 0);
			long delay  = cal.getTimeInMillis();
			AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// FLAG_CANCEL_CURRENT with request code 0 means a second tap within the five seconds
			// replaces the earlier schedule.
			alarm.set(AlarmManager.RTC_WAKEUP, delay, pintent);
			Toast.makeText(context, "La chiamata partirà tra 5 secondi", Toast.LENGTH_SHORT).show();
		} else 
			//SE NON è STATO CLICCATO IL WIDGET
		{
			// System broadcasts such as updates go to the base class, which is what ends up
			// calling onUpdate.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		/*PER TUTTI I WIDGET ATTIVI*/
		for (int i = 0; i < appWidgetIds.length; i++) 
		{
			int id = appWidgetIds[i];
			Intent intent = new Intent(ADD_FAKEC_WIDGET);
			// Same action and request code for every id, so all widget instances share one
			// PendingIntent.
			PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
			RemoteViews remotev = new RemoteViews(context.getPackageName(), R.layout.fakec_widget);
			remotev.setOnClickPendingIntent(R.id.image_widget1, pintent);

			appWidgetManager.updateAppWidget(id, remotev);

		}

	}
	
}
