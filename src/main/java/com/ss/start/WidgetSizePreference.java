/*
 * An integer preference whose constructor passes 40, 600 and 10 to IntPreference.setValues, and
 * whose update converts the stored widget's minimum height from pixels to dp.
 */
package com.ss.start;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The widget's height in the start menu, in dp.
 */
public class WidgetSizePreference extends IntPreference {

	public WidgetSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValues(40, 600, 10);
	}

	/**
	 * Takes the minimum height of the widget that widgetId names.
	 */
	public void update() {
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(getContext()).getAppWidgetInfo(getSharedPreferences().getInt("widgetId", -1));
		if (info != null) {
			// Pixels are divided by density and truncated, so minHeight 220 at density 1.5 gives
			// 146.
			setValue((int) (info.minHeight / getContext().getResources().getDisplayMetrics().density));
		}
	}
}
