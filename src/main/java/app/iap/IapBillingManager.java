/*
 * Drives a single-product in-app purchase flow on a billing client and reports each outcome
 * through broadcasts limited to this app's package. The three public entry points all lead into
 * performBillingAction2. It either runs the matching start method at once, or first calls h with a
 * setup listener and runs the method from that callback. A fetch stores the first returned product
 * details in a static field, and purchase() depends on it, so without an earlier successful fetch
 * purchase() does nothing. Purchase results arrive in onPurchasesUpdated and restore results in
 * handleRestoreResult.
 */
package app.iap;

import util.ProductParams;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.PurchaseQueryParams;
import billing.PurchaseUpdateListener;
import billing.SetupListener;

import java.util.List;
import java.util.Objects;

public class IapBillingManager implements PurchaseUpdateListener {
    Activity activity;
    public final com.android.billingclient.api.a_2 billingClient;
    /**
     * This field is static, so every instance shares it. Only handleProductDetailsResult assigns
     * it, and only startPurchase2 reads it.
     */
    public static com.android.billingclient.api.f_2 productDetails;

    public IapBillingManager(Activity activity) {
        this.activity = activity;
        // This manager is passed into the builder chain, so the client is built holding a
        // reference to it as a PurchaseUpdateListener.
        billingClient = com.android.billingclient.api.a_2.e(activity).d(this).b().a();
        Log.d("IAP1", "SCABilling Constructor created");
    }

    public void fetchProducts(boolean is_deal_offer) {
        performBillingAction2("fetchIAP", is_deal_offer);
    }

