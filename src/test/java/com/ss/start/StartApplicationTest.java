/*
 * Checks how the app sorts installed apps into the Star, Hot, Remained and Hidden folders, using
 * helpers from AppTest to install apps, reach the shared preferences, let queued work finish and
 * read the labels back. The starred and hidden lists are written as JSON arrays of the ids that
 * install returns. Run counts decide the order of Hot, and clearing them from the preferences
 * screen empties Hot for good.
 */
package com.ss.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.start.ad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

public class StartApplicationTest extends AppTest {

	@Test
	public void foldersAreFilledFromTheRecordsAndSorted() {
		String banana = install("p.b", "Banana");
		install("p.a", "apple");
		String cherry = install("p.c", "Cherry");
		// commit writes the lists before loading starts, so the loader reads them; Hot stays empty
		// because no run is recorded.
		prefs.edit().putString("starred", "[\"" + cherry + "\"]").putString("hidden", "[\"" + banana + "\"]").commit();
		app.startLoadingAllApps();
		idle();

		assertEquals(Arrays.asList("Star", "Hot", "Remained", "Hidden"), labels(app.getAllApps()));
		assertEquals(Arrays.asList("Cherry"), labels(folder(0).children));
		assertEquals(Collections.emptyList(), labels(folder(1).children));
		// The app itself is listed too, and "apple" comes before "Start", so the sort ignores
		// case.
		assertEquals(Arrays.asList("apple", "Start"), labels(folder(2).children));
		assertEquals(Arrays.asList("Banana"), labels(folder(3).children));
	}

	@Test
	public void runsFillHotMostFirstUntilCleared() {
		String banana = install("p.b", "Banana");
		String apple = install("p.a", "apple");
		app.recordRun(banana);
		app.recordRun(apple);
		app.recordRun(apple);
		idle();
		// apple ran twice and Banana once, so apple comes first.
		assertEquals(Arrays.asList("apple", "Banana"), labels(folder(1).children));

		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class, new Intent().putExtra("tab", R.xml.prefs_general)).setup().get();
		activity.findPreference("clearHot").performClick(activity.getPreferenceScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only confirming the dialog clears the counts; the click alone just opens it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Collections.emptyList(), folder(1).children);
		assertFalse(prefs.contains("runs"));
		// A fresh load must not bring Hot back from stored counts.
		app.startLoadingAllApps();
		idle();
		assertEquals(Collections.emptyList(), folder(1).children);
	}
}
