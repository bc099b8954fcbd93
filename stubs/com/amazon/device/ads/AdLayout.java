// Stand-in for Amazon's banner ad view: the ad SDK is not served here. It is a view that shows nothing.
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdLayout extends View {
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Amazon's AdLayout starts visible; this hides itself.
		setVisibility(GONE);
	}
}
