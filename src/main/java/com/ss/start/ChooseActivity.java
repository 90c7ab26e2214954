package com.ss.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.start.ad.R;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists either activities that handle ACTION_MAIN or activities that create shortcuts, depending
 * on the boolean extra "createShortcut", sorted by label. In main mode, a tap returns an intent
 * that launches the chosen component. In shortcut mode, a tap starts the chosen activity for a
 * result, and onActivityResult passes that result straight back to this activity's caller.
 * Pressing back returns RESULT_CANCELED.
 */
public class ChooseActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView list;
	private List<ResolveInfo> infos;
	private ArrayAdapter<ResolveInfo> adapter;
	private PackageManager pm;
	private boolean createShortcut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pick_activity);
		list = (ListView) findViewById(R.id.list);

		pm = getPackageManager();

		this.createShortcut = getIntent().getBooleanExtra("createShortcut", false);

		Intent queryIntent = new Intent();
		// No category is added, so the main-mode query is not limited to launcher entries as it is
		// in AppListActivity.
		if (createShortcut)
			queryIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
		else
			queryIntent.setAction(Intent.ACTION_MAIN);
		infos = getPackageManager().queryIntentActivities(queryIntent, 0);

		final Collator collator = Collator.getInstance();
		Collections.sort(infos, new Comparator<ResolveInfo>() {
			public int compare(ResolveInfo a, ResolveInfo b) {
				// Labels are loaded from the package manager on each comparison.
				return collator.compare(a.loadLabel(pm).toString(), b.loadLabel(pm).toString());
			}

		});

		adapter = createAdapter();
		list.setAdapter(adapter);
		list.setDividerHeight(1);
		list.setVerticalFadingEdgeEnabled(true);

		list.setOnItemClickListener(this);
	}

	private ArrayAdapter<ResolveInfo> createAdapter() {
		return new ArrayAdapter<ResolveInfo>(this, 0, infos) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused, but their child views are looked up again on every
				// call.
				View convert = convertView;
				if (convert == null)
					convert = View.inflate(getApplicationContext(), R.layout.list_item, null);
				ImageView icon = (ImageView) convert.findViewById(R.id.icon);
				TextView text1 = (TextView) convert.findViewById(R.id.text1);
				TextView text2 = (TextView) convert.findViewById(R.id.text2);

				ResolveInfo info = infos.get(position);
				icon.setImageDrawable(info.loadIcon(pm));
				text1.setText(info.loadLabel(pm));
				String cn = info.activityInfo.name;
				// Keeps only the short class name; "com.example.MainActivity" becomes
				// "MainActivity", and a name with no dot gives lastIndexOf -1 + 1 = 0, which keeps
				// the whole name.
				cn = cn.substring(cn.lastIndexOf(".") + 1);
				text2.setText(cn);

				return convert;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ActivityInfo ai = infos.get(position).activityInfo;

		String pname = ai.applicationInfo.packageName;
		String cname = ai.name;
		ComponentName component = new ComponentName(pname, cname);
		if (createShortcut) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_CREATE_SHORTCUT);
			i.setComponent(component);
			// The string resource id serves as the request code, and onActivityResult checks for
			// the same value.
			startActivityForResult(i, R.string.titleChooseActivity);
		} else {
			// The returned intent is ready to launch the chosen activity directly, without a
			// transition animation.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setComponent(component);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored, and this activity stays open.
		if (requestCode == R.string.titleChooseActivity) {
			setResult(resultCode, data);
			finish();
		}
	}
}
