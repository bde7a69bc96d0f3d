/*
 * Robolectric tests of the audio screen, which lists files in a recordings folder. Each test
 * starts with that folder gone. This triggers a first run that copies two samples into it. Helpers
 * find rows by file name, fire context items with a made-up menu info, and record through the Rec
 * button's two clicks. The "audio" preference holds the chosen file name. The tests check that it
 * follows taps, renames and deletes. Samples can be neither renamed nor deleted, and taken names
 * are refused.
 */
package it.android.mio.csbfake;

import static it.android.mio.csbfake.Ui.press;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	/**
	 * The recording path is used as a directory: its files are listed, and new files are made
	 * inside it.
	 */
	private static final File DIR = new File(audio.RECORDING_FILE_NAME);
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFERENCE", Context.MODE_PRIVATE);
	private audio screen;
	private ListView list;

	/**
	 * This runs both before and after each test, so every test opens the screen with no folder.
	 * The files are deleted first because File.delete removes only an empty directory. listFiles
	 * gives null when the folder is absent.
	 */
	@Before
	@After
	public void removeRecordings() {
		File[] files = DIR.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		DIR.delete();
	}

	private void open() {
		screen = Robolectric.buildActivity(audio.class).setup().get();
		list = screen.findViewById(R.id.list_audio);
	}

	private String shown(int position) {
		// This builds a fresh row view and reads its AudioTrack text. That text shows the name
		// without ".amr", for example "Sample1" for "Sample1.amr".
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.AudioTrack)).getText().toString();
	}

	/**
	 * Adapter items are file names, plus the "Nessun audio" entry. A name that is not listed fails
	 * the test instead of giving -1.
	 */
	private int position(String file) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (file.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + file);
	}

	private AlertDialog contextItem(int item, String file) {
		int position = position(file);
		// The target view is null. The position serves as both position and id, which is all
		// onContextItemSelected needs to find the row.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		// A RoboMenuItem does not carry menu info on its own, so getMenuInfo is overridden to hand
		// the row to the activity. Item 1 renames and item 2 deletes.
		screen.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		// The rename or delete dialog opened by the item is the latest alert.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Records "name" through the Rec button; the host's recorder writes no file, so this makes it. */
	private void record(String name) throws IOException {
		Button rec = screen.findViewById(R.id.startRec);
		rec.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		findEdit(ask).setText(name);
		press(ask, AlertDialog.BUTTON_POSITIVE);
		// The first click asks for a name. Confirming it starts recording and changes the button
		// label.
		assertEquals("STOP RECORDING", rec.getText().toString());
		// createNewFile returns true only if the file did not exist, so a leftover file would fail
		// here.
		assertTrue(new File(DIR, name + ".amr").createNewFile());
		rec.performClick();
		assertEquals("Start recording", rec.getText().toString());
		assertEquals(app.getString(R.string.audio_registrazione), ShadowToast.getTextOfLatestToast());
	}

	private static EditText findEdit(AlertDialog dialog) {
		// The name field is the first child of the dialog's custom view frame.
		android.view.ViewGroup custom = dialog.findViewById(android.R.id.custom);
		return (EditText) custom.getChildAt(0);
	}

	@Test
	public void firstRunListsNoAudioThenTheCopiedSamplesAndATapSelects() {
		open();
		// Three rows: the "Nessun audio" entry and the two copied samples.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Nessun audio", list.getAdapter().getItem(0));
		// The set comparison ignores order, but it demands exactly the two samples in the folder.
		assertEquals(new HashSet<String>(Arrays.asList("Sample1.amr", "Sample2.amr")), new HashSet<String>(Arrays.asList(DIR.list())));
		assertEquals("Sample1", shown(position("Sample1.amr")));

		int sample = position("Sample2.amr");
		// Tapping a row stores its file name, with the extension, under "audio".
		list.performItemClick(list.getAdapter().getView(sample, null, list), sample, sample);
		assertEquals("Sample2.amr", prefs.getString("audio", null));
	}

	@Test
	public void recordingIsListedRenamedAndDeleted() throws IOException {
		open();
		record("voce");
		// Four rows now: the none entry, two samples and voce.amr.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("voce", shown(position("voce.amr")));
		int row = position("voce.amr");
		// Selecting voce first lets the rename check that the preference follows the file.
		list.performItemClick(null, row, row);

		AlertDialog rename = contextItem(1, "voce.amr");
		assertEquals("voce", findEdit(rename).getText().toString());
		findEdit(rename).setText("mia");
		press(rename, AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(DIR, "mia.amr").exists());
		assertFalse(new File(DIR, "voce.amr").exists());
		// Renaming the selected file moves the preference to the new name.
		assertEquals("mia.amr", prefs.getString("audio", null));

		AlertDialog delete = contextItem(2, "mia.amr");
		press(delete, AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(DIR, "mia.amr").exists());
		// Deleting the selected file resets the preference to "Nessun audio" and drops the row,
		// leaving 3.
		assertEquals("Nessun audio", prefs.getString("audio", null));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void aTapWhileRecordingStopsAndListsTheRecording() throws IOException {
		open();
		Button rec = screen.findViewById(R.id.startRec);
		rec.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		findEdit(ask).setText("voce");
		press(ask, AlertDialog.BUTTON_POSITIVE);
		// No second Rec click follows. The row tap below has to stop the recording itself.
		assertTrue(new File(DIR, "voce.amr").createNewFile());
		int sample = position("Sample1.amr");
		// A tap during recording stops it, shows the recorded toast and lists the file. It then
		// still selects the tapped row.
		list.performItemClick(null, sample, sample);
		assertEquals("Start recording", rec.getText().toString());
		assertEquals(app.getString(R.string.audio_registrazione), ShadowToast.getTextOfLatestToast());
		assertEquals("voce", shown(position("voce.amr")));
		assertEquals("Sample1.amr", prefs.getString("audio", null));
	}

	@Test
	public void samplesAndTakenNamesAreRefused() throws IOException {
		open();
		record("voce");
		AlertDialog rename = contextItem(1, "voce.amr");
		// A name already in the folder gives the file-exists toast, and the recording keeps its
		// old name.
		findEdit(rename).setText("Sample1");
		press(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.audio_file_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(DIR, "voce.amr").exists());

		// A sample cannot be renamed, and no new file appears.
		rename = contextItem(1, "Sample1.amr");
		findEdit(rename).setText("nuovo");
		press(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.audio_norename), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(DIR, "Sample1.amr").exists());
		assertFalse(new File(DIR, "nuovo.amr").exists());

		// A sample cannot be deleted either, even after confirming.
		press(contextItem(2, "Sample2.amr"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.audio_nocancel), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(DIR, "Sample2.amr").exists());
	}
}
