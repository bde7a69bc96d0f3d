/*
 * Static helpers shared by the tests. Taps go through real views and dialogs, and then the main
 * looper is idled so that posted handlers have run before the test checks anything. Table reads
 * open their own ReadDB, query it, and close both the cursor and the database before returning.
 * The time helpers both use the default calendar and time zone, so labels applied to at() gives
 * back the fields that were passed in.
 */
package it.android.mio.csbfake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the tests do as a user would (taps on dialogs, pickers and context menus), reads of the
 * app's tables, and the host's set-up for a ringing call.
 */
final class Ui {

	private Ui() {
	}

	/** Host set-up, not app code: a default ringtone and media info for every sound the player is given. */
	static void ringtoneHost(Context context) {
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse("content://media/internal/audio/media/1"));
		// Every data source gets the same info: a duration of 300 ms and no preparation delay, so
		// a sound can be prepared and played at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Taps a dialog button; the dialog's handler runs on the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks a date with the date button's dialog, then a time with the time button's dialog. */
	static void pick(Activity activity, int dateButton, int timeButton, int year, int month, int day, int hour, int minute) {
		activity.findViewById(dateButton).performClick();
		// The button's click must have opened a DatePickerDialog as the latest dialog, or this
		// cast fails.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// month is zero-based, as in Calendar: 0 is January and 11 is December.
		date.updateDate(year, month, day);
		press(date, DatePickerDialog.BUTTON_POSITIVE);
		activity.findViewById(timeButton).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// hour is the hour of the day, 0 to 23, not a 12-hour value.
		time.updateTime(hour, minute);
		press(time, TimePickerDialog.BUTTON_POSITIVE);
	}

	/** Chooses a context menu item on the list's row at position, as a long press would. */
	static void contextItem(Activity activity, ListView list, int item, int position) {
		// Builds the menu info that a long press would attach. The row view is newly made by the
		// adapter with no view to recycle, so it is not the view on screen; the id is the
		// adapter's id for that position.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		// getMenuInfo is overridden so that the selection handler receives this row's info, as it
		// would from a real context menu.
		activity.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		ShadowLooper.idleMainLooper();
	}

	/**
	 * clear() drops the current time first, so seconds and milliseconds are zero and equal fields
	 * always give equal millis; month is zero-based, so 11 is December.
	 */
	static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	/** The date and time labels, "dd/MM/yyyy" and "HH:mm", of a time in milliseconds. */
	static String[] labels(long millis) {
		// Both formats use the default locale and time zone. dd and MM are zero-padded, and the
		// month shows one higher than Calendar's field, so field 0 prints as 01.
		Date date = new Date(millis);
		return new String[] {new SimpleDateFormat("dd/MM/yyyy").format(date), new SimpleDateFormat("HH:mm").format(date)};
	}

	static int count(Context context, String table) {
		// Each call opens and closes its own ReadDB, so it can run between UI steps without
		// leaving the database open.
		ReadDB db = new ReadDB(context);
		db.OpenDB();
		// All columns and no filter, so the count is every row in the table.
		Cursor c = db.SelectCursor(table, null, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		db.CloseDB();
		return count;
	}

	static ContentValues row(Context context, String table, long id) {
		ReadDB db = new ReadDB(context);
		db.OpenDB();
		Cursor c = db.SelectCursor(table, null, "_id=" + id, null, null, null, null);
		// Fails the test when no row has this _id.
		assertTrue(c.moveToFirst());
		ContentValues v = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, v);
		c.close();
		db.CloseDB();
		return v;
	}

	/** The bundle the alarm's broadcast carries, after checking its action. */
	static Bundle extras(ShadowAlarmManager.ScheduledAlarm alarm, String action, String key) {
		// This is the intent saved in the alarm's PendingIntent. A different action fails the
		// test, and a key that is missing gives null.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(action, intent.getAction());
		return intent.getBundleExtra(key);
	}
}
