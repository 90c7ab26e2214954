/*
 * Holds a helper for creating home-screen shortcuts: it nests an intent for StartActivity, with
 * the folder id attached, inside the caller's shortcut intent.
 */
package com.ss.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ss.start.ad.R;

public class WizardActivity extends Activity {

	/**
	 * Fills a launcher shortcut that opens StartActivity on the given folder.
	 */
	public static void addExtraToShortcutToFolderIntent(Context context, Intent shortcut, String title, long folderId) {
		Intent intent = new Intent(context, StartActivity.class);
		intent.putExtra("folderId", folderId);
		// The caller's intent is changed in place and nothing is returned, so the caller must pass
		// the same intent on as its result.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// The icon is referenced by resource name rather than sent as a bitmap; PickersTest checks
		// it against ic_launcher.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
	}
}
