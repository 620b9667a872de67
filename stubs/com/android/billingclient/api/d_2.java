package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingResult: b() is the response code (0 OK, 1 user canceled,
 * 7 item already owned, 8 item not owned).
 */
public final class d_2 {

    private final int responseCode;

    public d_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult(" + responseCode + ")";
    }
}
