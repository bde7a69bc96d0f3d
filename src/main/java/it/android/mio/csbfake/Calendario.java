/*
 * Date and time helpers for the scheduling screen: the current time and date as int arrays, an
 * epoch value for a chosen minute, and zero-padded strings for labels. Data returns a one-based
 * month, while Delay and AggiustaData take a zero-based one.
 */
package it.android.mio.csbfake;

import java.util.Calendar;

public class Calendario {

	public int[] Orario() {
		Calendar c = Calendar.getInstance(); 
		int ore = c.get(Calendar.HOUR_OF_DAY);
		int minuti = c.get(Calendar.MINUTE);
		int[] orario = {ore,minuti};
		return orario;
	}

	public int[] Data() {
		Calendar c = Calendar.getInstance(); 
		int giorno = c.get(Calendar.DAY_OF_MONTH);
		int mese = c.get(Calendar.MONTH)+1;
		int anno = c.get(Calendar.YEAR);
		int[] data_corrente = {giorno,mese,anno};
		return data_corrente;
	}

	/**
	 * Starts from now and overwrites the day, the zero-based month, the year, the hour and the
	 * minute. Seconds and milliseconds are cleared, so the result is a whole-minute epoch value in
	 * the default time zone.
	 */
	public long Delay(int mHour, int mMinute, int giorno, int mese, int anno) {
		Calendar cal = Calendar.getInstance(); 
    	cal.set(Calendar.DAY_OF_MONTH, giorno);
    	cal.set(Calendar.MONTH, mese);
    	cal.set(Calendar.YEAR,anno);
    	cal.set(Calendar.HOUR_OF_DAY, mHour);  
		cal.set(Calendar.MINUTE, mMinute);  
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long delay = cal.getTimeInMillis();
		return delay;
	}

	public String[] AggiustaData(int giorno, int mese) {
		   String Giorno;
		   if (giorno<=9){
			   Giorno = "0"+giorno;
		   }
		   else {
			   Giorno = Integer.toString(giorno);
		   }
       	   // Turns the zero-based month into a one-based label, e.g. (7, 0) gives {"07", "01"} and
       	   // (15, 10) gives {"15", "11"}.
       	   int i = mese +1;
		   String Mese;
		   if (i<=9){
			   Mese = "0"+i;
		   }
		   else {
			   Mese = Integer.toString(i);
		   }
		   String[] data_aggiustata = {Giorno,Mese};
		   return data_aggiustata;
		}

	public String[] AggiustaOra(int ora, int minuti) {
		   String Ora;
		   if (ora<=9){
			   Ora = "0"+ora;
		   }
		   else {
			   Ora = Integer.toString(ora);
		   }
       	   String Minuti;
		   if (minuti<=9){
			   Minuti = "0"+minuti;
		   }
		   else {
			   Minuti = Integer.toString(minuti);
		   }
		   String[] ora_aggiustata = {Ora,Minuti};
		   return ora_aggiustata;
		}

	public long Data_SMS() {
		Calendar c = Calendar.getInstance(); 
		c.getTime();
		long data_millis = c.getTimeInMillis();
		return data_millis;
	}

}
