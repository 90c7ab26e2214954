/*
 * Shows the menu's entries in a list. The top level holds StartApplication's folders, and tapping
 * a folder shows its applications. Tapping an application records a run, launches it and closes
 * the menu. The list is drawn at once from the folders as they stand, then redrawn when the
 * background load started here finishes. The screen also hosts the saved widget, an add button for
 * Star and Hidden, a close menu built from the saved close intents and a settings button, and it
 * hides the floating button while it is in front.
 */
package com.ss.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.myad.MyAd;
import com.ss.start.ad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The start menu: the four folders, or one folder's applications when "folderId" is given.
 */
public class StartActivity extends Activity {
	private static final int REQUEST_ADD = 1;

	private StartApplication application;
	private StartApplication.Folder folder;
	private ArrayAdapter<Node> adapter;
	private AppWidgetHost host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		application = (StartApplication) getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// With no extra the id is 0, which no folder has because they use -1 to -4. folder then
		// stays null and the top level is shown.
		long folderId = getIntent().getLongExtra("folderId", 0);
		for (Node n : application.getAllApps()) {
			// Every top-level node is a Folder, so the cast holds.
			if (((StartApplication.Folder) n).id == folderId) {
				folder = (StartApplication.Folder) n;
			}
		}

		// Resource id 0 is passed because getView inflates its own rows. A view passed in for
		// reuse is ignored, since folder rows and application rows use different layouts.
		adapter = new ArrayAdapter<Node>(this, 0, new ArrayList<Node>()) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				Node n = getItem(position);
				if (n.isFolder()) {
					StartApplication.Folder f = (StartApplication.Folder) n;
					view = View.inflate(getApplicationContext(), R.layout.item_folder, null);
					((TextView) view.findViewById(R.id.text1)).setText(f.title);
					TextView text2 = (TextView) view.findViewById(R.id.text2);
					if (f.children.size() == 0) {
						text2.setText(R.string.detailsEmptyFolder);
					} else {
						// Shows the first child's label and how many more follow. With 5 children
						// the count is 4.
						text2.setText(getString(R.string.detailsNotEmptyFolder, f.children.get(0).getLabel(getApplicationContext()), f.children.size() - 1));
					}
				} else {
					ActivityInfo info = ((StartApplication.App) n).info;
					view = View.inflate(getApplicationContext(), R.layout.item_application, null);
					((ImageView) view.findViewById(R.id.icon)).setImageDrawable(StartApplication.getIcon(StartActivity.this, info));
					((TextView) view.findViewById(R.id.text)).setText(StartApplication.getLabel(StartActivity.this, info));
				}
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node n = adapter.getItem(position);
				if (n.isFolder()) {
					show((StartApplication.Folder) n);
				} else {
					launch((StartApplication.App) n);
				}
			}
		});
		// Draws what the folders hold now, before the load below refills them.
		show(folder);
		application.setOnAppsLoaded(new Runnable() {
			@Override
			public void run() {
				// Uses the field, so the redraw keeps whichever folder the user has moved to
				// since.
				show(folder);
			}
		});
		application.startLoadingAllApps();

		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(StartActivity.this, AppListActivity.class), REQUEST_ADD);
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCloseMenu();
			}
		});
		findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? PreferencesActivity11.class : PreferencesActivity.class));
			}
		});

		int widgetId = prefs.getInt("widgetId", -1);
		if (widgetId != -1) {
			host = new AppWidgetHost(this, NewWidgetPreference.HOST_ID);
			// Created only when an id is saved. Otherwise host stays null, and onStart and onStop
			// skip it.
			View widget = host.createView(this, widgetId, AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId));
			// widgetSize is in dp and is converted to pixels. A size of 110 at density 2 gives
			// 220.
			float height = prefs.getInt("widgetSize", 110) * getResources().getDisplayMetrics().density;
			((FrameLayout) findViewById(R.id.frameWidget)).addView(widget, ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
		}
		MyAd.loadMyAd((ViewGroup) findViewById(R.id.frameAd));

		// Leaves topOver percent of the screen free above the menu, and grows the menu out of the
		// source bounds.
		int topOver = prefs.getInt("topOver", getResources().getInteger(R.integer.topOverDefault));
		// With topOver 20 on a screen 1920 pixels tall, the padding is 384 pixels.
		findViewById(android.R.id.content).setPadding(0, getResources().getDisplayMetrics().heightPixels * topOver / 100, 0, 0);
		Rect r = getIntent().getSourceBounds();
		// Without source bounds, the menu grows from 0,0, the top-left corner.
		if (r == null) {
			r = new Rect();
		}
		Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, r.centerX(), Animation.ABSOLUTE, r.centerY());
		animation.setDuration(prefs.getInt("duration", getResources().getInteger(R.integer.durationDefault)));
		findViewById(R.id.menu).startAnimation(animation);
	}

	private void show(StartApplication.Folder f) {
		folder = f;
		adapter.clear();
		for (Node n : (f == null) ? application.getAllApps() : f.children) {
			adapter.add(n);
		}
		// The add button shows only inside Star (-1) and Hidden (-4), the two folders that toggle
		// writes to.
		findViewById(R.id.btnAdd).setVisibility(f != null && (f.id == -1 || f.id == -4) ? View.VISIBLE : View.GONE);
	}

	private void launch(StartApplication.App app) {
		// Recording a run saves the new count and starts a reload, so Hot is reordered.
		application.recordRun(app.key);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(app.info.packageName, app.info.name));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	private void showCloseMenu() {
		final List<Intent> intents = new ArrayList<Intent>();
		List<CharSequence> labels = new ArrayList<CharSequence>();
		// Reads close1 to close3. Unset or unparseable entries are skipped, so which indexes only
		// the intents that were kept.
		for (int i = 1; i <= 3; i++) {
			Intent intent = IntentPreference.loadIntent(this, "close" + i);
			if (intent != null) {
				intents.add(intent);
				labels.add(IntentPreference.getLabel(this, intent));
			}
		}
		new AlertDialog.Builder(this).setTitle(R.string.closeMenu).setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(intents.get(which));
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
			// Adds the app chosen in AppListActivity to the current folder's saved list, or
			// removes it if it is already there. toggle writes to starred for Star and to hidden
			// for any other folder.
			application.toggle(folder, U.getApplicationKey(data.getStringExtra("pname"), data.getStringExtra("cname")));
		}
	}

	@Override
	public void onBackPressed() {
		// Back first returns from a folder to the top level, and closes the menu only from there.
		if (folder != null) {
			show(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (host != null) {
			// The widget host receives updates only between onStart and onStop.
			host.startListening();
		}
	}

	@Override
	protected void onStop() {
		if (host != null) {
			host.stopListening();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the floating button while the menu is in front. onPause shows it again.
		ReadyService.hidePermanentButton(true);
	}

	@Override
	protected void onPause() {
		ReadyService.showPermanentButton(true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the callback, so a load that finishes after the activity is gone does not redraw
		// its list.
		application.setOnAppsLoaded(null);
		super.onDestroy();
	}
}
