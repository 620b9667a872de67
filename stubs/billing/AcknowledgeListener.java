package billing;

import com.android.billingclient.api.d_2;

/** Stand-in for Play Billing's AcknowledgePurchaseResponseListener. */
public interface AcknowledgeListener {

    void onAcknowledgePurchaseResponse(d_2 result);
}
