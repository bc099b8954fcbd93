// Stand-in for the ad SDK's ad listener: the SDK is not served here and nothing calls it.
package com.google.android.gms.ads;

public interface a_2 {
	void a(int code);

	void b();
}
