/*
 * Tests StartActivity, the menu that lists the four fixed folders and the apps inside them. Each
 * test installs apps, opens the activity and idles so loading finishes, then reads rows through
 * the list adapter. It checks folder navigation and the folderId extra, launching an app and its
 * move into Hot, and the add button that toggles an app in Hidden or Star. It also checks the
 * settings that shape the menu's animation, padding and widget, and the close and settings buttons
 * together with the floating button's visibility.
 */
package com.ss.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.start.ad.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartActivityTest extends AppTest {

	private ActivityController<StartActivity> open(Intent intent) {
		// idle runs the loading results posted to the main looper, so the rows exist before the
		// test reads them.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
		idle();
		return controller;
	}

	private List<String> rows(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// The adapter builds every row here, so rows beyond the screen are read too.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private void click(Activity activity, int position) {
		shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(position);
		idle();
	}

	@Test
	public void foldersOpenAndBackReturns() {
		install("p.b", "Banana");
		StartActivity activity = open(new Intent()).get();
		// Remained holds Banana plus this app's own Start entry, hence the summary Banana and 1
		// more.
		assertEquals(Arrays.asList("Star", "Hot", "Remained", "Hidden"), rows(activity, R.id.text1));
		assertEquals("Banana and 1 more", rows(activity, R.id.text2).get(2));

		// Row 2 opens Remained inside the same activity; Back returns to the four folders instead
		// of finishing.
		click(activity, 2);
		assertEquals(Arrays.asList("Banana", "Start"), rows(activity, R.id.text));
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertNotNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon)).getDrawable());
		activity.onBackPressed();
		idle();
		assertEquals(4, rows(activity, R.id.text1).size());

		// folderId -3 opens Remained directly.
		activity = open(new Intent().putExtra("folderId", -3L)).get();
		assertEquals(Arrays.asList("Banana", "Start"), rows(activity, R.id.text));
	}

	@Test
	public void tappedAppIsLaunchedAndLeadsHot() {
		install("p.b", "Banana");
		StartActivity activity = open(new Intent().putExtra("folderId", -3L)).get();
		// Row 0 is Banana: it is launched with FLAG_ACTIVITY_NEW_TASK, the menu finishes, and
		// Banana becomes the only app in Hot, folder(1).
		click(activity, 0);
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("p.b", "p.b.Main"), launched.getComponent());
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("Banana"), labels(folder(1).children));
	}

	@Test
	public void addActionTogglesTheAppInHiddenOrStar() {
		install("p.b", "Banana");
		Intent data = new Intent().putExtra("pname", "p.b").putExtra("cname", "p.b.Main");
		// First Banana is added to Hidden and leaves Remained, then adding it to Hidden again
		// takes it back out, then adding it to Star (-1) also takes it out of Remained.
		long[] folders = { -4L, -4L, -1L };
		String[] shown = { "[Banana]", "[]", "[Banana]" };
		String[] remained = { "[Start]", "[Banana, Start]", "[Start]" };
		for (int i = 0; i < folders.length; i++) {
			StartActivity activity = open(new Intent().putExtra("folderId", folders[i])).get();
			activity.findViewById(R.id.btnAdd).performClick();
			// The add button asks AppListActivity for a pick, and the test answers with the pname
			// and cname extras that AppListActivity returns.
			ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(AppListActivity.class.getName(), pick.intent.getComponent().getClassName());
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data);
			idle();
			assertEquals(shown[i], rows(activity, R.id.text).toString());
			assertEquals(remained[i], labels(folder(2).children).toString());
		}
	}

	@Test
	public void menuTakesItsSettings() {
		// Widget 7 is bound to the test provider, and the settings give duration 400, topOver 20,
		// widget 7 and a height of 100 dp.
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, widgetProvider());
		prefs.edit().putInt("duration", 400).putInt("topOver", 20).putInt("widgetId", 7).putInt("widgetSize", 100).commit();
		Intent intent = new Intent();
		// A 40 by 40 px source at (0, 400), as the floating button would send.
		intent.setSourceBounds(new Rect(0, 400, 40, 440));
		StartActivity activity = open(intent).get();

		Animation animation = activity.findViewById(R.id.menu).getAnimation();
		assertEquals(400, animation.getDuration());
		// The pivot is the centre of the source bounds: (0 + 40) / 2 = 20 and (400 + 440) / 2 =
		// 420.
		assertEquals(20f, (Float) ReflectionHelpers.getField(animation, "mPivotXValue"), 0);
		assertEquals(420f, (Float) ReflectionHelpers.getField(animation, "mPivotYValue"), 0);
		float density = activity.getResources().getDisplayMetrics().density;
		// topOver 20 gives top padding of 20 percent of the screen height, computed in integer
		// pixels.
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels * 20 / 100, activity.findViewById(android.R.id.content).getPaddingTop());
		View widget = ((ViewGroup) activity.findViewById(R.id.frameWidget)).getChildAt(0);
		// widgetSize 100 dp times density, truncated, sets the widget's height.
		assertEquals((int) (100 * density), widget.getLayoutParams().height);
		// The ad frame holds a single banner.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frameAd)).getChildCount());
	}

	@Test
	public void buttonsAndTheFloatingButton() {
		ServiceController<ReadyService> service = Robolectric.buildService(ReadyService.class).create().startCommand(0, 1);
		// close2 holds an intent URI for ChooseActivity, whose label Choose becomes the only item
		// in the close dialog.
		prefs.edit().putString("close2", new Intent(app, ChooseActivity.class).toUri(0)).commit();
		ActivityController<StartActivity> controller = open(new Intent());
		StartActivity activity = controller.get();
		View button = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
		// While the menu is showing, the floating button is hidden.
		assertEquals(View.GONE, button.getVisibility());
		activity.findViewById(R.id.btnClose).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[Choose]", Arrays.toString(dialog.getItems()));
		dialog.clickOnItem(0);
		assertEquals(ChooseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.btnSettings).performClick();
		assertEquals(PreferencesActivity11.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Pausing the menu shows the floating button again.
		controller.pause();
		assertEquals(View.VISIBLE, button.getVisibility());
		service.destroy();
	}
}
