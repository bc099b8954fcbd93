/*
 * A process-wide click counter kept in a static field and never saved.
 */
package com.jalvevex.calendar;

/** Counts the clicks that the calendar screen registers. */
public class Tracker {
	static int clicks;

	public static void registerClick() {
		clicks++;
	}
}
