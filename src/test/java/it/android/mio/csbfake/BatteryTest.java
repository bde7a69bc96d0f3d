/*
 * Robolectric tests of the fake battery screen. It is reached from Tab3Battery, whose button
 * finishes the tab and starts fake_battery. Each test rebuilds fake_battery from that captured
 * intent. The "barra" and "popup" default preferences pick the 2.2 or 2.3 look of the status bar
 * and of the dialog. With nothing set, the 2.2 look is used. Drawables are identified by the
 * resource they were created from. The clock is matched against Ui.labels, and the layout is
 * checked after a layout pass.
 */
package it.android.mio.csbfake;

import static it.android.mio.csbfake.Ui.labels;
import static it.android.mio.csbfake.Ui.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Comparing resource ids says which image was loaded, without comparing bitmaps.
	 */
	private static int res(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static int res(fake_battery screen, int id) {
		return res(((ImageView) screen.findViewById(id)).getDrawable());
	}

	private fake_battery open() {
		Tab3Battery tab = Robolectric.buildActivity(Tab3Battery.class).setup().get();
		tab.findViewById(R.id.Button01).performClick();
		// The tab finishes as it starts the fake screen.
		assertTrue(tab.isFinishing());
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(fake_battery.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(fake_battery.class, intent).setup().get();
	}

	@Test
	public void buttonOpensTheFake22ScreenWithClockAndDialog() {
		long before = System.currentTimeMillis();
		fake_battery screen = open();
		String clock = ((TextView) screen.findViewById(R.id.orologio)).getText().toString();
		// Ui.labels gives [date, time], and the clock shows the time label. It is compared with
		// the time before and after opening, because the minute can change in between.
		assertTrue(clock.equals(labels(before)[1]) || clock.equals(labels(System.currentTimeMillis())[1]));
		// No preference has been set, so the 2.2 bar and icons are expected.
		assertEquals(R.drawable.barra_froyo, res(screen.findViewById(R.id.T2).getBackground()));
		assertEquals(R.drawable.icona_3g, res(screen, R.id.I1));
		assertEquals(R.drawable.icona_segnale, res(screen, R.id.I2));
		assertEquals(R.drawable.icona_batteria, res(screen, R.id.I3));

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.popup_batteria_titolo), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.popup_batteria), ((TextView) dialog.findViewById(R.id.TextDialog)).getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button finishes the fake screen too.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void android23PreferencesPickThe23BarAndDialog() {
		// The bar and the dialog read separate keys. Both are set here so the 2.3 look is used for
		// each.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("barra", "Android 2.3").putString("popup", "Android 2.3").commit();
		fake_battery screen = open();
		assertEquals(R.drawable.barra_ginger, res(screen.findViewById(R.id.T2).getBackground()));
		assertEquals(R.drawable.icona_3g23, res(screen, R.id.I1));
		assertEquals(R.drawable.icona_segnale23, res(screen, R.id.I2));
		assertEquals(R.drawable.icona_batteria23, res(screen, R.id.I3));

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The 2.3 dialog has no text view. It shows an image and closes with its neutral button.
		assertNull(dialog.findViewById(R.id.TextDialog));
		assertEquals(R.drawable.s23, res(((ImageView) dialog.findViewById(R.id.ImageDialog)).getDrawable()));
		assertEquals(app.getString(R.string.button_batteria), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void barIconsAndClockLieInsideTheScreen() {
		for (String style : new String[] {"Android 2.2", "Android 2.3"}) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("barra", style).commit();
			fake_battery screen = open();
			// Idling the looper runs the layout pass. Without it every width would still be 0.
			ShadowLooper.idleMainLooper();
			int width = screen.findViewById(R.id.T2).getWidth();
			assertTrue(width > 0);
			// left holds the previous view's right edge, starting at 0. Each view must start at or
			// after it and end within the bar. So I1, I2, I3 and the clock must appear left to
			// right without overlap.
			int left = 0;
			for (int id : new int[] {R.id.I1, R.id.I2, R.id.I3, R.id.orologio}) {
				View view = screen.findViewById(id);
				assertTrue(view.getWidth() > 0);
				assertTrue(view.getLeft() >= left && view.getRight() <= width);
				left = view.getRight();
			}
		}
	}

	@Test
	public void menuOpensSettings() {
		Tab3Battery tab = Robolectric.buildActivity(Tab3Battery.class).setup().get();
		// On this tab, menu item 1 opens Settings.
		shadowOf(tab).clickMenuItem(1);
		assertEquals(Settings.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}
}
