/*
 * Lets the user reset the floating button's icon or pick an image through ACTION_GET_CONTENT. The
 * pick comes back through the static onActivityResult, which the hosting activity must forward its
 * results to. Each copy gets a name built from the current time, so every pick stores a new path
 * in permanentButtonIcon.
 */
package com.ss.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.ss.start.ad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The floating button's icon: permanentButtonIcon holds the path of an image copied into the
 * app's files, or "" for the default icon.
 */
public class PermanentButtonIconPreference extends Preference {
	private static final int REQUEST_PICK_IMAGE = 1;

	public PermanentButtonIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		final Activity activity = (Activity) getContext();
		String[] items = { activity.getString(R.string.l_ip_default), activity.getString(R.string.pickImage) };
		new AlertDialog.Builder(activity).setTitle(getTitle()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The default is saved at once, and no activity result follows.
					persistString("");
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
				}
			}
		}).show();
	}

	/**
	 * Copies the picked image into a new file, so that the changed path tells ReadyService to swap
	 * the icon, and deletes the one it replaces.
	 */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_IMAGE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			// The time suffix gives the new copy a different path from the file it replaces, so
			// the delete below leaves the new copy alone.
			File file = new File(activity.getFilesDir(), "icon" + System.currentTimeMillis());
			try {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks until read returns no more bytes.
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				// The previous copy is removed before the new path is saved.
				new File(prefs.getString("permanentButtonIcon", "")).delete();
				prefs.edit().putString("permanentButtonIcon", file.getPath()).commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns true for this request code even when the pick was cancelled or the copy failed,
		// so the caller stops looking for another handler.
		return true;
	}
}
