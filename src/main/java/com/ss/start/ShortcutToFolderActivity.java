/*
 * Lists every folder node found in the application's app list and returns the chosen folder to the
 * caller. When started with the create-shortcut action, it hands back a shortcut intent that
 * WizardActivity fills from the folder's title and id. Otherwise it returns the folder id under
 * the "folderId" extra. The result is preset to cancelled, so leaving without a pick reports
 * RESULT_CANCELED.
 */
package com.ss.start;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.start.ad.R;

import java.util.ArrayList;

public class ShortcutToFolderActivity extends ListActivity {

    private StartApplication application;
    private ArrayAdapter<StartApplication.Folder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (StartApplication) getApplication();

        initializeAdapter();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        StartApplication.Folder f = adapter.getItem(position);

        // launcher asks for a shortcut to the chosen folder
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
            Intent shortcut = new Intent();
            // The shortcut is built only from the clicked folder's title and id.
            WizardActivity.addExtraToShortcutToFolderIntent(getApplicationContext(), shortcut, f.title, f.id);
            setResult(RESULT_OK, shortcut);
        } else {
            Intent data = new Intent();
            data.putExtra("folderId", f.id);
            setResult(RESULT_OK, data);
        }

        // Finishing delivers to the caller whichever result was set just above.
        finish();
    }

    private static class ViewHolder {

        TextView text1;
        TextView text2;
    }

    /**
     * Filters getAllApps down to folder nodes, keeping their original order, and binds them
     * through an adapter that builds its own rows.
     */
    private void initializeAdapter() {
        ArrayList<StartApplication.Folder> list = new ArrayList<StartApplication.Folder>();
        for (Node n : application.getAllApps()) {
            if (n.isFolder()) {
                list.add((StartApplication.Folder) n);
            }
        }

        // Resource id 0 is passed because getView always inflates item_folder itself, so
        // ArrayAdapter's default row layout is never used.
        adapter = new ArrayAdapter<StartApplication.Folder>(this, 0, list) {
            public View getView(int position, View view, ViewGroup parent) {
                ViewHolder holder;

                // A recycled row reuses the ViewHolder stored in its tag, which skips repeated
                // findViewById calls.
                if (view == null) {
                    view = View.inflate(getApplicationContext(), R.layout.item_folder, null);

                    holder = new ViewHolder();
                    holder.text1 = (TextView) view.findViewById(R.id.text1);
                    holder.text2 = (TextView) view.findViewById(R.id.text2);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                StartApplication.Folder f = getItem(position);

                holder.text1.setText(f.title);
                if (f.children.size() == 0) {
                    holder.text2.setText(R.string.detailsEmptyFolder);
                } else {
                    // The summary names the first child and counts the rest; for example, three
                    // children give the first child's label and 2.
                    String text = String.format(getString(R.string.detailsNotEmptyFolder), f.children.get(0).getLabel(getApplicationContext()), f.children.size() - 1);
                    holder.text2.setText(text);
                }

                return view;
            }
        };
        getListView().setAdapter(adapter);
    }
}
