// Stand-in for the Google Play Billing library (1.x API), which no registry here serves: only what MainActivity calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
