package com.jalvevex.calendar;

import android.app.Activity;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Base of the app's screens. It holds the ad views and ad settings that each screen sets before
 * calling super.onCreate (the ad SDKs are stand-ins, so they are only held), and sets the app's
 * theme.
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
		setTheme(R.style.ThemeLight);
	}
}
