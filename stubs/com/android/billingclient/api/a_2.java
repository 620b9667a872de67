package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.ProductDetailsListener;
import billing.PurchaseQueryParams;
import billing.PurchaseUpdateListener;
import billing.PurchasesResponseListener;
import billing.SetupListener;

/**
 * Stand-in for Play Billing's BillingClient: a local store, no network. Answers unpaid: the
 * purchase flow ends with response 1 (user canceled) and the owned-purchases query is empty,
 * unless a test has called {@link #setOwnedForTest}. Every answer is posted to the main looper,
 * like the real asynchronous client.
 */
public final class a_2 {

    /** The local catalogue: every queried product id costs this. */
    static final String PRICE = "$4.99";

    /** Products a test marked owned, mapped to whether their purchase has been acknowledged. */
    private static final Map<String, Boolean> owned = new LinkedHashMap<>();

    private final PurchaseUpdateListener purchaseListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private a_2(PurchaseUpdateListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Test-only: marks productId as owned (true) or not (false). While owned, the purchase flow
     * answers OK with a purchased, not yet acknowledged Purchase, acknowledging it answers OK, and
     * the owned-purchases query returns it. The state is static: tests reset it themselves.
     */
    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) {
            owned.putIfAbsent(productId, false);
        } else {
            owned.remove(productId);
        }
    }

    /** newBuilder(context). */
    public static Builder e(Context context) {
        return new Builder();
    }

    /** isReady(): true between a finished setup and b(). */
    public boolean c() {
        return ready;
    }

    /** startConnection(listener): always succeeds. */
    public void h(SetupListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new d_2(0));
        });
    }

    /** queryProductDetailsAsync: one product per queried id, priced from the local catalogue. */
    public void f(g_2 params, ProductDetailsListener listener) {
        List<f_2> details = new ArrayList<>();
        for (g_2.b_2 product : params.products) {
            details.add(new f_2(product.productId, PRICE));
        }
        main.post(() -> listener.onProductDetailsResponse(new d_2(0), details));
    }

    /** launchBillingFlow: the outcome goes to the client's PurchaseUpdateListener. */
    public void d(Activity activity, c_2 params) {
        String productId = params.products.get(0).details.productId;
        if (owned.containsKey(productId)) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchaseOf(productId));
            main.post(() -> purchaseListener.onPurchasesUpdated(new d_2(0), purchases));
        } else {
            main.post(() -> purchaseListener.onPurchasesUpdated(new d_2(1), null));
        }
    }

    /** queryPurchasesAsync: the products marked owned, none otherwise. */
    public void g(PurchaseQueryParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : owned.keySet()) {
            purchases.add(purchaseOf(productId));
        }
        main.post(() -> listener.onQueryPurchasesResponse(new d_2(0), purchases));
    }

    /** acknowledgePurchase: OK for an owned product's token, 8 (item not owned) otherwise. */
    public void a(AcknowledgeParams params, AcknowledgeListener listener) {
        String productId = productOfToken(params.getPurchaseToken());
        if (productId != null) {
            owned.put(productId, true);
        }
        int code = productId != null ? 0 : 8;
        main.post(() -> listener.onAcknowledgePurchaseResponse(new d_2(code)));
    }

    /** endConnection(). */
    public void b() {
        ready = false;
    }

    private static Purchase purchaseOf(String productId) {
        return new Purchase(productId, "token-" + productId, 1, owned.get(productId));
    }

    private static String productOfToken(String token) {
        for (String productId : owned.keySet()) {
            if (("token-" + productId).equals(token)) {
                return productId;
            }
        }
        return null;
    }

    /** Stand-in for BillingClient.Builder: d(listener) sets the purchase listener, b() enables pending purchases, a() builds. */
    public static final class Builder {
        private PurchaseUpdateListener listener;

        public Builder d(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }
}
