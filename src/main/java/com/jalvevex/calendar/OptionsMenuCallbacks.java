/*
 * The two Activity menu callbacks that a screen implements to build its menu and forward the
 * chosen item.
 */
package com.jalvevex.calendar;

import android.view.Menu;
import android.view.MenuItem;

/** The options menu that a screen builds and hands to MenuActionHandler. */
public interface OptionsMenuCallbacks {
	boolean onCreateOptionsMenu(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);
}
