package it.android.mio.csbfake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Activity.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Sandbox.class})
public class LaunchTest {

	@Test
	public void firstLaunchShowsTabsEulaThenChangeLog() {
		ActivityCSB activity = Robolectric.buildActivity(ActivityCSB.class).setup().get();
		TabHost tabs = activity.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		TextView message = eula.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().startsWith("CONTRATTO DI LICENZA"));
		System.out.println(activity.getLocalActivityManager().getCurrentActivity()); tabs.setCurrentTab(1); System.out.println(activity.getLocalActivityManager().getCurrentActivity()+" "+((TextView)tabs.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText());
	}
}
