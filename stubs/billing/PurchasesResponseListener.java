package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/** Stand-in for Play Billing's PurchasesResponseListener: the answer to a query of owned purchases. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(d_2 result, List<Purchase> purchases);
}
