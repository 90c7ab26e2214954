package com.ss.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.Preference;
import android.util.AttributeSet;

import com.ss.start.ad.R;

/**
 * A settings entry that asks for confirmation and, on OK, calls StartApplication.clearRuns. While
 * the dialog is open, the host activity's orientation is locked to its current one, and a dismiss
 * listener unlocks it again. The preference must be hosted by an Activity context, since onClick
 * casts to one.
 */
public class ClearHotPreference extends Preference {

	public ClearHotPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClearHotPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearHotPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setMessage(R.string.msg03);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((StartApplication) getContext().getApplicationContext()).clearRuns();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		// Throws ClassCastException if the preference's context is not an Activity.
		final Activity activity = (Activity) getContext();
		AlertDialog dlg = builder.create();
		// Dismissal follows OK, cancel and back alike, so the lock is released on every exit path.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		dlg.show();
		// Lock the current orientation while the dialog is shown
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		// Portrait is used for every orientation other than landscape, including an undefined one.
		default:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}
}
