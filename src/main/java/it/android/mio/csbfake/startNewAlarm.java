/*
 * Schedules and fires fake incoming calls and fake SMS screens through AlarmManager alarms, driven
 * by rows of the "CALL" and "SMS" tables read through ReadDB. One receiver handles boot, incoming
 * SMS and its own three custom actions: on boot it re-arms the next call and SMS alarm, an SMS
 * whose body matches the trigger code arms a call 30 seconds ahead, and the custom actions open
 * fake_call or fake_sms with the Bundle carried in the intent. The static schedulers share a
 * convention on column cek: a row gets 0 once its alarm is set and 2 once its delay has passed,
 * and the fallback searches rows with 1. Every alarm uses request code 0 with FLAG_CANCEL_CURRENT,
 * so each action has at most one pending alarm and arming a new one replaces the old.
 */
package it.android.mio.csbfake;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.gsm.SmsMessage;

import java.util.Calendar;

public class startNewAlarm extends BroadcastReceiver {
	/**
	 * Actions the alarms send back to this same receiver; ACTION_START_CALL_FAST is built only by
	 * the SMS trigger path, ACTION_START_CALL by the database schedulers.
	 */
	public static final String ACTION_START_CALL = "it.android.mio.csbfake.ACTION_START_CALL"; 
	public static final String ACTION_START_CALL_FAST = "it.android.mio.csbfake.ACTION_START_CALL_FAST"; 
	public static final String ACTION_START_SMS = "it.android.mio.csbfake.ACTION_START_SMS"; 
	/**
	 * System broadcast for an incoming SMS, handled by startFakeCall_SMS_CODE.
	 */
	private static final String ACTION_RECEIVE_SMS = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Recomputed on every broadcast: true only when the running package name is
	 * it.android.mio.csbfake.
	 */
	private boolean versione;
	/**
	 * Dispatches on the intent action; an action matching none of the branches is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if(context.getPackageName().equals("it.android.mio.csbfake"))
			versione=true;
		else
			versione=false;
		
	
		// Alarms set through AlarmManager do not survive a reboot, so boot re-arms the next
		// pending call and SMS from the database.
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			
			ReadDB db=new ReadDB(context);
			db.OpenDB();
			Calendario data_attuale= new Calendario();
			// This value is the cut-off compared with each row's delay column: rows above it count
			// as still to come.
			long ora_attuale=data_attuale.Data_SMS();
				// With control 1 and sel 0, a call is re-armed only when exactly one CALL row has
				// cek 0, which is the state a single armed row is left in.
				initNewAlarm2(db,context,1,0,ora_attuale);
				initNewAlarm2_SMS(db,context,1,0,ora_attuale);
				// Closed only after both schedulers, because they share the one open handle.
				db.CloseDB();
			
		}else if (intent.getAction().equals(ACTION_RECEIVE_SMS)){
			
				startFakeCall_SMS_CODE(context,intent);
		}
		else if(intent.getAction().equals(ACTION_START_CALL_FAST)){

				startFakeCall(context, intent);

		}
		else if(intent.getAction().equals(ACTION_START_CALL)){

			startFakeCall(context, intent);

		}
		else if(intent.getAction().equals(ACTION_START_SMS)){

				startFakeSMS(context, intent);	

		}
	
	}
	// An incoming SMS carrying the trigger code schedules a fake call 30 seconds later
	private void startFakeCall_SMS_CODE(Context context,Intent intent)
	{
		// The "pdus" extra holds the raw PDUs of the received message, one entry per segment.
		Object[] messages = (Object[]) intent.getExtras().get("pdus");
		SmsMessage[] smsMessage = new SmsMessage[messages.length];
		String testoSMS = null;
					
		for (int n = 0; n < messages.length; n++) {

				smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
				// Each pass reads element 0, so testoSMS ends up holding the body of the first
				// PDU.
				testoSMS = smsMessage[0].getMessageBody();
		}
			
		// The comparison is exact and case-sensitive; any other body leaves scheduling untouched.
		if(testoSMS.equals("CSBF9001"))
		{
						Bundle dati_chiamata=new Bundle();
						// Same keys as the database path builds, so fake_call reads both alike;
						// id_row 0, an empty number and the unknown-name label stand for an
						// anonymous caller.
						dati_chiamata.putLong("id_row", 0);
						dati_chiamata.putString("nome",(String) context.getText(R.string.editext_sconosciuto));
						dati_chiamata.putString("numero","");
						dati_chiamata.putInt("id_foto",0 );
			
						
				Intent intentp = new Intent(ACTION_START_CALL_FAST);
				intentp.putExtra("dati_chiamata", dati_chiamata);
				PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
				intentp, PendingIntent.FLAG_CANCEL_CURRENT);
				// Rebuilds the current time with seconds plus 30 and milliseconds zeroed; Calendar
				// is lenient, so at 10:15:45 the second field becomes 75 and rolls over to
				// 10:16:15.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 30);
				cal.set(Calendar.MILLISECOND, 0);
				long delay = cal.getTimeInMillis();
				AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP fires at that wall-clock time even if the device is asleep, and the
				// broadcast comes back here as ACTION_START_CALL_FAST.
				alarm.set(AlarmManager.RTC_WAKEUP, delay, pintent);
			
		}
			
	}
	/**
	 * Wakes the screen with a full wake lock, opens fake_sms with the "bundle_sms" Bundle from the
	 * alarm intent, then releases the lock once startActivity returns.
	 */
	private void startFakeSMS(Context context, Intent intent)
	{
		
					PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
								          PowerManager.FULL_WAKE_LOCK |
								          PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
				
					wakeLock.acquire();								
		
					Bundle bundle_sms=intent.getBundleExtra("bundle_sms");
							Intent go_intent = new Intent(context, fake_sms.class);
							// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
							// receiver's context; EXCLUDE_FROM_RECENTS keeps the fake screen out
							// of the recent-apps list.
							go_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							go_intent.putExtra("bundle_sms", bundle_sms);
							context.startActivity(go_intent);
							wakeLock.release();
		
	
		
	}
	/**
	 * Like startFakeSMS, but also lifts the keyguard first so the fake call screen shows over the
	 * lock screen, and passes the "dati_chiamata" Bundle to fake_call.
	 */
	private void startFakeCall(Context context, Intent intent)
	{
		KeyguardManager keyGuard = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock lock = keyGuard.newKeyguardLock("keyguard");
		lock.disableKeyguard();
		
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					          PowerManager.FULL_WAKE_LOCK |
					          PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
	
		wakeLock.acquire();								
		
		
		Bundle dati_chiamata=intent.getBundleExtra("dati_chiamata");
				Intent go_intent= new Intent(context,fake_call.class);
				go_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				go_intent.putExtra("dati_chiamata", dati_chiamata);
				context.startActivity(go_intent);
				wakeLock.release();
				// The keyguard is re-enabled only after the activity has been launched and the
				// wake lock released.
				lock.reenableKeyguard();

	}
	
