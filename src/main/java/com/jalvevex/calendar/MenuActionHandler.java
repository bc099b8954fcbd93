/*
 * Maps options-menu item ids to screen classes and starts the chosen screen with an explicit
 * intent from the calling activity. The constructor keeps nothing, so one handler serves any
 * screen.
 */
package com.jalvevex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

/** Opens the screen that an options menu item names. */
public class MenuActionHandler {

	public MenuActionHandler(Activity activity) {
	}

	/** Starts the item's screen from the given one; false for an item that names no screen. */
	public boolean handleItem(Activity activity, MenuItem item) {
		Class<?> screen;
		switch (item.getItemId()) {
		case R.id.menu_main:
			screen = ActivityInfo.class;
			break;
		case R.id.menu_calendar:
			screen = ActivityCalendar.class;
			break;
		case R.id.menu_settings:
			screen = ActivitySettings.class;
			break;
		case R.id.menu_records:
			screen = ActivityRecord.class;
			break;
		case R.id.menu_preferences:
			screen = ActivityPreferences.class;
			break;
		default:
			// Returning false lets the caller pass an unknown item on to the default menu
			// handling.
			return false;
		}
		activity.startActivity(new Intent(activity, screen));
		return true;
	}
}
