/*
 * Prints every text the app shows right after it starts under Robolectric. Async tasks run at once
 * on the calling thread, the manifest names the launcher activity, the service the app starts is
 * created and sent a start command, and the main looper is drained before the view tree is walked.
 */
package com.ss.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app under Robolectric, which stands in for Android here: the application, the
 * service it asks for and the launcher activity of the manifest, then prints the texts on the
 * screen. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// With a direct executor, loading finishes inside the calls that start it, not on a
		// background thread.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The intent passed here is the one the app itself started.
		Robolectric.buildService(ReadyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Goes depth first in child order; only TextViews that are shown are printed, and a shown
	 * parent with hidden children prints nothing for them.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
