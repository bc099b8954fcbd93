/*
 * Robolectric tests of the records screen. Days are marked through the shared CalendarHelper, and
 * ActivityRecord lists them in a TableLayout with each gap to the previous day. The tests delete
 * one row, clear all, and use each row's buttons.
 */
package com.jalvevex.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	CalendarHelper store = CalendarHelper.getInstance(RuntimeEnvironment.getApplication());

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@After
	public void restoreZone() {
		// Passing null makes the next default lookup use the system zone again, so the zone set in
		// a test does not leak into others.
		TimeZone.setDefault(null);
	}

	@Test
	public void listsTheDaysWithTheirGapsThenDeletesOneAndClearsTheRest() {
		// West of UTC, where midnight UTC falls on the day before.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// The three marks are 28 and then 30 days apart, so the average is 58 / 2 = 29.0.
		store.addDate(2026, Calendar.JANUARY, 1);
		store.addDate(2026, Calendar.JANUARY, 29);
		store.addDate(2026, Calendar.FEBRUARY, 28);
		ActivityRecord screen = Robolectric.buildActivity(ActivityRecord.class).setup().get();
		TableLayout table = screen.findViewById(R.id.fav_tableLayout);
		// Three rows, the add row and the three ad views.
		assertEquals(7, table.getChildCount());
		// The label must name the marked date itself, not the day before on which midnight UTC
		// falls in this zone. The first row has no gap.
		assertEquals("Thursday, Jan 1, 2026", text(table.getChildAt(0), R.id.tvLabel));
		assertEquals("n/a", text(table.getChildAt(0), R.id.tvDetails));
		assertEquals("28 days", text(table.getChildAt(1), R.id.tvDetails));
		assertEquals("30 days", text(table.getChildAt(2), R.id.tvDetails));
		assertEquals("Average cycle: 29.0 days", ((TextView) screen.findViewById(R.id.tvAvgDuration)).getText().toString());

		table.getChildAt(1).findViewById(R.id.btDelFavor).performClick();
		SettingsTest.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, store.markedDates.size());
		assertEquals(6, table.getChildCount());
		// Deleting the middle mark joins its two gaps: 28 + 30 = 58.
		assertEquals("58 days", text(table.getChildAt(1), R.id.tvDetails));

		screen.findViewById(R.id.bClearAllFavs).performClick();
		assertEquals(0, store.markedDates.size());
		// Clear all empties both the store and the table, ad views included, and the average falls
		// back to 0.
		assertEquals(0, table.getChildCount());
		assertEquals("Average cycle: 0.0 days", ((TextView) screen.findViewById(R.id.tvAvgDuration)).getText().toString());
	}

	@Test
	public void rowButtonsAndBackOpenTheirScreens() {
		store.addDate(2026, Calendar.JANUARY, 1);
		ActivityRecord screen = Robolectric.buildActivity(ActivityRecord.class).setup().get();
		View row = ((TableLayout) screen.findViewById(R.id.fav_tableLayout)).getChildAt(0);
		// foodInfoButton opens the calendar and btAddDiaryItem opens the settings; Back returns to
		// ActivityInfo with a new intent.
		row.findViewById(R.id.foodInfoButton).performClick();
		assertEquals(ActivityCalendar.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		row.findViewById(R.id.btAddDiaryItem).performClick();
		assertEquals(ActivitySettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onBackPressed();
		assertEquals(ActivityInfo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
