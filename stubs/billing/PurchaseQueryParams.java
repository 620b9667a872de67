package billing;

/**
 * Stand-in for Play Billing's QueryPurchasesParams. The local store holds only one-time ("inapp")
 * products, so the product type set here does not narrow its answer and is not kept.
 */
public final class PurchaseQueryParams {

    private PurchaseQueryParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setProductType(String productType) {
            return this;
        }

        public PurchaseQueryParams build() {
            return new PurchaseQueryParams();
        }
    }
}
