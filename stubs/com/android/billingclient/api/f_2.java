package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ProductDetails of a one-time product: a() gives the offer, whose
 * a() is the formatted price, e.g. "$4.99".
 */
public final class f_2 {

    final String productId;
    private final b_2 offer;

    f_2(String productId, String formattedPrice) {
        this.productId = productId;
        this.offer = new b_2(formattedPrice);
    }

    public b_2 a() {
        return offer;
    }

    /** Stand-in for ProductDetails.OneTimePurchaseOfferDetails. */
    public static final class b_2 {

        private final String formattedPrice;

        b_2(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String a() {
            return formattedPrice;
        }
    }
}
