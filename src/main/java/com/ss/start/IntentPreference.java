/*
 * Offers a choice between application and shortcut, then starts ChooseActivity for a result. The
 * static pending field carries this preference over to the static onActivityResult, and the
 * hosting activity must forward its results to that method. The chosen intent is saved as a URI
 * string. loadIntent reads it back and getLabel names it, and StartActivity also uses both for its
 * close menu.
 */
package com.ss.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.ss.start.ad.R;

import java.net.URISyntaxException;

/**
 * Saves an intent (Intent.toUri) picked with ChooseActivity: an application or a shortcut.
 */
public class IntentPreference extends Preference {
	/**
	 * Differs from the request codes of the other preferences (1 to 4), so each static
	 * onActivityResult claims only its own results.
	 */
	private static final int REQUEST_CHOOSE = 5;

	/**
	 * The preference that waits for ChooseActivity's result.
	 */
	private static IntentPreference pending;

	public IntentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		// The context must be an Activity, because the result comes back through it.
		final Activity activity = (Activity) getContext();
		String[] items = { activity.getString(R.string.application), activity.getString(R.string.shortcut) };
		new AlertDialog.Builder(activity).setTitle(getTitle()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pending = IntentPreference.this;
				Intent intent = new Intent(activity, ChooseActivity.class);
				// Item 1 is the shortcut entry.
				intent.putExtra("createShortcut", which == 1);
				activity.startActivityForResult(intent, REQUEST_CHOOSE);
			}
		}).show();
	}

	/**
	 * Saves the launch intent, or a shortcut's EXTRA_SHORTCUT_INTENT with the shortcut's name.
	 */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CHOOSE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null && pending != null) {
			// A shortcut result carries its intent in EXTRA_SHORTCUT_INTENT. Otherwise the
			// returned data is itself the launch intent.
			Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (intent == null) {
				intent = data;
			} else {
				// The name is copied into the saved intent, so getLabel can show it without
				// resolving anything.
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			}
			pending.persistString(intent.toUri(0));
			pending.notifyChanged();
		}
		// Cleared on every result for this request, cancel included, so a later result cannot
		// reach an earlier preference.
		pending = null;
		return true;
	}

	@Override
	public CharSequence getSummary() {
		Intent intent = loadIntent(getContext(), getKey());
		return (intent == null) ? null : getLabel(getContext(), intent);
	}

	static Intent loadIntent(Context context, String key) {
		String uri = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
		if (uri != null) {
			try {
				// An unparseable saved value reads as nothing saved.
				return Intent.parseUri(uri, 0);
			} catch (URISyntaxException e) {}
		}
		return null;
	}

	/**
	 * A shortcut's name, else the label of the activity that the intent starts.
	 */
	static CharSequence getLabel(Context context, Intent intent) {
		String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		if (name != null) {
			return name;
		}
		// Falls back to resolving the intent. The result is null when no activity answers it.
		ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);
		return (ri == null) ? null : ri.loadLabel(context.getPackageManager());
	}
}
