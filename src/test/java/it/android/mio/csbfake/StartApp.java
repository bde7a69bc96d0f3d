/*
 * Starts ActivityCSB through Robolectric with the RealTabs shadows and prints a text picture of
 * its screen: the title, every tab label with the current one in brackets, the activity class
 * inside the current tab, and the latest dialog if it is still showing. Nothing is asserted, so it
 * fails only when starting the activity or reading its screen throws.
 */
package it.android.mio.csbfake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (see the README): launches ActivityCSB in Robolectric, as the launcher would,
 * and prints what its screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Activity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Sandbox.class})
public class StartApp {

	@Test
	public void start() {
		// setup() drives create, start, post-create, resume and visible, so anything the activity
		// opens on start is already up when the screen is read.
		ActivityCSB activity = Robolectric.buildActivity(ActivityCSB.class).setup().get();
		StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\n");
		TabWidget tabs = activity.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView label = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			screen.append(i == activity.getTabHost().getCurrentTab() ? "[" + label.getText() + "]" : " " + label.getText() + " ").append(' ');
		}
		Activity tab = activity.getLocalActivityManager().getCurrentActivity();
		screen.append("\nshown tab: ").append(tab.getClass().getSimpleName()).append('\n');
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A dismissed dialog is skipped; a showing one must have both a positive and a negative
		// button, or the getText calls below throw.
		if (dialog != null && dialog.isShowing()) {
			screen.append("dialog: ").append(shadowOf(dialog).getTitle()).append('\n')
					.append(shadowOf(dialog).getMessage()).append('\n')
					.append("buttons: ").append(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText())
					.append(" | ").append(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()).append('\n');
		}
		System.out.println(screen);
	}
}
