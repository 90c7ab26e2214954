/*
 * Allocates a new widget id on every click, then binds it by one of two paths. Older platforms, or
 * a set legacyWidgetPicker, use the system picker activity. Otherwise the code lists the installed
 * providers itself, binds directly when allowed and asks for permission when not. Every path ends
 * in the static onActivityResult, which the hosting activity must forward results to, and
 * newWidgetId carries the id between the steps. A failure or cancel deletes the new id, while a
 * success stores it and deletes the old one.
 */
package com.ss.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.util.List;

/**
 * Picks the start menu's widget and saves its id as widgetId, -1 when there is none. The id is
 * allocated on the same AppWidgetHost that StartActivity shows the widget with.
 */
public class NewWidgetPreference extends Preference {
	/**
	 * Shared with StartActivity, so both use the same host.
	 */
	static final int HOST_ID = 1;
	private static final int REQUEST_PICK = 2, REQUEST_BIND = 3, REQUEST_CONFIGURE = 4;

	/**
	 * The id allocated for the widget being picked.
	 */
	private static int newWidgetId = -1;

	public NewWidgetPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean shouldDisableDependents() {
		// Dependents stay disabled while no widget id is saved.
		return getPersistedInt(-1) == -1 || super.shouldDisableDependents();
	}

	@Override
	protected void onClick() {
		final Activity activity = (Activity) getContext();
		// A fresh id for each click. A cancelled or failed attempt deletes it again in
		// onActivityResult.
		newWidgetId = new AppWidgetHost(activity, HOST_ID).allocateAppWidgetId();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || getSharedPreferences().getBoolean("legacyWidgetPicker", false)) {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetId);
			activity.startActivityForResult(intent, REQUEST_PICK);
			return;
		}

		final AppWidgetManager manager = AppWidgetManager.getInstance(activity);
		final List<AppWidgetProviderInfo> providers = manager.getInstalledProviders();
		String[] labels = new String[providers.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = providers.get(i).label;
		}
		new AlertDialog.Builder(activity).setTitle(getTitle()).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ComponentName provider = providers.get(which).provider;
				if (manager.bindAppWidgetIdIfAllowed(newWidgetId, provider)) {
					// Sends a direct bind into the same result path as the bind activity, so
					// configuration and saving happen in one place.
					onActivityResult(activity, REQUEST_BIND, Activity.RESULT_OK, null);
					// Refreshes dependents from the saved value right after a direct bind, because
					// no activity result comes back for it.
					notifyDependencyChange(shouldDisableDependents());
				} else {
					Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetId);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider);
					activity.startActivityForResult(intent, REQUEST_BIND);
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of the list deletes the allocated id through the cancel path.
				onActivityResult(activity, REQUEST_BIND, Activity.RESULT_CANCELED, null);
			}
		}).show();
	}

	/**
	 * Takes the results of the picker, the binding and the configuration. A bound widget with a
	 * configure activity is configured before it is saved; the widget it replaces is deleted.
	 */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK && requestCode != REQUEST_BIND && requestCode != REQUEST_CONFIGURE) {
			return false;
		}
		AppWidgetHost host = new AppWidgetHost(activity, HOST_ID);
		if (resultCode != Activity.RESULT_OK) {
			// Any result other than OK, whether from the picker, the bind or the configure step,
			// deletes the id allocated for this attempt.
			host.deleteAppWidgetId(newWidgetId);
			return true;
		}
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(activity).getAppWidgetInfo(newWidgetId);
		// Configuration starts only after a pick or bind. A REQUEST_CONFIGURE result skips this
		// block and goes on to saving, so the configure activity is never started twice.
		if (requestCode != REQUEST_CONFIGURE && info != null && info.configure != null) {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(info.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetId);
			activity.startActivityForResult(intent, REQUEST_CONFIGURE);
			return true;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// -1 marks no widget, so the first save deletes nothing.
		int oldWidgetId = prefs.getInt("widgetId", -1);
		if (oldWidgetId != -1) {
			host.deleteAppWidgetId(oldWidgetId);
		}
		prefs.edit().putInt("widgetId", newWidgetId).commit();
		return true;
	}
}
