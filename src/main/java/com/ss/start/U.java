/*
 * Three small helpers: one maps a view to its on-screen rectangle, one decodes an image file into
 * a drawable, and one joins a package name and a class name into the string key that identifies an
 * activity.
 */
package com.ss.start;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class U {

	public static Rect getScreenRectOf(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The rectangle runs from the view's screen position to that position plus its width and
		// height; ReadyServiceTest expects StartActivity's source bounds to equal it for the
		// floating button.
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	/**
	 * Returns null when the file is missing or is not an image.
	 */
	public static Drawable loadIconFromPath(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static String getApplicationKey(String packageName, String className) {
		// For example, p.a and p.a.Main give p.a/p.a.Main.
		return packageName + "/" + className;
	}
}
