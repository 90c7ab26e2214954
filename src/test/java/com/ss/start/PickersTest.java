/*
 * Tests the activities that return a pick as their result: the app list, the app or shortcut
 * chooser, the folder picker and the fixed folder shortcut activities. Apps are installed as
 * Banana and then apple, and the lists must show apple first, which is neither install order nor
 * plain code-point order. Results are checked as package and class extras, a launch intent, a
 * relayed shortcut, or a folder shortcut built as WizardActivity builds it.
 */
package com.ss.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.start.ad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

public class PickersTest extends AppTest {

	private static String text(ListView list, int position, int id) {
		// getChildAt reads only rows the list has laid out, so position must be one of the rows on
		// screen.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void appListReturnsThePickedApp() {
		install("p.b", "Banana");
		install("p.a", "apple");
		AppListActivity activity = Robolectric.setupActivity(AppListActivity.class);
		assertEquals("apple", text(activity.getListView(), 0, R.id.text));
		assertEquals("Banana", text(activity.getListView(), 1, R.id.text));

		// Row 1 is Banana, so the result names p.b and p.b.Main.
		shadowOf(activity.getListView()).performItemClick(1);
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals("p.b", data.getStringExtra("pname"));
		assertEquals("p.b.Main", data.getStringExtra("cname"));
	}

	@Test
	public void chooseReturnsALaunchIntent() {
		install("p.b", "Banana");
		install("p.a", "apple");
		ChooseActivity activity = Robolectric.setupActivity(ChooseActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals("apple", text(list, 0, R.id.text1));
		// The second line shows Main for p.a.Main, the class part after the package.
		assertEquals("Main", text(list, 0, R.id.text2));

		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(activity).getResultIntent();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertEquals("p.a.Main", intent.getComponent().getClassName());
		// Picking sets the result and finishes the chooser at once.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chooseRelaysAShortcutOrCancels() {
		// With createShortcut set, the first row is Hidden, and clicking it starts
		// ShortcutToHiddenActivity for a result.
		ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class, new Intent().putExtra("createShortcut", true)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals("Hidden", text(list, 0, R.id.text1));
		shadowOf(list).performItemClick(0);
		ShadowActivity.IntentForResult creator = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ShortcutToHiddenActivity.class.getName(), creator.intent.getComponent().getClassName());

		Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Hidden");
		// The creator's shortcut is passed on as the very same Intent object, since Intent
		// equality is identity, and the chooser then finishes.
		shadowOf(activity).receiveResult(creator.intent, Activity.RESULT_OK, shortcut);
		assertEquals(shortcut, shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());

		activity = Robolectric.setupActivity(ChooseActivity.class);
		// Back without a pick leaves RESULT_CANCELED.
		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void folderPickerReturnsAShortcutOrTheId() {
		install("p.a", "apple");
		// Loading the apps first gives the folder rows their summaries: Star reads Empty, and
		// Remained lists apple plus this app's own Start entry.
		app.startLoadingAllApps();
		idle();
		Intent create = new Intent("android.intent.action.CREATE_SHORTCUT");
		ShortcutToFolderActivity activity = Robolectric.buildActivity(ShortcutToFolderActivity.class, create).setup().get();
		ListView list = activity.getListView();
		assertEquals("Star", text(list, 0, R.id.text1));
		assertEquals("Empty", text(list, 0, R.id.text2));
		assertEquals("Remained", text(list, 2, R.id.text1));
		assertEquals("apple and 1 more", text(list, 2, R.id.text2));
		// Until a row is picked, no result has been set.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		shadowOf(list).performItemClick(2);
		// Row 2 is Remained with id -3; the ids run from -1 for Star down to -4 for Hidden.
		assertShortcut(shadowOf(activity).getResultIntent(), "Remained", -3L);

		// Started without the CREATE_SHORTCUT action, the picker returns just the folderId, which
		// is -4 for row 3, Hidden.
		activity = Robolectric.setupActivity(ShortcutToFolderActivity.class);
		shadowOf(activity.getListView()).performItemClick(3);
		assertEquals(-4L, shadowOf(activity).getResultIntent().getLongExtra("folderId", 0));
	}

	@Test
	public void folderShortcutsNameTheirFolder() {
		List<Class<? extends Activity>> classes = Arrays.asList(ShortcutToStarredActivity.class, ShortcutToHotActivity.class, ShortcutToRemainedActivity.class, ShortcutToHiddenActivity.class);
		// The classes are in folder order, so index i pairs with folder(i) and id -1 - i: Hot gets
		// -2.
		for (int i = 0; i < classes.size(); i++) {
			Activity activity = Robolectric.setupActivity(classes.get(i));
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			assertShortcut(shadowOf(activity).getResultIntent(), folder(i).title, -1L - i);
		}
	}

	/**
	 * Checks the name, the ic_launcher icon resource and the StartActivity intent with folderId
	 * that WizardActivity.addExtraToShortcutToFolderIntent puts into a shortcut.
	 */
	private void assertShortcut(Intent shortcut, String name, long folderId) {
		assertEquals(name, shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent intent = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
		// The default of 0 matches no fixed folder id, so a missing extra fails.
		assertEquals(folderId, intent.getLongExtra("folderId", 0));
	}
}
