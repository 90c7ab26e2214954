/*
 * Tests ReadyService, which keeps a floating ImageButton in the window manager. The application is
 * expected to have started the service already, so the setup consumes that start request, runs the
 * service on it, and the teardown destroys it unless a test already did. The tests touch the
 * button to tell a tap from a drag. They also change preferences to check that the button is
 * rebuilt and moved, that it is hidden for listed top activities, and that a destroyed service is
 * started again.
 */
package com.ss.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.ss.start.ad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class ReadyServiceTest extends AppTest {
	private ServiceController<ReadyService> controller;
	private ShadowWindowManagerImpl wm;

	@Before
	public void startService() {
		// The application has queued a start of ReadyService before the test begins, and this
		// consumes that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReadyService.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildService(ReadyService.class, started).create().startCommand(0, 1);
		wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
	}

	@After
	public void stopService() {
		// destroyedServiceIsRestarted destroys the controller itself and clears the field, so the
		// service is not destroyed twice.
		if (controller != null) {
			controller.destroy();
		}
	}

	private ImageButton button() {
		// Exactly one window view is expected, so this fails if the service added none or more
		// than one.
		assertEquals(1, wm.getViews().size());
		return (ImageButton) wm.getViews().get(0);
	}

	private WindowManager.LayoutParams params() {
		return (WindowManager.LayoutParams) button().getLayoutParams();
	}

	private void touch(int action, int x, int y) {
		// The event time is 0 and x and y are relative to the button, which is enough for its
		// touch handling.
		button().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void buttonTapOpensTheMenuFromItsBounds() {
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, params().gravity);
		assertEquals(R.drawable.ic_launcher, shadowOf(button().getDrawable()).getCreatedFromResId());

		// A 2 px shift between down and up still counts as a tap, so StartActivity starts with the
		// button's screen rectangle as its source bounds.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 12, 10);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(U.getScreenRectOf(button()), intent.getSourceBounds());
	}

	@Test
	public void dragMovesTheButtonWhichComesBack() {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		// Moving by +100, +30 gives x 100 but y -30, because with BOTTOM gravity y is measured
		// upward from the bottom edge.
		touch(MotionEvent.ACTION_MOVE, 110, 40);
		assertEquals(100, params().x);
		assertEquals(-30, params().y);
		touch(MotionEvent.ACTION_UP, 110, 40);
		// A drag does not open the menu.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Within 3 seconds of posted work, the button goes back to 0, 0.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(0, params().x);
		assertEquals(0, params().y);
	}

	/**
	 * Makes the recent-tasks list hold one task whose base intent names the given activity as the
	 * top one.
	 */
	private void setTopActivity(String packageName, String className) {
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent().setComponent(new ComponentName(packageName, className));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(task));
	}

	@Test
	public void settingsRebuildTheButton() {
		// Turning permanentButton off removes the view at once through the preference change.
		prefs.edit().putBoolean("permanentButton", false).commit();
		assertTrue(wm.getViews().isEmpty());
		// The poll queued before the button was turned off must not run on.
		setTopActivity("p.a", "p.a.Main");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Turning it back on with another alignment adds a new button, and its gravity must come
		// out as TOP and RIGHT.
		prefs.edit().putBoolean("permanentButton", true).putString("permanentButtonAlignment", "53").commit();
		assertEquals(Gravity.TOP | Gravity.RIGHT, params().gravity);
	}

	@Test
	public void hideListHidesTheButtonForTheTopActivity() {
		String key = install("p.a", "apple");
		setTopActivity("p.a", "p.a.Main");

		// Text that is not JSON hides nothing, so the button stays visible for p.a.
		prefs.edit().putString("hidePermanentFor", "not json").commit();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button().getVisibility());

		// Once the key is listed and the button is shown again, the next poll within a second sees
		// p.a on top and hides the button.
		prefs.edit().putString("hidePermanentFor", "[\"" + key + "\"]").commit();
		ReadyService.showPermanentButton(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, button().getVisibility());
	}

	@Test
	public void destroyedServiceIsRestarted() {
		// After the destroy and an idle, a new start of ReadyService is queued.
		controller.destroy();
		controller = null;
		idle();
		assertEquals(ReadyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
