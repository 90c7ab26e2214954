package com.ss.start;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.start.ad.R;

/**
 * An IntPreference whose three constructors all apply setValues(0, 800, 8) and a default read from
 * the durationDefault integer resource. Every construction path therefore gets the same bounds and
 * default.
 */
public class DurationPreference extends IntPreference {

	public DurationPreference(Context context) {
		super(context);
		setValues(0, 800, 8);
		setDefaultValue(context.getResources().getInteger(R.integer.durationDefault));
	}

	public DurationPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setValues(0, 800, 8);
		setDefaultValue(context.getResources().getInteger(R.integer.durationDefault));
	}

	public DurationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValues(0, 800, 8);
		setDefaultValue(context.getResources().getInteger(R.integer.durationDefault));
	}

}
