/*
 * Robolectric tests that drive ActivitySettings through its own views: they set the date picker,
 * click buttons and answer the latest alert dialog. They then check the shown text, which views
 * are visible, the toasts and what CalendarHelper holds. Checks use both the shared getInstance
 * copy and a newly built CalendarHelper, which must read back what the screen stored.
 */
package com.jalvevex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit makes a new test object for each test, so every test gets its own activity, already
	 * created, started and resumed by setup().
	 */
	ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
	ActivitySettings screen = controller.get();

	/**
	 * Sets the picker and returns CalendarHelper's day number for the same date, so results can be
	 * compared with markedDates entries; month is zero-based, as in Calendar.
	 */
	private long pick(int year, int month, int day) {
		((DatePicker) screen.findViewById(R.id.datePicker1)).updateDate(year, month, day);
		Calendar date = Calendar.getInstance();
		date.set(year, month, day);
		return CalendarHelper.toDayNumber(date);
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			screen.findViewById(id).performClick();
		}
	}

	/**
	 * Clicks a button on the most recent dialog, so a dialog must already be showing; idling the
	 * main looper runs any queued work before the test asserts.
	 */
	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void marksTwoDatesThatSurviveAReload() {
		// March 2, 2026 falls on a Monday: January 1 is a Thursday, and day 61 is 60 days later,
		// and 60 mod 7 is 4.
		long first = pick(2026, Calendar.MARCH, 2);
		assertEquals("Monday", text(R.id.tvDayOfWeek));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bAdd).getVisibility());
		click(R.id.bAdd, 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bRemove).getVisibility());
		assertEquals("The date is marked.", ShadowToast.getTextOfLatestToast());
		// March 30 is 28 days after March 2, so the average cycle length checked below is 28.0.
		long second = pick(2026, Calendar.MARCH, 30);
		click(R.id.bAdd, 1);

		assertEquals(Arrays.asList(first, second), CalendarHelper.getInstance(screen).markedDates);
		// A helper built fresh from the application context sees both dates, so marking a date
		// stores it, not just the shared copy.
		assertEquals(Arrays.asList(first, second), new CalendarHelper(RuntimeEnvironment.getApplication()).markedDates);
		assertEquals(28.0, new CalendarHelper(screen).getAverageDuration(), 0);
	}

	@Test
	public void lengthsStayInTheirRangesAndBleedingWithinPeriodLessLuteal() {
		// Clicking past the floor leaves the period at 20 days, which shows as seek bar progress
		// 0.
		click(R.id.btPeriodMin, 10);
		assertEquals("20 days", text(R.id.tvPeriod));
		assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekBarPeriod)).getProgress());
		// 20 - 14 leaves 6 bleeding days at most, below the bar's 7.
		click(R.id.btBloodPlus, 5);
		assertEquals("6 days", text(R.id.tvBleeding));
		click(R.id.btOpenPanel, 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lutealPanel).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.advancedOptions).getVisibility());
		click(R.id.btLutealPlus, 5);
		assertEquals("16 days", text(R.id.tvLuteal));
		// Raising luteal to 16 pulls bleeding down to 20 − 16 = 4.
		assertEquals("4 days", text(R.id.tvBleeding));
		click(R.id.btLutealMin, 10);
		assertEquals("10 days", text(R.id.tvLuteal));
		// Extra clicks stop at the bounds: period tops out at 45 and bleeding bottoms out at 2.
		click(R.id.btPeriodPlus, 30);
		click(R.id.btBloodMin, 10);
		assertEquals("45 days", text(R.id.tvPeriod));
		assertEquals("2 days", text(R.id.tvBleeding));

		// The lengths are read from a new CalendarHelper after pause, so they must be stored by
		// the time the activity pauses.
		controller.pause();
		CalendarHelper store = new CalendarHelper(screen);
		assertEquals(Arrays.asList(45, 2, 10), Arrays.asList(store.periodLength, store.bleedingLength, store.lutealLength));
	}

	@Test
	public void removeAsksAndOnlyOkUnmarksTheDay() {
		CalendarHelper store = CalendarHelper.getInstance(screen);
		// The day is marked before it is picked, so the screen shows it as already marked and
		// hides bAdd.
		store.addDate(2026, Calendar.MAY, 10);
		long day = pick(2026, Calendar.MAY, 10);
		assertEquals(View.GONE, screen.findViewById(R.id.bAdd).getVisibility());

		click(R.id.bRemove, 1);
		// Cancelling leaves the mark; only the positive button removes it, and a new helper then
		// sees the removal.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(store.markedDates.contains(day));
		click(R.id.bRemove, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(store.markedDates.isEmpty());
		assertTrue(new CalendarHelper(screen).markedDates.isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bAdd).getVisibility());
	}
}
