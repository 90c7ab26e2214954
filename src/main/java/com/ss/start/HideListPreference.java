/*
 * Shows every launcher activity, sorted by label, in a multi-choice dialog, and ticks those whose
 * keys are already in the saved array. On OK it replaces the saved value with the keys still
 * ticked. The saved array is read through StartApplication.getKeys under this preference's key, so
 * a missing or unparseable value starts with nothing ticked.
 */
package com.ss.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.util.AttributeSet;

import com.ss.start.ad.R;

import org.json.JSONArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launchable activities that hide the floating button while they are on top, saved as a JSON
 * array of U.getApplicationKey strings.
 */
public class HideListPreference extends Preference {

	public HideListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<StartApplication.App> apps = new ArrayList<StartApplication.App>();
		for (ResolveInfo ri : getContext().getPackageManager().queryIntentActivities(mainIntent, 0)) {
			apps.add(new StartApplication.App(ri.activityInfo));
		}
		// Sorted before labels and checked are built, so index i in the dialog, in checked and in
		// apps refers to the same app.
		Collections.sort(apps, new LabelComparator(null, Collator.getInstance(), getContext()));

		JSONArray hides = ((StartApplication) getContext().getApplicationContext()).getKeys(getKey());
		CharSequence[] labels = new CharSequence[apps.size()];
		// Tracks the ticks as they change. The dialog's own state is never read back, so OK uses
		// this array.
		final boolean[] checked = new boolean[apps.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = apps.get(i).getLabel(getContext());
			checked[i] = StartApplication.contains(hides, apps.get(i).key);
		}

		new AlertDialog.Builder(getContext()).setTitle(getTitle()).setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds a fresh array rather than editing the old one, so keys of apps that are
				// no longer installed are dropped on save. Cancel saves nothing.
				JSONArray keys = new JSONArray();
				for (int i = 0; i < checked.length; i++) {
					if (checked[i]) {
						keys.put(apps.get(i).key);
					}
				}
				persistString(keys.toString());
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}
}
