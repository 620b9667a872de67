package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's QueryProductDetailsParams: the products (g_2.b_2, id and type) whose
 * details are asked for. g_2.a() and g_2.b_2.a() start the builders; each builder's a() builds.
 */
public final class g_2 {

    final List<b_2> products;

    private g_2(List<b_2> products) {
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

        public g_2 a() {
            return new g_2(products);
        }
    }

    /** Stand-in for QueryProductDetailsParams.Product: b(productId), c(productType). */
    public static final class b_2 {

        final String productId;

        private b_2(String productId) {
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        /** The product type ("inapp") is accepted and not kept: the local store sells only one-time products. */
        public static final class Builder {
            private String productId;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                return this;
            }

            public b_2 a() {
                return new b_2(productId);
            }
        }
    }
}
