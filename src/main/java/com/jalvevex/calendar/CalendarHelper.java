/*
 * Keeps the cycle lengths and the sorted, duplicate-free list of marked period starts in memory,
 * and commits every change to the "SharedData" preferences. Days are whole days since the epoch
 * counted in UTC, so a mark keeps its number whatever the device's time zone. toDayNumber and
 * toCalendar convert between these numbers and local calendars. startYear and startMonth are
 * recomputed after each load and each save.
 */
package com.jalvevex.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The cycle store that every screen and the reminder share: the cycle lengths and the marked
 * first days of the periods. It keeps them in the app's "SharedData" preferences, so they survive
 * a restart.
 */
public class CalendarHelper {
	static final long dayMillis = 86400000L;
	static final TimeZone utc = TimeZone.getTimeZone("UTC");
	private static CalendarHelper instance;

	Context context;
	SharedPreferences prefs;
	int periodLength, bleedingLength, lutealLength;
	/** The marked days as day numbers since the epoch, ascending. */
	List<Long> markedDates = new ArrayList<Long>();
	/** The month of the first marked day, -1 with none. */
	int startYear, startMonth;

	CalendarHelper(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("SharedData", Context.MODE_PRIVATE);
		periodLength = prefs.getInt("period", 28);
		bleedingLength = prefs.getInt("bleeding", 5);
		lutealLength = prefs.getInt("luteal", 14);
		// The list is stored as comma-joined numbers, and an empty string splits into no items, so
		// a fresh install starts with no marks.
		for (String day : TextUtils.split(prefs.getString("marked_dates", ""), ",")) {
			markedDates.add(Long.valueOf(day));
		}
		setStart();
	}

	/** The one store of the application; another application (a test's) gets its own. */
	public static synchronized CalendarHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CalendarHelper(context);
		}
		return instance;
	}

	public void saveCycle(int period, int bleeding, int luteal) {
		periodLength = period;
		bleedingLength = bleeding;
		lutealLength = luteal;
		prefs.edit().putInt("period", period).putInt("bleeding", bleeding).putInt("luteal", luteal).commit();
	}

	/** Marks the day; month is zero-based. */
	public void addDate(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		// Only year, month and day are set and the time of day stays from now; toDayNumber ignores
		// it.
		date.set(year, month, day);
		long dayNumber = toDayNumber(date);
		// A day that is already marked is left alone, so marking it twice neither duplicates it
		// nor saves.
		if (!markedDates.contains(dayNumber)) {
			markedDates.add(dayNumber);
			Collections.sort(markedDates);
			saveDates();
		}
	}

	public void removeDate(long dayNumber) {
		if (markedDates.remove(Long.valueOf(dayNumber))) {
			saveDates();
		}
	}

	public List<Long> getRecordIds() {
		return new ArrayList<Long>(markedDates);
	}

	public void deleteRecord(Long id) {
		removeDate(id);
	}

	/** The day number of the calendar's date, whatever its time of day. */
	public static long toDayNumber(Calendar date) {
		Calendar day = Calendar.getInstance(utc);
		// clear() drops the time, so UTC midnight is an exact multiple of a day: one day after the
		// epoch is 86400000 ms and gives day number 1.
		day.clear();
		day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		return day.getTimeInMillis() / dayMillis;
	}

	public static String formatDate(long dayNumber) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// Formatting in UTC shows the day that the number names. A local formatter west of UTC
		// would show the day before.
		format.setTimeZone(utc);
		return format.format(new Date(dayNumber * dayMillis));
	}

	/** The mean gap in days between consecutive marked days; 0 with fewer than two. */
	public double getAverageDuration() {
		int count = markedDates.size();
		if (count < 2) {
			return 0;
		}
		// The gaps telescope, so only the first and last days matter: days 0, 28 and 58 give 58 /
		// 2 = 29.0.
		return (double) (markedDates.get(count - 1) - markedDates.get(0)) / (count - 1);
	}

	/**
	 * The marked start that the month's cycles are counted from: the latest one on or before the
	 * month's end, else the first one; today with none marked. Month is zero-based.
	 */
	public Calendar getDate(int year, int month) {
		if (markedDates.isEmpty()) {
			return Calendar.getInstance();
		}
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.clear();
		nextMonth.set(year, month + 1, 1);
		// Calendar rolls month 12 over into January of the next year, so December's end is
		// computed correctly too.
		long end = toDayNumber(nextMonth);
		long start = markedDates.get(0);
		// The list is ascending, so the last day before the end wins. When every mark falls after
		// the month, the first mark is kept.
		for (long day : markedDates) {
			if (day < end) {
				start = day;
			}
		}
		return toCalendar(start);
	}

	/** The next expected start: the last marked day plus the period length, at the start of that day. */
	public Calendar cycleCalendar() {
		// Needs at least one marked day. With period 28 and a last mark of day 100, the result is
		// day 128.
		return toCalendar(markedDates.get(markedDates.size() - 1) + periodLength);
	}

	/** The weekday names of the calendar's header in the given language, where the app has it. */
	public String getLocalizedString(String lang, int resId) {
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(new Locale(lang));
		return context.createConfigurationContext(config).getString(resId);
	}

	/** The day's date at the start of that day in the local time zone. */
	static Calendar toCalendar(long dayNumber) {
		Calendar day = Calendar.getInstance(utc);
		// The UTC calendar yields the date's fields, which are set on a cleared local calendar, so
		// the result is local midnight of that same date.
		day.setTimeInMillis(dayNumber * dayMillis);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		return local;
	}

	private void saveDates() {
		prefs.edit().putString("marked_dates", TextUtils.join(",", markedDates)).commit();
		setStart();
	}

	private void setStart() {
		// -1 in both fields means no day is marked.
		startYear = -1;
		startMonth = -1;
		if (!markedDates.isEmpty()) {
			Calendar first = toCalendar(markedDates.get(0));
			startYear = first.get(Calendar.YEAR);
			startMonth = first.get(Calendar.MONTH);
		}
	}
}
