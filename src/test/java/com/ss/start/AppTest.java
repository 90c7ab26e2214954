/*
 * Base class for the Robolectric tests. Before each test it runs AsyncTask work directly on the
 * calling thread, enables real view animations, and exposes the application and its default
 * SharedPreferences. Subclasses install fake launchable apps and widget providers into the shadow
 * package and widget managers, read folders back from the application, and drain the paused main
 * looper with idle.
 */
package com.ss.start;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's background loading at once and real view animations (Robolectric's own cannot
 * animate the floating button, the root of its window).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StartApplication app;
	protected SharedPreferences prefs;

	@Before
	public void setUpApp() {
		// Background work finishes inside the call that starts it, but results posted to the main
		// looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		ShadowView.setUseRealViewAnimations(true);
		app = (StartApplication) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Registers a launchable activity pkg/pkg.Main and returns its application key.
	 */
	protected String install(String pkg, String label) {
		// The component is always pkg/pkg.Main and gets the label as its non-localized label.
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
		// The MAIN and LAUNCHER filter lets queries for launchable activities find the component;
		// install("p.a", "apple") returns p.a/p.a.Main.
		return U.getApplicationKey(pkg, component.getClassName());
	}

	/**
	 * A widget provider p.w/p.w.Provider for Robolectric's AppWidgetManager.
	 */
	protected AppWidgetProviderInfo widgetProvider() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("p.w", "p.w.Provider");
		info.providerInfo = new ActivityInfo();
		info.providerInfo.applicationInfo = app.getApplicationInfo();
		return info;
	}

	protected StartApplication.Folder folder(int index) {
		// Indexes 0 to 3 are the fixed folders Star, Hot, Remained and Hidden, as the
		// StartActivity folder list shows; the cast fails if the entry there is not a Folder.
		return (StartApplication.Folder) app.getAllApps().get(index);
	}

	protected List<String> labels(List<Node> nodes) {
		List<String> labels = new ArrayList<String>();
		for (Node n : nodes) {
			labels.add(n.getLabel(app).toString());
		}
		return labels;
	}

	protected static void idle() {
		// Runs only the tasks that are due now; delayed tasks need ShadowLooper.idleMainLooper
		// with a time.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
