package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesUpdatedListener: hears how a purchase flow ended.
 * purchases is null when the flow did not end with a purchase.
 */
public interface PurchaseUpdateListener {

    void onPurchasesUpdated(d_2 result, List<Purchase> purchases);
}
