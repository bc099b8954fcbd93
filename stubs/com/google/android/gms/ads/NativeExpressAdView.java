// Stand-in for Google's native express ad view: the ad SDK is not served here. It is a view that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Google's NativeExpressAdView starts visible; this hides itself.
		setVisibility(GONE);
	}
}
