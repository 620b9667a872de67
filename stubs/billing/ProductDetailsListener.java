package billing;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;

import java.util.List;

/** Stand-in for Play Billing's ProductDetailsResponseListener: the answer to a product details query. */
public interface ProductDetailsListener {

    void onProductDetailsResponse(d_2 result, List<f_2> productDetails);
}
