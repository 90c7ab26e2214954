/*
 * Lets the user pick a launcher app from a list sorted by label and returns the app's package and
 * class names to the caller. onCreate queries all launcher activities, sorts them by the label
 * from StartApplication.getLabel, and binds an adapter whose rows reuse views through ViewHolder.
 * onListItemClick reads the same list by position and finishes with RESULT_OK, carrying the names
 * as the extras "pname" and "cname".
 */
package com.ss.start;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.start.ad.R;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListActivity extends ListActivity {
	private PackageManager pm;
	private List<ResolveInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		list = pm.queryIntentActivities(mainIntent, 0);

		final Collator collator = Collator.getInstance();
		// Collator gives locale-aware ordering; labels are fetched again on every comparison
		// rather than cached.
		Collections.sort(list, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo app1, ResolveInfo app2) {
				String label1 = StartApplication.getLabel(AppListActivity.this, app1.activityInfo);
				String label2 = StartApplication.getLabel(AppListActivity.this, app2.activityInfo);
				return collator.compare(label1, label2);
			}
		});

		// The layout resource 0 is never used, because getView builds every row itself.
		setListAdapter(new ArrayAdapter<ResolveInfo>(this, 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder h;
				View v;

				// New rows are inflated once and store their icon and text views in a tag, so
				// recycled rows skip the view lookups.
				if (convertView == null) {
					v = View.inflate(getApplicationContext(), R.layout.item_application, null);
					h = new ViewHolder();
					h.icon = (ImageView) v.findViewById(R.id.icon);
					h.text = (TextView) v.findViewById(R.id.text);
					v.setTag(h);
				} else {
					v = convertView;
					h = (ViewHolder) v.getTag();
				}

				ActivityInfo activityInfo = getItem(position).activityInfo;
				h.icon.setImageDrawable(StartApplication.getIcon(AppListActivity.this, activityInfo));
				h.text.setText(StartApplication.getLabel(AppListActivity.this, activityInfo));

				return v;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position matches the list index because the adapter wraps this same sorted list.
		ActivityInfo ai = list.get(position).activityInfo;
		String pname = ai.applicationInfo.packageName;
		String cname = ai.name;

		Intent data = new Intent();
		data.putExtra("pname", pname);
		data.putExtra("cname", cname);
		setResult(RESULT_OK, data);
		finish();
	}

	class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
