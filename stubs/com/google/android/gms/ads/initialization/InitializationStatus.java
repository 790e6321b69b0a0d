/* Stand-in for the Google Mobile Ads SDK (not served here): no network, no UI. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
