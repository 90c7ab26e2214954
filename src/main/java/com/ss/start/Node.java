/*
 * Common type of folders and applications, so one list can hold both.
 */
package com.ss.start;

import android.content.Context;

/**
 * An entry of the start menu: a folder or an application.
 */
public interface Node {

	boolean isFolder();

	CharSequence getLabel(Context context);
}
