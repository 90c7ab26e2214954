/*
 * Integer preference whose three constructors configure it identically: each passes 0, 100 and 10
 * to setValues and takes its default from the topOverDefault integer resource.
 */
package com.ss.start;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.start.ad.R;

public class TopOverPreference extends IntPreference {

    public TopOverPreference(Context context) {
        super(context);
        setValues(0, 100, 10);
        // The default is read from a resource, so it can change without touching this code.
        setDefaultValue(context.getResources().getInteger(R.integer.topOverDefault));
    }

    public TopOverPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValues(0, 100, 10);
        setDefaultValue(context.getResources().getInteger(R.integer.topOverDefault));
    }

    public TopOverPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setValues(0, 100, 10);
        setDefaultValue(context.getResources().getInteger(R.integer.topOverDefault));
    }
}
