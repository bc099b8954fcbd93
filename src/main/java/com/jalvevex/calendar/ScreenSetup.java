/*
 * Static helpers for every screen. prepare sets the light theme before the content view is built,
 * and apply copies the theme's window background onto a window created earlier.
 */
package com.jalvevex.calendar;

import android.app.Activity;
import android.content.res.TypedArray;

/** Sets the app's theme for every screen; apply also repaints a screen whose window is already built. */
public class ScreenSetup {

	/** Sets the app's theme, which the screen's dialogs and toasts then take. */
	public static void prepare(Activity activity) {
		activity.setTheme(R.style.ThemeLight);
	}

	/** Gives the window, built before the theme was set, the theme's background. */
	public static void apply(Activity activity) {
		TypedArray attributes = activity.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		activity.getWindow().setBackgroundDrawable(attributes.getDrawable(0));
		// The styled attribute array must be recycled once the drawable has been read.
		attributes.recycle();
	}
}
