/*
 * Common base of the app's screens. It holds ad fields that subclasses fill in, applies the theme
 * and reads the ads setting. On every resume it starts the login screen while a password is stored
 * and ActivityLogin.loggedIn is false.
 */
package com.jalvevex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Base of the app's screens. It holds the ad views and ad settings that each screen sets before
 * calling super.onCreate (the ad SDKs are stand-ins, so they are only held), sets the app's theme
 * and opens the password lock over the screen.
 */
public class BaseActivity extends Activity {
	AdView adView;
	FrameLayout facebookBannerContainer, nativeAdContainer;
	NativeExpressAdView nativeExpressAdView;
	AdLayout amazonAdView;
	int adUnitLayout, adPlacement, adStatus;
	boolean showInterstitial, showNativeAd;
	String facebookNativeId, screenName;
	Activity currentActivity;

	/** The app's ads setting (R.integer.ads); 0 shows no ads. */
	int getAdStatus(Activity activity) {
		return activity.getResources().getInteger(R.integer.ads);
	}

	/** Sets the app's theme, with its action bar; called before setContentView. */
	void applyTheme() {
		ScreenSetup.prepare(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a password set, the lock opens over this screen until the right one is typed.
		String password = PreferenceManager.getDefaultSharedPreferences(this).getString("prefPassword", "");
		// The check runs on each resume, not only on create, so a screen brought back from the
		// background is locked again. An empty password means no lock.
		if (!ActivityLogin.loggedIn && password.length() > 0) {
			startActivity(new Intent(this, ActivityLogin.class));
		}
	}
}