 /**
  * Arms the next future CALL alarm, but only when the count of rows with cek 0 equals control. It
  * first takes the earliest row with delay above ora_attuale and cek equal to sel; if none exists,
  * it marks every past row cek 2 and retries among future rows with cek 1. At boot (control 1, sel
  * 0), a single previously armed row still in the future is re-armed; if its time has passed, it
  * becomes 2 and the earliest future cek 1 row is armed instead.
  */
 public static void initNewAlarm2(ReadDB db, Context context, int control,int sel, long ora_attuale){
	 					Cursor cursore_control=db.SelectCursor("CALL", null, "cek= "+0, null, null, null, null);
					 	int controllo=cursore_control.getCount();
						if(controllo==control){
										// The numbers are joined into the where clause, and "delay
										// ASC LIMIT 1" returns at most the single earliest row.
										Cursor cursore=db.SelectCursor("CALL", null, "delay>" +ora_attuale+" AND "+"cek="+sel, null, null, null, "delay ASC LIMIT 1");
										int g=cursore.getCount();
										if(g>=1){
										
													cursore.moveToFirst(); 
													int id=cursore.getInt(cursore.getColumnIndex("_id"));
													String nome=cursore.getString(cursore.getColumnIndex("nome"));
													String numero=cursore.getString(cursore.getColumnIndex("numero"));
													Long delay=cursore.getLong(cursore.getColumnIndex("delay"));
													int foto=cursore.getInt(cursore.getColumnIndex("foto"));
													
													Intent intent = new Intent(ACTION_START_CALL);
													Bundle dati_chiamata=new Bundle();
													dati_chiamata.putLong("id_row", id);
													dati_chiamata.putString("nome", nome);
													dati_chiamata.putString("numero", numero);
													dati_chiamata.putInt("id_foto", foto);
													intent.putExtra("dati_chiamata", dati_chiamata);
													
													// Request code 0 with FLAG_CANCEL_CURRENT cancels
													// any pending ACTION_START_CALL alarm, so only this
													// row's call stays scheduled.
													PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
															intent, PendingIntent.FLAG_CANCEL_CURRENT);
													AlarmManager alarm = (AlarmManager) context
															.getSystemService(Context.ALARM_SERVICE);
													alarm.set(AlarmManager.RTC_WAKEUP, delay,
															pintent);
													
													ContentValues values = new ContentValues();
													values.put("cek", 0);
													// Marking the armed row cek 0 makes it the one
													// counted by the cek 0 check on the next run.
													db.UpdateRow("CALL", values, "_id="+id, null);
													cursore.close();
										}else
										{
											cursore.close();
											ContentValues values2 = new ContentValues();
											values2.put("cek",2);
											// Every row whose delay is below the cut-off gets cek
											// 2 whatever its previous value, which takes past rows
											// out of later cek 0 counts.
											db.UpdateRow("CALL", values2, "delay<"+ora_attuale, null);
										
											// The fallback always searches cek 1, whatever sel was
											// passed.
											cursore=db.SelectCursor("CALL", null, "delay>" +ora_attuale+" AND "+"cek="+1, null, null, null, "delay ASC LIMIT 1");
											int g2=cursore.getCount();
											if(g2>=1){
												
												cursore.moveToFirst(); 
												int id=cursore.getInt(cursore.getColumnIndex("_id"));
												String nome=cursore.getString(cursore.getColumnIndex("nome"));
												String numero=cursore.getString(cursore.getColumnIndex("numero"));
												Long delay=cursore.getLong(cursore.getColumnIndex("delay"));
												int foto=cursore.getInt(cursore.getColumnIndex("foto"));
											
												Intent intent = new Intent(ACTION_START_CALL);
												Bundle dati_chiamata=new Bundle();
												dati_chiamata.putLong("id_row", id);
												dati_chiamata.putString("nome", nome);
												dati_chiamata.putString("numero", numero);
												dati_chiamata.putInt("id_foto", foto);
												intent.putExtra("dati_chiamata", dati_chiamata);
												PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
														intent, PendingIntent.FLAG_CANCEL_CURRENT);
												AlarmManager alarm = (AlarmManager) context
														.getSystemService(Context.ALARM_SERVICE);
												alarm.set(AlarmManager.RTC_WAKEUP, delay,
														pintent);
												
												ContentValues values = new ContentValues();
												values.put("cek", 0);
												db.UpdateRow("CALL", values, "_id="+id, null);
											}
											cursore.close();
										
						} 
						}
						// The count cursor is closed on every path, whether or not anything was
						// armed.
						cursore_control.close();
 }	
 /**
  * Same selection and cek bookkeeping as initNewAlarm2, applied to the SMS table; the alarm
  * carries a "bundle_sms" Bundle that startFakeSMS passes on to fake_sms.
  */
 public static void initNewAlarm2_SMS(ReadDB db, Context context,int control,int sel, long ora_attuale){
	 					Cursor cursore_control=db.SelectCursor("SMS", null, "cek= "+0, null, null, null, null);
					 	int controllo=cursore_control.getCount();
						if(controllo==control){
										
								
										Cursor cursore=db.SelectCursor("SMS", null, "delay>" +ora_attuale+" AND "+"cek="+sel, null, null, null, "delay ASC LIMIT 1");
										
										int g=cursore.getCount();
										if(g>=1){
										
													cursore.moveToFirst(); 
													int id=cursore.getInt(cursore.getColumnIndex("_id"));
													String nome = cursore.getString(cursore.getColumnIndex("nome"));
													String testo = cursore.getString(cursore.getColumnIndex("testo"));
											
													Long delay = cursore.getLong(cursore.getColumnIndex("delay"));
													
													Intent i = new Intent(ACTION_START_SMS);
													Bundle dati_sms=new Bundle();
													dati_sms.putLong("id_row", id);
													dati_sms.putString("nome", nome);
													dati_sms.putString("body", testo);
													// "data" carries the scheduled delay value itself,
													// and "nome_visual" is always set to empty here.
													dati_sms.putLong("data", delay);
													dati_sms.putString("nome_visual", "");
													i.putExtra("bundle_sms", dati_sms);
													
												    // The same request code 0 with FLAG_CANCEL_CURRENT
												    // on ACTION_START_SMS replaces any SMS alarm already
												    // pending.
												    PendingIntent  p = PendingIntent.getBroadcast(context,0,i, PendingIntent.FLAG_CANCEL_CURRENT);
												    AlarmManager alarm = (AlarmManager) context
												    .getSystemService(Context.ALARM_SERVICE);
												  	alarm.set(AlarmManager.RTC_WAKEUP,delay, p);
													
													
													ContentValues values = new ContentValues();
													values.put("cek", 0);
													db.UpdateRow("SMS", values, "_id="+id, null);
													cursore.close();
										}else
										{
											cursore.close();
											ContentValues values2 = new ContentValues();
											values2.put("cek",2);
											// Past SMS rows become cek 2 before the retry,
											// mirroring the CALL table.
											db.UpdateRow("SMS", values2, "delay<"+ora_attuale, null);
										
											cursore=db.SelectCursor("SMS", null, "delay>" +ora_attuale+" AND "+"cek="+1, null, null, null, "delay ASC LIMIT 1");
											
											int g2=cursore.getCount();
											if(g2>=1){
												
												cursore.moveToFirst(); 
												int id=cursore.getInt(cursore.getColumnIndex("_id"));
												String nome = cursore.getString(cursore.getColumnIndex("nome"));
												String testo = cursore.getString(cursore.getColumnIndex("testo"));
												Long delay = cursore.getLong(cursore.getColumnIndex("delay"));
												
												Intent i1 = new Intent(ACTION_START_SMS);
												Bundle dati_sms=new Bundle();
												dati_sms.putLong("id_row", id);
												dati_sms.putString("nome", nome);
												dati_sms.putString("body", testo);
												dati_sms.putLong("data", delay);
												dati_sms.putString("nome_visual", "");
												i1.putExtra("bundle_sms", dati_sms);
												
											    PendingIntent  p = PendingIntent.getBroadcast(context,0,i1, PendingIntent.FLAG_CANCEL_CURRENT);
											    
											    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
											  
											  	alarm.set(AlarmManager.RTC_WAKEUP,delay, p);
												
												
												ContentValues values = new ContentValues();
												values.put("cek", 0);
												db.UpdateRow("SMS", values, "_id="+id, null);
												
											}
											cursore.close();
										
						} 
						}
						cursore_control.close();
						
						
						
 }
	/**
	 * Like initNewAlarm2, but with no time filter and no fallback: when the cek 0 count equals
	 * control, it arms the earliest CALL row with cek equal to sel, even if its delay is already
	 * past, and marks it 0.
	 */
	public static void initNewAlarm(ReadDB db,Cursor cursore, Context context,int control,int sel) {
		
	 	Cursor cursore_control=db.SelectCursor("CALL", null, "cek= "+0, null, null, null, null);
	 	int controllo=cursore_control.getCount();
	 		
		if(controllo==control){
							// Without a delay condition, a row whose time has passed can be
							// picked, and AlarmManager delivers an alarm set in the past right
							// away.
							Cursor cursor=db.SelectCursor("CALL", null, "cek="+sel, null, null, null, "delay ASC LIMIT 1");
							int g=cursor.getCount();
							if(g>=1){
							
							cursor.moveToFirst(); 
							int id=cursor.getInt(cursor.getColumnIndex("_id"));
							String nome=cursor.getString(cursor.getColumnIndex("nome"));
							String numero=cursor.getString(cursor.getColumnIndex("numero"));
							Long delay=cursor.getLong(cursor.getColumnIndex("delay"));
							int foto=cursor.getInt(cursor.getColumnIndex("foto"));
							
							Intent intent = new Intent(ACTION_START_CALL);
							Bundle dati_chiamata=new Bundle();
							dati_chiamata.putLong("id_row", id);
							dati_chiamata.putString("nome", nome);
							dati_chiamata.putString("numero", numero);
							dati_chiamata.putInt("id_foto", foto);
							intent.putExtra("dati_chiamata", dati_chiamata);
							
							PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
									intent, PendingIntent.FLAG_CANCEL_CURRENT);
							AlarmManager alarm = (AlarmManager) context
									.getSystemService(Context.ALARM_SERVICE);
							alarm.set(AlarmManager.RTC_WAKEUP, delay,
									pintent);
							
							ContentValues values = new ContentValues();
							values.put("cek", 0);
							db.UpdateRow("CALL", values, "_id="+id, null);
						}
							cursor.close();
				}
				cursore_control.close();
	}
	/**
	 * Arms the earliest SMS row with cek 1 without first counting cek 0 rows or filtering by time,
	 * then marks that row cek 0; with no such row it only closes the cursor.
	 */
	public static void initNewAlarm_SMS(ReadDB db,Cursor cursore, Context context) {
		

			 		
	
		Cursor cursor=db.SelectCursor("SMS", null, "cek= "+1, null, null, null, "delay ASC LIMIT 1");
		
		
		int g2=cursor.getCount();
		if(g2>=1){
		    			cursor.moveToFirst(); 
		    			int id=cursor.getInt(cursor.getColumnIndex("_id"));
						String nome = cursor.getString(cursor.getColumnIndex("nome"));
						String testo = cursor.getString(cursor.getColumnIndex("testo"));
						
						Long delay = cursor.getLong(cursor.getColumnIndex("delay"));
						Intent i = new Intent(ACTION_START_SMS);
						Bundle dati_sms=new Bundle();
						dati_sms.putLong("id_row", id);
						dati_sms.putString("nome", nome);
						dati_sms.putString("body", testo);
						dati_sms.putLong("data", delay);
						dati_sms.putString("nome_visual", "");
						i.putExtra("bundle_sms", dati_sms);
										
					    PendingIntent  p = PendingIntent.getBroadcast(context,
					    		0,i, PendingIntent.FLAG_CANCEL_CURRENT);
					    AlarmManager alarm = (AlarmManager) context
					    .getSystemService(Context.ALARM_SERVICE);
					  
					  	alarm.set(AlarmManager.RTC_WAKEUP,
					    				delay, p);
					  	
					  	ContentValues values = new ContentValues();
						values.put("cek", 0);
						// After this update the row no longer matches cek 1, so the next call
						// picks the following row.
						db.UpdateRow("SMS", values, "_id="+id, null);
		}
		cursor.close();
	}
	
	
}