    /**
     * setPackage limits delivery to receivers in this app's own package, and every broadcast in
     * this class follows the same pattern.
     */
    private void dismissUnlockActivity() {
        Intent intent = new Intent("b_dismiss_unlock_activity");
        intent.setPackage(activity.getPackageName());
        activity.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Sends the success broadcast and then the dismiss broadcast without inspecting the result
     * passed in, so success is reported whatever code the acknowledgement returns.
     */
    private void onPurchaseAcknowledged(d_2 br) {
        Log.d("IAP1: ", "IAP Purchase Acknowledged");
        Intent intent = new Intent("b_purchase_iap_success");
        intent.setPackage(activity.getPackageName());
        activity.getApplicationContext().sendBroadcast(intent);

        dismissUnlockActivity();
    }

    @Override
    public void onPurchasesUpdated(d_2 br, List<Purchase> purchases) {
        Log.d("IAP1", "called onPurchasesUpdated(" + br.b() + ")");

        if (purchases != null)
            Log.d("IAP1", "onPurchasesUpdated(): Purchase Count: " + purchases.size());

        // Worked cases: code 0 with a list enters the loop, and code 7 sends the already-owned
        // broadcast. Code 0 with a null list falls to the last branch and shows the toast, while
        // codes 1 and 5 only log.
        int br_code = br.b();
        if (purchases != null && br_code == 0) {
            // Always check only for the first one
            for (Purchase purchase : purchases) {
                Log.d("IAP1", "onPurchasesUpdated(): Purchase State: " + purchase.b());

                // Purchase complete
                if (purchase.b() == 1) {
                    // Acknowledge the product
                    if (!purchase.e()) {
                        // A state-1 purchase whose e() is true gets no call and no broadcast here.
                        // Otherwise c() supplies the token, and the callback sends both broadcasts
                        // once the client answers.
                        AcknowledgeParams acknowledgePurchaseParams = AcknowledgeParams.newBuilder().setPurchaseToken(purchase.c()).build();
                        AcknowledgeListener acknowledgePurchaseResponseListener = this::onPurchaseAcknowledged;
                        billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    }
                }
                // Purchase pending
                else if (purchase.b() == 2) {
                    // A pending purchase only sends the dismiss broadcast, and no success
                    // broadcast follows.
                    dismissUnlockActivity();
                }
                // Later purchases in the same update are never acknowledged by this method.
                break;
            }
        }
        else if (br_code == 7) {
            // User already owns the product
            Intent intent = new Intent("b_restore_already_owned_iap");
            intent.setPackage(activity.getPackageName());
            activity.getApplicationContext().sendBroadcast(intent);

            dismissUnlockActivity();
        }
        else {
            Log.d("IAP1: ", "IAP Purchase Interrupted with Status: " + br_code);
            if (br_code != 1 && br_code != 5)
                Toast.makeText(activity, AppStrings.genericErrorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void purchase() {
        performBillingAction2("purchaseIAP", false);
    }

    public void restorePurchases() {
        performBillingAction2("restoreIAP", false);
    }

    /**
     * An unknown action string matches no case and does nothing in either branch. is_deal_offer is
     * read only for fetchIAP.
     */
    private void performBillingAction2(final String action, final boolean is_deal_offer) {
        Log.d("IAP1", "performBillingAction(" + action + ")");
        // When c() returns true the action runs synchronously. Otherwise it waits for the setup
        // callback, and every call made while c() is false calls h again.
        if (billingClient.c()) {
            Log.d("IAP1", "billingClient ready");
            switch(action) {
                case "fetchIAP":
                    startFetch(is_deal_offer);
                    break;
                case "purchaseIAP":
                    startPurchase2();
                    break;
                case "restoreIAP":
                    startRestore2();
                    break;
            }
        } else {
            Log.d("IAP1", "billingClient not ready");
            billingClient.h(new SetupListener() {
                @Override
                public void onBillingSetupFinished(d_2 br) {
                    Log.d("IAP1", "onBillingSetupFinished(" + br.b() + ")");
                    // Any other setup code drops the action with no broadcast, toast or retry, and
                    // a disconnect below only logs.
                    if (br.b() == 0 || br.b() == 7) {
                        switch(action) {
                            case "fetchIAP":
                                startFetch(is_deal_offer);
                                break;
                            case "purchaseIAP":
                                startPurchase2();
                                break;
                            case "restoreIAP":
                                startRestore2();
                                break;
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d("IAP1", "onBillingServiceDisconnected()");
                }
            });
        }
    }

    private void startPurchase2() {
        Log.d("IAP1", "startPurchase()");
        // With no details stored this returns without launching anything. Details fetched by any
        // instance serve here, because the field is static.
        if (productDetails != null) {
            ProductParams productDetailsParams = ProductParams.of(com.android.billingclient.api.c_2.b_2.a().b(productDetails).a());
            com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a().b(productDetailsParams).a();
            billingClient.d(activity, billingFlowParams);
        }
    }

    /**
     * Only code 0 leads to a broadcast: b_restore_iap when a state-1 purchase exists, and
     * b_no_restore_iap otherwise, including for an empty or null list.
     */
    private void handleRestoreResult(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
        if (billingResult.b() == 0) {
            Intent intent;
            if (hasCompletedPurchase(purchases)) {
                Log.d("IAP1", "Previous Purchases Found: " + purchases);
                intent = new Intent("b_restore_iap");
            }
            else {
                Log.d("IAP1", "No Previous Purchases Found");
                intent = new Intent("b_no_restore_iap");
            }
            intent.setPackage(activity.getPackageName());
            activity.getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * A null list returns false and null entries are skipped. It returns true at the first state-1
     * entry, so a list holding only state-2 purchases yields false.
     */
    private static boolean hasCompletedPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.b() == 1) {
                return true;
            }
        }
        return false;
    }

    private void startRestore2() {
        Log.d("IAP1", "startRestore()");
        billingClient.g(PurchaseQueryParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> handleRestoreResult(billingResult, purchases));
    }

    /**
     * Keeps only the first element and overwrites any earlier details, while an empty list leaves
     * the old value and sends nothing. requireNonNull throws when a() returns null, which happens
     * after productDetails is replaced but before b_sku_fetched is sent.
     */
    private void handleProductDetailsResult(com.android.billingclient.api.d_2 billingResult, List<com.android.billingclient.api.f_2> list) {
        Log.d("IAP1", "queryProductDetailsAsync Results Received with Count: " + list.size());
        if (list.size() > 0) {
            productDetails = list.get(0);

            com.android.billingclient.api.f_2.b_2 offerDetails = productDetails.a();
            Objects.requireNonNull(offerDetails);
            Log.d("IAP1", "Sku: " + offerDetails.a());

            Intent intent = new Intent("b_sku_fetched");
            intent.setPackage(activity.getPackageName());
            activity.getApplicationContext().sendBroadcast(intent);
        }
    }

    private void startFetch(boolean is_deal_offer) {
        Log.d("IAP1", "startfetchIAP()");
        // true selects the deal product id and false the regular one.
        final String sku = (is_deal_offer) ? AppStrings.dealProductId : AppStrings.iapProductId;

        com.android.billingclient.api.g_2 queryProductDetailsParams = com.android.billingclient.api.g_2.a().b(
            ProductParams.of(
                com.android.billingclient.api.g_2.b_2.a().b(sku).c("inapp").a()
            )
        ).a();
        billingClient.f(queryProductDetailsParams, (billingResult, productDetailsList) -> handleProductDetailsResult(billingResult, productDetailsList));
    }
}
