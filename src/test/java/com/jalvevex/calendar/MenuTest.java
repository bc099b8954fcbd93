/*
 * Robolectric tests of navigation. The launch intent must open ActivityInfo, whose four buttons
 * each start their screen. Each of four screens' options menus must hold a given item that starts
 * the screen it names.
 */
package com.jalvevex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launcherOpensTheMenuAndEachButtonOpensItsScreen() {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the manifest's launcher entry the same way a home screen does.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(ActivityInfo.class.getName(), launch.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(ActivityInfo.class, launch).setup().get();

		int[] buttons = { R.id.bSettings, R.id.bRecord, R.id.bCalend, R.id.bPreferences };
		Class<?>[] screens = { ActivitySettings.class, ActivityRecord.class, ActivityCalendar.class, ActivityPreferences.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes intents off the shadow's queue one at a time, so each
			// click is checked against its own intent.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// The screen opens with its layout.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
		}
	}

	@Test
	public void eachScreensOptionsMenuOpensTheScreenThatItNames() {
		Class<?>[] screens = { ActivityInfo.class, ActivityCalendar.class, ActivitySettings.class, ActivityRecord.class };
		// items[i] is the item tried on screens[i], and opened[i] is the screen it must start;
		// each screen tries an item naming another screen.
		int[] items = { R.id.menu_records, R.id.menu_main, R.id.menu_preferences, R.id.menu_calendar };
		Class<?>[] opened = { ActivityRecord.class, ActivityInfo.class, ActivityPreferences.class, ActivityCalendar.class };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			RoboMenu menu = new RoboMenu(screen);
			// Filling a RoboMenu first proves the item exists; clickMenuItem then drives
			// onOptionsItemSelected.
			screen.onCreateOptionsMenu(menu);
			assertNotNull(menu.findItem(items[i]));
			shadowOf(screen).clickMenuItem(items[i]);
			assertEquals(opened[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
