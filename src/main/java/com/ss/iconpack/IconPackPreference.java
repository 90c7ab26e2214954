/*
 * Lets the user choose an icon pack from a dialog, saves the choice, and keeps one static map of
 * that pack's component-to-drawable entries for icon lookups to read. A click lists every app that
 * answers the themes intent, after a default entry. Choosing one persists its package name and
 * runs Loader, which calls load on a background thread and passes progress to the Callback.
 * getIcon reads the saved pack from "iconPack" and reloads when it differs from packName, so the
 * static state follows the last saved choice. load and getIcon are both synchronized on the class,
 * so a lookup waits for a load in progress to finish.
 */
package com.ss.iconpack;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.List;

/**
 * Picks the icon pack, saved as its package name ("" for the default icons). A pack is an app with
 * an activity for org.adw.launcher.THEMES and an appfilter xml that maps components to drawables.
 */
public class IconPackPreference extends Preference {

	public interface Callback {
		void onStartLoading();

		void onEndLoading();

		void onLoading(int count);

		boolean onCheckRestriction();
	}

	/**
	 * Package whose entries drawables holds. getIcon compares it with the saved value to decide
	 * whether to reload.
	 */
	private static String packName = "";
	private static Resources packResources;
	/**
	 * Keys are component strings in ComponentName.toString form, and values are drawable names in
	 * packResources. The map is shared by all callers and guarded by the class lock.
	 */
	private static final HashMap<String, String> drawables = new HashMap<String, String>();

	private Callback callback;

	public IconPackPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onClick() {
		// A true result from the callback stops the dialog from opening. setCallback must have
		// been called before the first click.
		if (callback.onCheckRestriction()) {
			return;
		}
		PackageManager pm = getContext().getPackageManager();
		final List<ResolveInfo> packs = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
		// Slot 0 is the default entry, so pack i sits at label i + 1. For example, two packs give
		// three labels.
		CharSequence[] labels = new CharSequence[packs.size() + 1];
		labels[0] = getContext().getString(R.string.l_ip_default);
		for (int i = 0; i < packs.size(); i++) {
			labels[i + 1] = packs.get(i).loadLabel(pm);
		}

		new AlertDialog.Builder(getContext()).setTitle(getTitle()).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is shifted back by one to index packs. Choosing 0 saves "", which load
				// treats as no pack.
				String pack = (which == 0) ? "" : packs.get(which - 1).activityInfo.packageName;
				persistString(pack);
				// Loader runs even for the default, so the cached map is cleared and the callback
				// still sees start and end.
				new Loader(getContext(), callback).execute(pack);
			}
		}).show();
	}

	private static class Loader extends AsyncTask<String, Integer, Void> {
		private final Context context;
		private final Callback callback;

		Loader(Context context, Callback callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			callback.onStartLoading();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a worker thread. Progress from load is forwarded through report to
			// onProgressUpdate on the main thread.
			load(context, params[0], this);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			callback.onLoading(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			callback.onEndLoading();
		}

		/**
		 * publishProgress is protected, so load reaches it through this method.
		 */
		void report(int count) {
			publishProgress(count);
		}
	}

	/**
	 * Reads the pack's appfilter: each item maps a component, as in
	 * "ComponentInfo{package/class}", to a drawable name of the pack.
	 */
	private static synchronized void load(Context context, String pack, Loader loader) {
		// The state is reset before anything can fail. After a failure the pack is still recorded
		// with no entries, so getIcon returns null for every component instead of loading again on
		// each call.
		packName = pack;
		packResources = null;
		drawables.clear();
		if (pack.length() == 0) {
			return;
		}
		try {
			packResources = context.getPackageManager().getResourcesForApplication(pack);
			// getIdentifier returns 0 when the pack has no appfilter xml. getXml then throws, and
			// the catch leaves the map empty.
			XmlResourceParser parser = packResources.getXml(packResources.getIdentifier("appfilter", "xml", pack));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					// A repeated component keeps the later drawable. Each item reports the running
					// count, so a pack with 300 items reports 1 through 300.
					drawables.put(parser.getAttributeValue(null, "component"), parser.getAttributeValue(null, "drawable"));
					// getIcon passes no loader, so the loads it triggers report nothing.
					if (loader != null) {
						loader.report(drawables.size());
					}
				}
			}
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The saved pack's icon for the component, or null when it has none. A pack saved before the
	 * process started is loaded here first.
	 */
	public static synchronized Drawable getIcon(Context context, ComponentName component) {
		String pack = PreferenceManager.getDefaultSharedPreferences(context).getString("iconPack", "");
		// Reloads on the calling thread when the saved pack has changed since the last load, for
		// example in a new process where packName is back at its initial value.
		if (!pack.equals(packName)) {
			load(context, pack, null);
		}
		String name = drawables.get(component.toString());
		// packResources is set whenever name is non-null, because entries are only put after it is
		// assigned.
		int id = (name == null) ? 0 : packResources.getIdentifier(name, "drawable", pack);
		return (id == 0) ? null : packResources.getDrawable(id);
	}
}
