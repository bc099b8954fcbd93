// Stand-in for the ad SDK's ad settings: the SDK is not served here, so they hold nothing.
package com.google.android.gms.ads;

public class c_2 {
}
