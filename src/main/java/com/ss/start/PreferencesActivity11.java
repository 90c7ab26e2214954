/*
 * Shows the same settings as PreferencesActivity as three action-bar tabs. Each tab is backed by
 * an anonymous PreferenceFragment that is added once to R.id.frame and kept hidden until its tab
 * is selected. Tab listeners only show or hide within the transaction the action bar supplies, so
 * fragments keep their state while switching. The starting tab comes from saved state or from the
 * caller's "tab" extra, a resource id mapped to a tab index. A new widgetId refreshes the widget
 * size entry, and activity results are routed to the preference helpers.
 */
package com.ss.start;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ss.iconpack.IconPackPreference;
import com.ss.start.ad.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesActivity11 extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * All three are assigned in onCreate before any tab is added, so tab listeners, setEnabled and
	 * result handling can rely on them.
	 */
	private PreferenceFragment fragGeneral, fragWidget, fragClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The anonymous fragments cannot be restored; they are added anew below.
		super.onCreate(null);
		setContentView(R.layout.preferences);
		
        // One transaction adds all three fragments hidden; the selected tab's listener then shows
        // exactly one.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        fragGeneral = new PreferenceFragment() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				addPreferencesFromResource(R.xml.prefs_general);
        		IconPackPreference prefIconPack = (IconPackPreference) findPreference("iconPack");
				prefIconPack.setCallback(new IconPackPreference.Callback() {			
					private Toast toast;
					
					@SuppressLint("ShowToast")
					@Override
					public void onStartLoading() {
						// setEnabled here resolves to the enclosing activity's method, so all
						// three tabs are disabled while loading, not just this fragment.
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
						// Returns true, after showing msg25, when the package name ends in ".ad";
						// otherwise the icon-pack action is allowed.
						if (getPackageName().endsWith(".ad")) {
							Toast.makeText(getApplicationContext(), R.string.msg25, Toast.LENGTH_LONG).show();
							return true;
						}
						else
							return false;
					}
				});
            }
        };
        ft.add(R.id.frame, fragGeneral);
        ft.hide(fragGeneral);
        fragWidget = new PreferenceFragment() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				addPreferencesFromResource(R.xml.prefs_widget);
        		// Before API 16 the legacyWidgetPicker entry is removed from the widget tab; the
        		// null check tolerates its absence.
        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					Preference pref = findPreference("legacyWidgetPicker");
					if (pref != null) {
						getPreferenceScreen().removePreference(pref);
					}
				}
        	}
        };
        ft.add(R.id.frame, fragWidget);
        ft.hide(fragWidget);
        fragClose = new PreferenceFragment() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				addPreferencesFromResource(R.xml.prefs_close);
        	}
        };
        ft.add(R.id.frame, fragClose);
        ft.hide(fragClose);
        ft.commit();
        
        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab tab = bar.newTab()
        		.setText(R.string.general)
        		.setTabListener(new ActionBar.TabListener() {
					public void onTabReselected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {}					
					public void onTabSelected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {
						transaction.show(fragGeneral);
					}
					public void onTabUnselected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {
						transaction.hide(fragGeneral);
					}
        		});
        // Adding the first tab to the bar also selects it, so the general fragment is shown before
        // the explicit selection below.
        bar.addTab(tab);        
        tab = bar.newTab()
        		.setText(R.string.widget)
        		.setTabListener(new ActionBar.TabListener() {
					public void onTabReselected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {}					
					public void onTabSelected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {
						transaction.show(fragWidget);
					}
					public void onTabUnselected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {
						transaction.hide(fragWidget);
					}
				});
        bar.addTab(tab);
        tab = bar.newTab()
        		.setText(R.string.closeMenu)
        		.setTabListener(new ActionBar.TabListener() {
					public void onTabReselected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {}					
					public void onTabSelected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {
						transaction.show(fragClose);
					}
					public void onTabUnselected(ActionBar.Tab selectedTab, FragmentTransaction transaction) {
						transaction.hide(fragClose);
					}
				});
        bar.addTab(tab);
        
        // savedInstanceState is still read even though super received null, so only the tab index
        // written by onSaveInstanceState survives recreation.
        if (savedInstanceState != null) {
        	bar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        }
        else {
            // Maps the resource id sent by callers to a tab index: prefs_close gives 2,
            // prefs_widget gives 1, and anything else, including the default 0, a negative value
            // or prefs_general, gives 0.
            int id = getIntent().getIntExtra("tab", 0);
            if (id < 0) {
            	id = 0;
            }
            else {
            	if (id == R.xml.prefs_close) {
            		id = 2;
            	}
            	else if (id == R.xml.prefs_widget) {
            		id = 1;
            	}
            	else {
            		id = 0;
            	}
            }
    		bar.setSelectedNavigationItem(id);
        }       
        
		// Registered for every tab, since fragWidget always exists here.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the tab index, not a resource id, matching what onCreate reads back.
		outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
	}
	
	@Override
	protected void onDestroy() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same routing as PreferencesActivity, but widgetId is found through fragWidget because
		// this activity has no preference screen of its own.
		if (!PermanentButtonIconPreference.onActivityResult(this, requestCode, resultCode, data)) {
			if (NewWidgetPreference.onActivityResult(this, requestCode, resultCode, data)) {
				fragWidget.findPreference("widgetId").notifyDependencyChange(false);
			}
			else
				IntentPreference.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("widgetId")) {
			// The widget size entry lives in fragWidget, so it is looked up there.
			WidgetSizePreference pref = (WidgetSizePreference) fragWidget.findPreference("widgetSize");
			pref.update();
		}	
	}
	
	/**
	 * Called from the icon-pack callback; disabling all three screens keeps every tab unusable
	 * while packs load.
	 */
	public void setEnabled(boolean enabled) {
		fragGeneral.getPreferenceScreen().setEnabled(enabled);
		fragWidget.getPreferenceScreen().setEnabled(enabled);
		fragClose.getPreferenceScreen().setEnabled(enabled);
	}
}
