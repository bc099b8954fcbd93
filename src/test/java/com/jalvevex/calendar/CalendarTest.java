/*
 * Robolectric tests of the calendar screen. They mark a day through the shared CalendarHelper,
 * open ActivityCalendar and check the grid's cellColors, the touch selection, the next-month
 * button and the week-start preference.
 */
package com.jalvevex.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	Calendar today = Calendar.getInstance();

	private ActivityCalendar open() {
		return Robolectric.buildActivity(ActivityCalendar.class).setup().get();
	}

	private static String label(ActivityCalendar screen) {
		return ((TextView) screen.findViewById(R.id.tvMonth)).getText().toString();
	}

	@Test
	public void colorsTheCycleFromTheMarkedDayAndPredictsTheNextStart() {
		// This is the application's shared store, so the day marked here is what the screen reads
		// when it opens.
		CalendarHelper store = CalendarHelper.getInstance(RuntimeEnvironment.getApplication());
		store.addDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 10);
		ActivityCalendar screen = open();
		CalendarView grid = screen.calendarView;
		assertEquals(today.get(Calendar.MONTH), grid.getMonth());

		// A 28-day period, 5 bleeding days and 14 luteal days: ovulation on day 14 of the cycle,
		// fertile from 4 days before it to the day after it.
		int[] days = { 9, 10, 14, 15, 19, 20, 23, 24, 25, 26 };
		int[] colors = { grid.notFertileColor, grid.firstBloodColor, grid.bloodColor, grid.notFertileColor,
				grid.notFertileColor, grid.fertileColor, grid.fertileColor, grid.ovulationColor, grid.fertileColor,
				grid.notFertileColor };
		for (int i = 0; i < days.length; i++) {
			assertEquals("day " + days[i], colors[i], grid.cellColors[days[i]]);
		}

		// The centre is row 3, column 3, which is always a day of the month in a six-row grid, so
		// a day is selected.
		grid.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				grid.getWidth() / 2, grid.getHeight() / 2, 0));
		assertTrue(grid.selectionActive);
		screen.findViewById(R.id.bNextMonth).performClick();
		assertFalse(grid.selectionActive);
		// Day 10 plus 28 passes the end of any month, so the predicted start lies in the next
		// month.
		Calendar next = CalendarHelper.toCalendar(store.markedDates.get(0) + 28);
		assertEquals(next.get(Calendar.MONTH), grid.getMonth());
		assertEquals(DateUtils.getMonthString(next.get(Calendar.MONTH), DateUtils.LENGTH_LONG) + " " + next.get(Calendar.YEAR), label(screen));
		assertEquals(grid.firstBloodColor, grid.cellColors[next.get(Calendar.DAY_OF_MONTH)]);
	}

	@Test
	public void noMarkedDayColoursNothing() {
		ActivityCalendar screen = open();
		// With no mark, the range year stays below 0 and every entry stays 0.
		assertArrayEquals(new int[32], screen.calendarView.cellColors);
	}

	@Test
	public void weekStartsOnMondayWhenThePreferenceSaysSo() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("first_weekday", "2").commit();
		ActivityCalendar screen = open();
		// A first_weekday of "2" makes Monday the first column, and the header then swaps tvSun
		// for tvSun2.
		assertEquals(Calendar.MONDAY, screen.calendarView.monthHelper.getWeekStartDay());
		assertEquals(View.GONE, screen.findViewById(R.id.tvSun).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSun2).getVisibility());
	}
}
