/*
 * Robolectric tests of the period reminder. Preferences pick a mode and the days, hour and minute,
 * and pausing ActivitySettings schedules a repeating RTC_WAKEUP alarm. A boot broadcast schedules
 * it again, and firing it opens ActivityInfo with the saved message. The expected time is the next
 * period at 18:30 minus a number of days that depends on the mode.
 */
package com.jalvevex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	Application app = RuntimeEnvironment.getApplication();
	AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	ShadowAlarmManager alarms = shadowOf(alarmManager);

	private void choose(String mode) {
		// Stored as ints, matching ActivityPreferences, which persists these keys with persistInt.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_reminder", mode)
				.putInt("alarm_days", 2).putInt("alarm_hour", 18).putInt("alarm_min", 30).commit();
	}

	private static long nextPeriodAt1830(Calendar start) {
		Calendar next = Calendar.getInstance();
		next.clear();
		// Calendar rolls a day of the month past the month's end into the following month, so
		// adding 28 needs no carrying.
		next.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 28, 18, 30);
		return next.getTimeInMillis();
	}

	private void leaveSettings() {
		Robolectric.buildActivity(ActivitySettings.class).setup().pause();
	}

	@Test
	public void leavingSettingsSchedulesItThenBootSchedulesItAgainAndItOpensTheMenuWithItsText() throws Exception {
		Calendar start = Calendar.getInstance();
		// A mark ten days ago puts the alarm 26 days after it, 16 days from now, so it is still in
		// the future.
		start.add(Calendar.DAY_OF_MONTH, -10);
		CalendarHelper.getInstance(app).addDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		choose("1");
		leaveSettings();

		// Two days before the next period, 28 days after the marked one, at 18:30.
		long expected = nextPeriodAt1830(start) - 2 * 86400000L;
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(expected, alarm.triggerAtTime);
		assertEquals(28 * 86400000L, alarm.interval);
		String message = app.getSharedPreferences("SharedData", 0).getString("alarmMsg", "");
		assertEquals("It is 2 days before next period. Remember to mark the first day of the period.", message);

		// Cancelling first means the alarm found after the boot broadcast can only come from the
		// boot handling.
		alarmManager.cancel(alarm.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expected, alarms.getNextScheduledAlarm().triggerAtTime);

		// Sending the alarm's PendingIntent fires it by hand, and idling lets the broadcast be
		// handled.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityInfo.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(ActivityInfo.class, opened).setup();
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
		// Showing the message clears alarm_show, read here with a default of true so that a
		// missing key fails the check.
		assertFalse(app.getSharedPreferences("SharedData", 0).getBoolean("alarm_show", true));
	}

	@Test
	public void noReminderChosenOrNoMarkedDaySchedulesNone() {
		// Mode 2 with no marked day schedules nothing, and mode 0 schedules nothing even with a
		// mark.
		choose("2");
		leaveSettings();
		assertNull(alarms.getNextScheduledAlarm());

		CalendarHelper.getInstance(app).addDate(2026, Calendar.JANUARY, 1);
		choose("0");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void fertileAndOvulationModesCountBackFromTheNextPeriod() {
		Calendar start = Calendar.getInstance();
		CalendarHelper.getInstance(app).addDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		// Mode 2: 2 days before the fertile days, which start 14 + 4 days before the next period.
		choose("2");
		leaveSettings();
		// The mark is today, so the mode 2 alarm lies 28 - 20 = 8 days ahead and the mode 3 alarm
		// 12 days ahead, both in the future.
		assertEquals(nextPeriodAt1830(start) - 20 * 86400000L, alarms.getNextScheduledAlarm().triggerAtTime);
		// Mode 3: 2 days before ovulation, 14 days before the next period.
		choose("3");
		leaveSettings();
		assertEquals(nextPeriodAt1830(start) - 16 * 86400000L, alarms.getNextScheduledAlarm().triggerAtTime);
	}
}
