/*
 * Holds four Robolectric shadow classes, which take effect only in tests that list them in
 * @Config, as LaunchTest does. Three of them declare no methods of their own. The fourth replaces
 * one static method.
 */
package it.android.mio.csbfake;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up, not app code: Robolectric's own TabActivity and TabHost shadows only record tabs.
 * These empty shadows take their place, so that the framework's real tabs run and start each
 * tab's activity. Use as {@code @Config(shadows = {RealTabs.Activity.class, RealTabs.Host.class,
 * RealTabs.Spec.class, RealTabs.Sandbox.class})}.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Answers false for every context and intent, whatever they hold.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
