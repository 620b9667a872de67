package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's BillingFlowParams: the products (c_2.b_2, each holding the f_2
 * details to buy) of one purchase flow. c_2.a() and c_2.b_2.a() start the builders; each
 * builder's a() builds.
 */
public final class c_2 {

    final List<b_2> products;

    private c_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public c_2 a() {
            return new c_2(products);
        }
    }

    /** Stand-in for BillingFlowParams.ProductDetailsParams: b(productDetails). */
    public static final class b_2 {

        final f_2 details;

        private b_2(f_2 details) {
            this.details = details;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private f_2 details;

            public Builder b(f_2 details) {
                this.details = details;
                return this;
            }

            public b_2 a() {
                return new b_2(details);
            }
        }
    }
}
