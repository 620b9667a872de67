package billing;

import com.android.billingclient.api.d_2;

/** Stand-in for Play Billing's BillingClientStateListener: hears the end of a connection attempt. */
public interface SetupListener {

    void onBillingSetupFinished(d_2 result);

    void onBillingServiceDisconnected();
}
