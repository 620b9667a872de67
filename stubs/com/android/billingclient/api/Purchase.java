package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's Purchase: b() the state (1 purchased, 2 pending), c() the purchase
 * token, e() whether it has been acknowledged.
 */
public final class Purchase {

    private final String productId;
    private final String token;
    private final int state;
    private final boolean acknowledged;

    Purchase(String productId, String token, int state, boolean acknowledged) {
        this.productId = productId;
        this.token = token;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    public int b() {
        return state;
    }

    public String c() {
        return token;
    }

    public boolean e() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase(" + productId + ", state " + state + ", acknowledged " + acknowledged + ")";
    }
}
