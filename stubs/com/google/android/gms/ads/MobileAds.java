package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service, which no package registry here serves. It shows no ads and
 * contacts nothing; it only lets the app's start-up call run.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
