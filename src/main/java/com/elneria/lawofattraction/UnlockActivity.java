/*
 * Shows the purchase screen for lifetime access, using a normal or discount layout chosen by the
 * static discountMode flag at creation. onCreate builds the billing manager, asks it to fetch
 * product details and listens for two broadcasts. One broadcast fills the price button from the
 * fetched details, and the other closes the screen. The price button starts a purchase through the
 * billing manager. The close button finishes with a slide-down transition, asking for confirmation
 * first in discount mode.
 */
package com.elneria.lawofattraction;

import app.iap.AttrIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.IapBillingManager;
import app.iap.AppStrings;
import helper.ActivityHelper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Objects;

public class UnlockActivity extends Activity {
	Button priceButton;
    IapBillingManager billingHelper;
    SharedPreferences preferences;
    Typeface typeface;
	BroadcastReceiver unlockReceiver;
	/**
	 * Static and read in onCreate, so it must be set before the activity starts to get the
	 * discount layout and event names. It keeps its value across instances.
	 */
	public static boolean discountMode = false;

	/**
	 * Animates the pulse image's scale to 1 on both axes over 100 ms. A missing view is skipped,
	 * and animator errors are printed.
	 */
	private void animatePulse() {
		ImageView priceView = findViewById(IdRes.idPulseImage);
		if (priceView != null) {
			try {
				ObjectAnimator scaleAnimationX = ObjectAnimator
						.ofFloat(priceView, "scaleX", 1);
				ObjectAnimator scaleAnimationY = ObjectAnimator
						.ofFloat(priceView, "scaleY", 1);
				scaleAnimationX.setDuration(100);
				scaleAnimationY.setDuration(100);
				AnimatorSet scaleAnimation = new AnimatorSet();
				scaleAnimation.play(scaleAnimationX).with(scaleAnimationY);

				scaleAnimation.start();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void onPurchaseClick(View v) {
		if (discountMode) ActivityHelper.logEvent(this, "unlock_discount_purchase_btn_click");
		else ActivityHelper.logEvent(this, "unlock_purchase_btn_click");
		Log.d("IAP1: ", "Send purchase request ");
		billingHelper.purchase();
	}

	private void onDiscountDismissed(DialogInterface dialog, int which) {
		ActivityHelper.logEvent(this, "unlock_discount_cross_btn_click");
		dialog.dismiss();
		setResult(RESULT_CANCELED);
		closeScreen();
	}

	/**
	 * In discount mode the accept button has no listener, so it only closes the dialog and the
	 * screen stays. The decline button logs the event, cancels and closes.
	 */
	private void onCloseClick(View v) {
		if (discountMode) {
			String discountDecline = AppStrings.declineOfferLabel;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(AppStrings.attractionName);
			builder.setMessage(AppStrings.offerConfirmMessage);
			builder.setNegativeButton(AppStrings.acceptOfferLabel, null);
			builder.setPositiveButton(discountDecline, this::onDiscountDismissed);
			builder.show();
		} else {
			ActivityHelper.logEvent(this, "unlock_cross_btn_click");
			setResult(RESULT_CANCELED);
			closeScreen();
		}
	}

	public void closeScreen(){
		finish();
		// Must follow finish() so that the exit uses the stay and slide-down animations instead of
		// the default ones.
		overridePendingTransition(AttrIds.animStay, AttrIds.animSlideDown);
	}

	/**
	 * Example: a price string of 4.99 replaces every "%@" in the format. An empty string falls
	 * back to the plain title.
	 */
	public void showPrice(String fullPriceStr) {
		if (!fullPriceStr.isEmpty())
			priceButton.setText(AppStrings.lifetimeAccessFormat.replace("%@", fullPriceStr));
		else priceButton.setText(AppStrings.lifetimeAccessTitle);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize analytics
        ActivityHelper.initAnalytics(this);

		// Initialize the billing helper
		billingHelper = new IapBillingManager(this);
        
		preferences = getSharedPreferences("HomeActivity", MODE_PRIVATE);

        // Init Typeface
		AssetManager am = this.getAssets();
		typeface = Typeface.createFromAsset(am, "HelveticaNeueLTStd-Lt.otf");        
        
        // Set layout
		if (discountMode) setContentView(LayoutRes.layoutUnlockDiscount);
		else setContentView(LayoutRes.layoutUnlock);

		priceButton = findViewById(IdRes.idPriceButton);
		priceButton.setText(AppStrings.lifetimeAccessTitle);
		priceButton.setTypeface(typeface);
		priceButton.setOnClickListener(this::onPurchaseClick);
        
        ImageButton closeBtn = findViewById(IdRes.idCloseButton);
        closeBtn.setOnClickListener(this::onCloseClick);

		Log.d("IAP1", "fetchIAP() called from UnlockActivity()");
		// The result arrives later as the b_sku_fetched broadcast handled below, which is why the
		// button first shows the generic title.
		billingHelper.fetchProducts(discountMode);
        
        if (AppStrings.defaultRepeatCount == 0 && !UnlockActivity.discountMode) {
        	ImageView priceView = findViewById(IdRes.idFullPriceImage);
			priceView.setVisibility(View.GONE);
        	priceView = findViewById(IdRes.idDiscountImage);
			priceView.setVisibility(View.VISIBLE);
        }
        
        Handler pulseHandler = new Handler();
		// Runs the pulse once, 1.5 seconds after creation, on the looper of the thread running
		// onCreate.
		pulseHandler.postDelayed(this::animatePulse, 1500);

		// Show the price once product details are fetched, close on a dismiss request
		unlockReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("b_sku_fetched".equals(intent.getAction())) {
                    // If details are not set yet, nothing changes and the button keeps the generic
                    // title.
                    if (IapBillingManager.productDetails != null) {
                        showPrice(Objects.requireNonNull(IapBillingManager.productDetails.a()).a());
                    }
                } else if ("b_dismiss_unlock_activity".equals(intent.getAction())) {
					Log.d("IAP1", "b_dismiss_unlock_activity called");
					closeScreen();
				}
            }
        };

        // The overload that takes an export flag exists only from API 33, so older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(unlockReceiver, new IntentFilter("b_sku_fetched"), Context.RECEIVER_EXPORTED);
			registerReceiver(unlockReceiver, new IntentFilter("b_dismiss_unlock_activity"), Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(unlockReceiver, new IntentFilter("b_sku_fetched"));
			registerReceiver(unlockReceiver, new IntentFilter("b_dismiss_unlock_activity"));
		}
    }
    
    @Override
    protected void onResume() {
		super.onResume();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// One call removes both registrations made in onCreate, since they share this receiver
		// instance.
		if (unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
		}
		if (billingHelper != null && billingHelper.billingClient != null) {
			billingHelper.billingClient.b();
		}
	}
    
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
