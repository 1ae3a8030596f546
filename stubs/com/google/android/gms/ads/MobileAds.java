package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ad service: it contacts no ad server. */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
