/*
 * Builds the settings screens from one of four preference XML resources chosen by the "tab" extra.
 * With no extra it shows the root screen, whose "general", "widget" and "close" entries each
 * relaunch this same activity with the matching resource id. The general screen wires the
 * icon-pack picker so the whole screen is disabled while packs load. The widget screen listens for
 * preference changes so the widget size entry is refreshed whenever a widget id is stored.
 */
package com.ss.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ss.iconpack.IconPackPreference;
import com.ss.start.ad.R;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra carries an XML resource id, not an index; when it is absent the default -1
		// selects the root screen.
		int tab = getIntent().getIntExtra("tab", -1);	
		if (tab < 0)
			tab = R.xml.prefs;
		addPreferencesFromResource(tab);
		if (tab == R.xml.prefs) {
			Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
			intent.putExtra("tab", R.xml.prefs_general);
			findPreference("general").setIntent(intent);
			
			intent = new Intent(getApplicationContext(), PreferencesActivity.class);
			intent.putExtra("tab", R.xml.prefs_widget);
			findPreference("widget").setIntent(intent);

			intent = new Intent(getApplicationContext(), PreferencesActivity.class);
			intent.putExtra("tab", R.xml.prefs_close);
			findPreference("close").setIntent(intent);		
		}
		else if (tab == R.xml.prefs_general) {
			IconPackPreference prefIconPack = (IconPackPreference) findPreference("iconPack");
			prefIconPack.setCallback(new IconPackPreference.Callback() {		
				private Toast toast;
				
				@SuppressLint("ShowToast")
				@Override
				public void onStartLoading() {
					// Disabling the screen blocks further clicks until onEndLoading re-enables it;
					// the empty toast made here is reused by onLoading to show the running count.
					setEnabled(false);	
					toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
				}
				@Override
				public void onEndLoading() {
					setEnabled(true);
					toast.cancel();
					toast = null;					
				}
				@Override
				public void onLoading(int count) {
					toast.setText(getString(R.string.l_ip_format_loading, count));
					toast.show();
				}
				@Override
				public boolean onCheckRestriction() {
					// Returning true reports the action as restricted, after showing msg25; any
					// other package name lets it proceed.
					if (getPackageName().endsWith(".ad")) {
						Toast.makeText(getApplicationContext(), R.string.msg25, Toast.LENGTH_LONG).show();
						return true;
					}
					else
						return false;
				}
			});
		}
		else if (tab == R.xml.prefs_widget) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Only the widget screen registers, since widgetSize is looked up on that screen
			// alone; onDestroy unregisters whichever screen is showing.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		
		// Before API 16 the legacyWidgetPicker entry is dropped; the null check covers screens
		// that do not contain it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Preference pref = findPreference("legacyWidgetPicker");
			if (pref != null) {
				getPreferenceScreen().removePreference(pref);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each helper returns true when it consumed the result, so the first match wins; a new
		// widget also notifies dependents of widgetId that it is set, so they are not disabled.
		if (!PermanentButtonIconPreference.onActivityResult(this, requestCode, resultCode, data)) {
			if (NewWidgetPreference.onActivityResult(this, requestCode, resultCode, data)) {				
				findPreference("widgetId").notifyDependencyChange(false);
			}
			else
				IntentPreference.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("widgetId")) {
			WidgetSizePreference pref = (WidgetSizePreference) findPreference("widgetSize");
			pref.update();
		}	
	}
	
	public void setEnabled(boolean enabled) {
		getPreferenceScreen().setEnabled(enabled);
	}
}
