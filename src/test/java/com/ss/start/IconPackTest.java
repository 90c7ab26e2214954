/*
 * Tests the icon pack preference on the general settings screen. In this app a click only shows a
 * message, so the second test sets up the callback and drives the pack picker itself. It registers
 * a pack activity that answers the theme action and backs it with resources read from a test apk.
 * It then picks the pack and checks the loading callbacks, the saved key, and the icons that
 * StartApplication hands out before and after switching back to Default.
 */
package com.ss.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.ss.iconpack.IconPackPreference;
import com.ss.start.ad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IconPackTest extends AppTest {

	private IconPackPreference openGeneral() {
		// The tab extra selects which preference XML the activity shows.
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, new Intent().putExtra("tab", R.xml.prefs_general)).setup().get();
		return (IconPackPreference) activity.findPreference("iconPack");
	}

	@Test
	public void clickIsRefusedInThisApp() {
		// The refused click must show the toast, open no dialog and leave iconPack unwritten.
		openGeneral().performClick(null);
		assertEquals(app.getString(R.string.msg25), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(prefs.contains("iconPack"));
	}

	/**
	 * Behind the check, as a test alone may reach it: p.pack is built by aapt from src/test/pack.
	 */
	@Test
	public void pickedPackMapsIconsOfItsAppfilter() throws Exception {
		install("p.a", "apple");
		install("p.b", "Banana");
		ComponentName theme = new ComponentName("p.pack", "p.pack.Themes");
		// The pack is found through an activity that answers the theme action; its label Pack is
		// what the dialog lists.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(theme).nonLocalizedLabel = "Pack";
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
		// The asset path is relative to the directory the tests run in; Robolectric then returns
		// these resources for p.pack, so the pack's appfilter and drawables are read from that
		// apk.
		AssetManager assets = AssetManager.class.newInstance();
		assets.addAssetPath(new File("target/android/pack.apk").getAbsolutePath());
		ShadowPackageManager.resources.put("p.pack", new Resources(assets, app.getResources().getDisplayMetrics(), null));

		final List<String> calls = new ArrayList<String>();
		IconPackPreference preference = openGeneral();
		preference.setCallback(new IconPackPreference.Callback() {
			public void onStartLoading() {
				calls.add("start");
			}

			public void onEndLoading() {
				calls.add("end");
			}

			public void onLoading(int count) {
				calls.add("" + count);
			}

			// This answer lets the picker go on to the pack list, unlike the app's own check in
			// the first test.
			public boolean onCheckRestriction() {
				return false;
			}
		});
		preference.performClick(null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Default comes first and the pack follows it, so item 1 picks p.pack.
		assertEquals("[Default, Pack]", Arrays.toString(dialog.getItems()));
		dialog.clickOnItem(1);
		idle();
		// With the two installed apps, loading reports the counts 1 and 2 between start and end,
		// all within one idle.
		assertEquals(Arrays.asList("start", "1", "2", "end"), calls);
		assertEquals("p.pack", prefs.getString("iconPack", null));

		// p.a is mapped by the pack and gets its color drawable, while p.b is not mapped and keeps
		// an icon of another type.
		assertEquals(0xff00ff00, ((ColorDrawable) StartApplication.getIcon(app, info("p.a"))).getColor());
		assertFalse(StartApplication.getIcon(app, info("p.b")) instanceof ColorDrawable);

		// Choosing Default again removes the mapping, so p.a no longer gets the pack's drawable.
		preference.performClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertFalse(StartApplication.getIcon(app, info("p.a")) instanceof ColorDrawable);
	}

	private ActivityInfo info(String pkg) throws Exception {
		// Looks up the pkg/pkg.Main activity that install registered; it throws if the activity is
		// missing.
		return app.getPackageManager().getActivityInfo(new ComponentName(pkg, pkg + ".Main"), 0);
	}
}
