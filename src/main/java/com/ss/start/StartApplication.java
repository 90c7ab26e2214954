/*
 * Builds four fixed folders once per process: Star, Hot, Remained and Hidden, with ids -1 to -4.
 * Their children are refilled by a background task from the launcher activities and the saved
 * records. recordRun and toggle change the records and start a reload. The new lists are swapped
 * into the folders on the main thread, and then the onAppsLoaded runnable runs. The Folder objects
 * themselves never change, so screens that hold them see the new children after each load. The
 * class also starts ReadyService when the process starts.
 */
package com.ss.start;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ss.iconpack.IconPackPreference;
import com.ss.start.ad.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the four folders of the start menu. They are filled from the launchable activities and the
 * records kept in the default SharedPreferences as JSON strings: "runs" (runs per application key),
 * "starred" and "hidden" (application keys).
 */
public class StartApplication extends Application {

	/**
	 * Ids are fixed and negative. StartActivity finds a folder by its id and decides by id whether
	 * to show the add button.
	 */
	static class Folder implements Node {
		long id;
		String title;
		/**
		 * Replaced whole by each load. The loader never changes it in place.
		 */
		List<Node> children = new ArrayList<Node>();

		Folder(long id, String title) {
			this.id = id;
			this.title = title;
		}

		@Override
		public boolean isFolder() {
			return true;
		}

		@Override
		public CharSequence getLabel(Context context) {
			return title;
		}
	}

	static class App implements Node {
		ActivityInfo info;
		String key;

		App(ActivityInfo info) {
			this.info = info;
			// key is the string that the saved records store for this activity.
			key = U.getApplicationKey(info.packageName, info.name);
		}

		@Override
		public boolean isFolder() {
			return false;
		}

		@Override
		public CharSequence getLabel(Context context) {
			return StartApplication.getLabel(context, info);
		}
	}

	private Folder star, hot, remained, hidden;
	private List<Node> allApps;
	private Runnable onAppsLoaded;

	@Override
	public void onCreate() {
		super.onCreate();
		star = new Folder(-1, getString(R.string.titleStar));
		hot = new Folder(-2, getString(R.string.titleHot));
		remained = new Folder(-3, getString(R.string.titleRemained));
		hidden = new Folder(-4, getString(R.string.titleHidden));
		// A fixed-size list in display order, shared with everyone who calls getAllApps.
		allApps = Arrays.asList((Node) star, hot, remained, hidden);

		startService(new Intent(this, ReadyService.class));
	}

	public List<Node> getAllApps() {
		return allApps;
	}

	/**
	 * The runnable is called on the main thread each time the folders have been filled again.
	 */
	void setOnAppsLoaded(Runnable onAppsLoaded) {
		this.onAppsLoaded = onAppsLoaded;
	}

	public void startLoadingAllApps() {
		new AsyncTask<Void, Void, Void>() {
			// These lists are filled on the worker thread and handed to the folders only in
			// onPostExecute, so the main thread never sees half-filled lists.
			private final List<Node> starred = new ArrayList<Node>(), hots = new ArrayList<Node>();
			private final List<Node> others = new ArrayList<Node>(), hiddens = new ArrayList<Node>();

			@Override
			protected Void doInBackground(Void... params) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				JSONArray starKeys = getKeys("starred"), hiddenKeys = getKeys("hidden");
				final JSONObject runs = getRuns();
				for (ResolveInfo ri : getPackageManager().queryIntentActivities(mainIntent, 0)) {
					App app = new App(ri.activityInfo);
					// An app can be in both Star and Hidden. Remained takes only apps in neither,
					// and Hot is judged separately, so an app can also appear in Hot.
					boolean isStarred = contains(starKeys, app.key), isHidden = contains(hiddenKeys, app.key);
					if (isStarred)
						starred.add(app);
					if (isHidden)
						hiddens.add(app);
					if (!isStarred && !isHidden)
						others.add(app);
					// optInt gives 0 for a key with no runs, so only apps run at least once are
					// Hot.
					if (runs.optInt(app.key) > 0)
						hots.add(app);
				}

				Collator collator = Collator.getInstance();
				Collections.sort(starred, new LabelComparator(star, collator, StartApplication.this));
				Collections.sort(others, new LabelComparator(remained, collator, StartApplication.this));
				Collections.sort(hiddens, new LabelComparator(hidden, collator, StartApplication.this));
				// Most runs first.
				Collections.sort(hots, new Comparator<Node>() {
					@Override
					public int compare(Node l, Node r) {
						// Sorts in descending order of runs. Counts of 7 for l and 3 for r give 3
						// - 7 = -4, so the app with 7 comes first.
						return runs.optInt(((App) r).key) - runs.optInt(((App) l).key);
					}
				});
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				star.children = starred;
				hot.children = hots;
				remained.children = others;
				hidden.children = hiddens;
				if (onAppsLoaded != null) {
					onAppsLoaded.run();
				}
			}
		}.execute();
	}

	void recordRun(String key) {
		JSONObject runs = getRuns();
		try {
			// A key with no entry starts from 0, so a first run stores 1.
			runs.put(key, runs.optInt(key) + 1);
		} catch (JSONException e) {}
		getPreferences().edit().putString("runs", runs.toString()).commit();
		startLoadingAllApps();
	}

	public void clearRuns() {
		getPreferences().edit().remove("runs").commit();
		// Hot is emptied at once, without a reload. The other folders are left as they are.
		hot.children = new ArrayList<Node>();
	}

	/**
	 * Adds the application to Star or Hidden, or takes it out when it is there already.
	 */
	void toggle(Folder folder, String key) {
		// Any folder other than Star maps to hidden.
		String name = (folder == star) ? "starred" : "hidden";
		JSONArray keys = getKeys(name), result = new JSONArray();
		for (int i = 0; i < keys.length(); i++) {
			if (!keys.optString(i).equals(key)) {
				result.put(keys.optString(i));
			}
		}
		// Equal lengths mean nothing was removed, so the key was absent and is added. If the key
		// was present, every copy of it is dropped.
		if (result.length() == keys.length()) {
			result.put(key);
		}
		getPreferences().edit().putString(name, result.toString()).commit();
		startLoadingAllApps();
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	JSONArray getKeys(String name) {
		try {
			// A missing record reads as an empty array, and so does an unparseable one.
			return new JSONArray(getPreferences().getString(name, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private JSONObject getRuns() {
		try {
			return new JSONObject(getPreferences().getString("runs", "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	static boolean contains(JSONArray keys, String key) {
		for (int i = 0; i < keys.length(); i++) {
			if (keys.optString(i).equals(key)) {
				return true;
			}
		}
		return false;
	}

	public static String getLabel(Context context, ActivityInfo info) {
		return info.loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The chosen icon pack's icon when it has one for the activity, else the activity's own.
	 */
	public static Drawable getIcon(Context context, ActivityInfo info) {
		Drawable d = IconPackPreference.getIcon(context, new ComponentName(info.packageName, info.name));
		// Falls back to the activity's own icon when the pack has none.
		return (d != null) ? d : info.loadIcon(context.getPackageManager());
	}
}
