/*
 * Maps the seek bar's progress, which starts at 0, to a value with min + progress * step, and a
 * value back to progress with (value - min) / step when the dialog opens. With min 10, max 50 and
 * step 5, the bar runs from 0 to 8 and progress 3 saves 25. setValues must be called before the
 * dialog opens for the range to apply.
 */
package com.ss.start;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Saves an int picked with a seek bar, from min to max in steps of step. The summary shows it.
 */
public class IntPreference extends DialogPreference {
	private int min = 0, max = 100, step = 1;
	private SeekBar seekBar;

	public IntPreference(Context context) {
		super(context, null);
	}

	public IntPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setValues(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public int getValue() {
		// With nothing saved, the minimum is reported.
		return getPersistedInt(min);
	}

	protected void setValue(int value) {
		persistInt(value);
		// notifyChanged refreshes the shown summary, which getSummary builds from the saved value.
		notifyChanged();
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (!restorePersistedValue) {
			// Only a fresh preference takes the default. A saved value is left as it is.
			setValue((Integer) defaultValue);
		}
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax((max - min) / step);
		seekBar.setProgress((getValue() - min) / step);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Only OK saves. Cancelling keeps the earlier value.
			setValue(min + seekBar.getProgress() * step);
		}
	}

	@Override
	public CharSequence getSummary() {
		return Integer.toString(getValue());
	}
}
