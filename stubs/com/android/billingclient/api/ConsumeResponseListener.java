// Stand-in for the Google Play Billing library (1.x API), which no registry here serves: only what MainActivity calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
