/*
 * Drives the settings screens: PreferencesActivity opened on one XML screen through the tab extra,
 * the tabbed PreferencesActivity11, and each custom preference that opens a dialog or starts
 * another activity for a result. Dialogs are read back through ShadowAlertDialog, and started
 * activities are answered with answer(). Each test then checks what ends up in the default
 * SharedPreferences, in the preference summaries, or on the floating button.
 */
package com.ss.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.ss.start.ad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Arrays;

public class PreferencesTest extends AppTest {

	private PreferencesActivity open(int tab) {
		// setup runs create, start and resume, so the chosen screen is inflated before
		// findPreference is called.
		return Robolectric.buildActivity(PreferencesActivity.class, new Intent().putExtra("tab", tab)).setup().get();
	}

	private static void click(PreferenceActivity activity, String key) {
		// Clicks the preference as its screen would, which opens its dialog or starts its
		// activity.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	private static ShadowAlertDialog dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Answers the activity that the preference started for result.
	 */
	private static Intent answer(Activity activity, int resultCode, Intent data) {
		// Takes the oldest pending start for result, so answers must follow the order of the
		// starts; if nothing was started, started is null and the next line throws.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	@Test
	public void rootListOpensTheSubScreens() {
		PreferencesActivity root = Robolectric.setupActivity(PreferencesActivity.class);
		// Each root entry's intent opens PreferencesActivity again on a sub-screen, recognised by
		// one key it contains.
		String[] keys = { "general", "widget", "close" };
		String[] inside = { "iconPack", "widgetId", "close1" };
		for (int i = 0; i < keys.length; i++) {
			Intent intent = root.findPreference(keys[i]).getIntent();
			assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
			PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
			assertNotNull(screen.findPreference(inside[i]));
		}
	}

	@Test
	public void tabbedScreenSelectsAndKeepsItsTab() {
		// Tabs -1 and 12345 match no screen and fall back to tab 0; the widget and close screens
		// select tabs 1 and 2.
		int[] tabs = { -1, R.xml.prefs_widget, R.xml.prefs_close, 12345 };
		int[] selected = { 0, 1, 2, 0 };
		for (int i = 0; i < tabs.length; i++) {
			PreferencesActivity11 activity = Robolectric.buildActivity(PreferencesActivity11.class, new Intent().putExtra("tab", tabs[i])).setup().get();
			assertEquals(3, activity.getActionBar().getTabCount());
			assertEquals(selected[i], activity.getActionBar().getSelectedNavigationIndex());
		}
		// The selected tab 2 is still selected after recreate.
		ActivityController<PreferencesActivity11> controller = Robolectric.buildActivity(PreferencesActivity11.class, new Intent().putExtra("tab", R.xml.prefs_close)).setup();
		controller.recreate();
		assertEquals(2, controller.get().getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void seekBarSavesOnTheStepGrid() {
		PreferencesActivity activity = open(R.xml.prefs_general);
		// Just opening the screen stores the resource defaults for topOver and duration.
		assertEquals(app.getResources().getInteger(R.integer.topOverDefault), prefs.getInt("topOver", -1));
		assertEquals(app.getResources().getInteger(R.integer.durationDefault), prefs.getInt("duration", -1));
		click(activity, "duration");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar seekBar = (SeekBar) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		// The bar spans 100 steps; progress 10 is saved as 80, and the summary shows the same
		// number after idle.
		assertEquals(100, seekBar.getMax());
		seekBar.setProgress(10);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(80, prefs.getInt("duration", -1));
		assertEquals("80", activity.findPreference("duration").getSummary());
	}

	@Test
	public void pickedIconIsCopiedAndShownByTheButton() {
		// The floating button comes from ReadyService, so the service is started first and
		// destroyed at the end to remove its window view.
		ServiceController<ReadyService> service = Robolectric.buildService(ReadyService.class).create().startCommand(0, 1);
		PreferencesActivity activity = open(R.xml.prefs_general);
		// The button is the first view that the service added to the window manager.
		ImageButton button = (ImageButton) ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
		click(activity, "permanentButtonIcon");
		dialog().clickOnItem(1);
		// A real png from the source tree is returned as a file Uri, as an image picker would
		// return it.
		Uri image = Uri.fromFile(new File("src/main/res/drawable/ad_start.png").getAbsoluteFile());
		Intent picker = answer(activity, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// The stored value is the path of a copy in the app's files directory, with the same byte
		// length as the source.
		File copy = new File(prefs.getString("permanentButtonIcon", ""));
		assertEquals(app.getFilesDir(), copy.getParentFile());
		assertEquals(new File(image.getPath()).length(), copy.length());
		// The button now shows the copied image instead of ic_launcher.
		assertNotEquals(R.drawable.ic_launcher, shadowOf(button.getDrawable()).getCreatedFromResId());

		click(activity, "permanentButtonIcon");
		dialog().clickOnItem(0);
		// The reset stores an empty string rather than removing the key, and the button goes back
		// to ic_launcher.
		assertEquals("", prefs.getString("permanentButtonIcon", null));
		assertEquals(R.drawable.ic_launcher, shadowOf(button.getDrawable()).getCreatedFromResId());
		service.destroy();
	}

	@Test
	public void widgetIsBoundConfiguredAndSaved() {
		// The provider has a configure activity and a minHeight of 220 px.
		AppWidgetProviderInfo info = widgetProvider();
		info.configure = new ComponentName("p.w", "p.w.Configure");
		info.label = "Clock";
		info.minHeight = 220;
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		manager.addInstalledProvider(info);
		PreferencesActivity activity = open(R.xml.prefs_widget);
		Preference size = activity.findPreference("widgetSize");
		// The size preference stays disabled until a widget has been chosen.
		assertFalse(size.isEnabled());

		click(activity, "widgetId");
		assertEquals("[Clock]", Arrays.toString(dialog().getItems()));
		dialog().clickOnItem(0);
		// The bind request is answered first and only then is the provider's configure activity
		// started, so each answer call consumes one start in that order.
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, answer(activity, Activity.RESULT_OK, null).getAction());
		assertEquals(info.configure, answer(activity, Activity.RESULT_OK, null).getComponent());
		// The allocated id, 0 here, is stored under widgetId once configuration returns OK.
		assertEquals(0, prefs.getInt("widgetId", -1));
		assertTrue(size.isEnabled());
		// widgetSize takes minHeight in dp, truncated, in the same way WidgetSizePreference.update
		// computes it.
		assertEquals((int) (220 / app.getResources().getDisplayMetrics().density), prefs.getInt("widgetSize", -1));

		// With legacyWidgetPicker set, the system PICK action is started instead of the app's
		// list; cancelling it keeps widgetId 0.
		prefs.edit().putBoolean("legacyWidgetPicker", true).commit();
		click(activity, "widgetId");
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, answer(activity, Activity.RESULT_CANCELED, null).getAction());
		assertEquals(0, prefs.getInt("widgetId", -1));
	}

	@Test
	public void closeMenuItemsSaveAnAppOrAShortcut() {
		install("p.a", "apple");
		PreferencesActivity activity = open(R.xml.prefs_close);
		// Item 0 asks ChooseActivity for an app. The returned launch intent is stored as its URI
		// string, and the app's label becomes the summary.
		click(activity, "close1");
		dialog().clickOnItem(0);
		Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("p.a", "p.a.Main"));
		Intent chooser = answer(activity, Activity.RESULT_OK, launch);
		// The lookup default is true, so the check also fails when the extra is missing.
		assertFalse(chooser.getBooleanExtra("createShortcut", true));
		assertEquals(launch.toUri(0), prefs.getString("close1", null));
		assertEquals("apple", activity.findPreference("close1").getSummary());

		click(activity, "close2");
		// Item 1 asks for a shortcut with createShortcut true; loadIntent gives back the
		// shortcut's inner intent, and the shortcut's name becomes the summary.
		dialog().clickOnItem(1);
		Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Lock").putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent("p.LOCK"));
		assertTrue(answer(activity, Activity.RESULT_OK, shortcut).getBooleanExtra("createShortcut", false));
		assertEquals("p.LOCK", IntentPreference.loadIntent(app, "close2").getAction());
		assertEquals("Lock", activity.findPreference("close2").getSummary());
	}

	@Test
	public void hideListSavesTheTickedKeys() {
		// The row's toString is the app label, and ticking it and confirming saves the app's key.
		String key = install("p.a", "apple");
		PreferencesActivity activity = open(R.xml.prefs_general);
		click(activity, "hidePermanentFor");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("apple", dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog.getListView()).performItemClick(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The keys are stored as a JSON array string in which the slash is escaped, so
		// p.a/p.a.Main is written with a backslash before its slash.
		assertEquals("[\"" + key.replace("/", "\\/") + "\"]", prefs.getString("hidePermanentFor", null));
	}
}
