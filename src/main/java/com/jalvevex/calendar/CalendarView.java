/*
 * Draws a six-by-seven month grid through MonthDisplayHelper and colours each day by its place in
 * the cycle from the shared CalendarHelper. A caller first calls setDateRange and then
 * rebuildCells, which fills cellColors. onDraw only reads that array, the week start and the
 * weekend preference. Releasing a touch on a day of the month selects that day and redraws it with
 * a blue frame.
 */
package com.jalvevex.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * The month grid of the calendar screen: the shown month's days in seven columns, each coloured by
 * its place in the cycle, with the weekend's day numbers in red as the preferences say.
 */
public class CalendarView extends View {

	/** What listens to the grid's touched days. */
	public interface CellTouchListener {
	}

	SharedPreferences preferences;
	/** The shown month. */
	Calendar calendar = Calendar.getInstance();
	MonthDisplayHelper monthHelper;
	int firstWeekday, holidayRed;
	int bloodColor, notFertileColor, fertileColor, firstBloodColor, ovulationColor;
	boolean selectionActive;
	int selectedDay;
	CellTouchListener cellTouchListener;
	/** The month of the first marked day (a year below 0 for none) and the start to count from. */
	int rangeStartYear = -1, rangeStartMonth;
	long cycleStart;
	/** The cycle colour of each day of the shown month, by day of month; 0 for none. */
	int[] cellColors = new int[32];
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Both values are string preferences, parsed once here. first_weekday uses Calendar's
		// numbering, 1 for Sunday. holiday_red 2 reds Sundays, and 3 reds Saturdays too.
		firstWeekday = Integer.parseInt(preferences.getString("first_weekday", "1"));
		holidayRed = Integer.parseInt(preferences.getString("holiday_red", "3"));
		monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), firstWeekday);
		Resources res = context.getResources();
		bloodColor = res.getColor(R.color.blood);
		notFertileColor = res.getColor(R.color.not_fertile);
		fertileColor = res.getColor(R.color.fertile);
		firstBloodColor = res.getColor(R.color.first_blood);
		ovulationColor = res.getColor(R.color.ovulation);
	}

	public void setOnCellTouchListener(CellTouchListener listener) {
		cellTouchListener = listener;
	}

	public int getYear() {
		return monthHelper.getYear();
	}

	public int getMonth() {
		return monthHelper.getMonth();
	}

	/** Months are zero-based; year, month and day are the marked start that the cycles count from. */
	public void setDateRange(int startYear, int startMonth, int year, int month, int day) {
		rangeStartYear = startYear;
		rangeStartMonth = startMonth;
		Calendar start = Calendar.getInstance();
		start.set(year, month, day);
		cycleStart = CalendarHelper.toDayNumber(start);
	}

	/** Colours the shown month's days from the month of the first marked day on. */
	public void rebuildCells() {
		int year = getYear(), month = getMonth();
		calendar.set(year, month, 1);
		CalendarHelper store = CalendarHelper.getInstance(getContext());
		int period = store.periodLength;
		// Ovulation falls the luteal length before the next start: 28 - 14 = 14.
		int ovulation = period - store.lutealLength;
		// Months compare as year * 12 + month, so months before the first marked one stay
		// uncoloured, and so does everything when nothing is marked.
		boolean coloured = rangeStartYear >= 0 && year * 12 + month >= rangeStartYear * 12 + rangeStartMonth;
		Calendar day = Calendar.getInstance();
		for (int d = 1; d <= monthHelper.getNumberOfDaysInMonth(); d++) {
			day.set(year, month, d);
			// floorMod keeps the place within 0 to period - 1 for days before cycleStart as well:
			// three days before a start with period 28 gives 25, not -3.
			int place = (int) Math.floorMod(CalendarHelper.toDayNumber(day) - cycleStart, (long) period);
			int color = notFertileColor;
			// With bleeding 5 and ovulation 14, places 0 to 4 are bleeding, with 0 drawn as the
			// first day. Place 14 is ovulation, and places 10 to 13 and 15 are fertile.
			if (place == 0) {
				color = firstBloodColor;
			} else if (place < store.bleedingLength) {
				color = bloodColor;
			} else if (place == ovulation) {
				color = ovulationColor;
			} else if (place >= ovulation - 4 && place <= ovulation + 1) {
				color = fertileColor;
			}
			cellColors[d] = coloured ? color : 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Height and width split into six rows and seven columns, so a touch at the centre
			// lands in row 3, column 3. A touch on the bottom or right edge gives 6 or 7 and is
			// dropped.
			int row = (int) (event.getY() * 6 / getHeight());
			int column = (int) (event.getX() * 7 / getWidth());
			if (row < 6 && column < 7 && monthHelper.isWithinCurrentMonth(row, column)) {
				selectedDay = monthHelper.getDayAt(row, column);
				selectionActive = true;
				invalidate();
			}
		}
		// Returning true for ACTION_DOWN as well is what makes the view receive the matching
		// ACTION_UP.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() / 7f, height = getHeight() / 6f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(height / 3);
		for (int row = 0; row < 6; row++) {
			for (int column = 0; column < 7; column++) {
				if (!monthHelper.isWithinCurrentMonth(row, column)) {
					continue;
				}
				int day = monthHelper.getDayAt(row, column);
				float left = column * width, top = row * height;
				if (cellColors[day] != 0) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(cellColors[day]);
					canvas.drawRect(left + 1, top + 1, left + width - 1, top + height - 1, paint);
				}
				if (selectionActive && day == selectedDay) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3);
					paint.setColor(Color.BLUE);
					canvas.drawRect(left + 2, top + 2, left + width - 2, top + height - 2, paint);
				}
				// Calendar's weekdays run from 1 (Sunday) to 7 (Saturday).
				int weekday = (firstWeekday - 1 + column) % 7 + 1;
				boolean holiday = (weekday == Calendar.SUNDAY && holidayRed >= 2)
						|| (weekday == Calendar.SATURDAY && holidayRed == 3);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(holiday ? 0xFFB71C1C : Color.BLACK);
				canvas.drawText(String.valueOf(day), left + width / 2, top + height * 2 / 3, paint);
			}
		}
	}
}
