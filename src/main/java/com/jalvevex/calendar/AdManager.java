/*
 * One shared holder of a single ad-settings object, which screens reach through getInstance.
 */
package com.jalvevex.calendar;

import com.google.android.gms.ads.c_2;

/** Hands out the ad settings. The ad SDK is a stand-in, so they hold nothing. */
public class AdManager {
	private static final AdManager instance = new AdManager();

	public final c_2 adSettings = new c_2();

	public static AdManager getInstance() {
		return instance;
	}
}
