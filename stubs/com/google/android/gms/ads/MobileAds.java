package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds, which no registry here serves. There is no
 * ad service to start, so initialize does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
