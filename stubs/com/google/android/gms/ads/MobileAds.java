/* Stand-in for the Google Mobile Ads SDK (not served here): no network, no UI. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

public class MobileAds {
    /** Reports, on the main looper, one adapter whose state is READY. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdapterStatus ready = () -> AdapterStatus.State.READY;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInitializationComplete(() -> Map.of(MobileAds.class.getName(), ready)));
    }
}
