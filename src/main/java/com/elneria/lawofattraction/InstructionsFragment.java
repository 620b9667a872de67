/*
 * Builds the instructions screen: a title in the host's thin typeface, a transparent WebView
 * showing a bundled HTML page picked by screen size, and the shared header buttons. The host is
 * cast to HomeActivity, so the fragment only works inside that activity. setupActionButtons reads
 * the purchase flag and session counters from the activity's private preferences. It then sends
 * lock and share taps to HomeActivity popups, logging an analytics event before each one.
 */
package com.elneria.lawofattraction;

import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.AppStrings;
import app.iap.PrefKeys;
import helper.ActivityHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class InstructionsFragment extends Fragment {

	private void onShareClick(HomeActivity activity, View v) {
		ActivityHelper.logEvent(this.getActivity(), "instructions_share_btn_click");
        activity.openSharePopup();
	}

	/**
	 * Pro users go to the review popup and others to the unlock screen. The flag is the value
	 * captured when the listener was set, not one re-read on each tap.
	 */
	private void onRateOrUnlockClick(boolean isProEnabled, HomeActivity activity, View v) {
		if (isProEnabled) {
			ActivityHelper.logEvent(this.getActivity(), "instructions_rate_btn_click");
            activity.openReviewPopup();
		} else {
			ActivityHelper.logEvent(this.getActivity(), "instructions_lock_btn_click");
			activity.openUnlockScreen();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment.
		View inflatedView = inflater.inflate(LayoutRes.layoutInstructions, container, false);
	    
	    TextView textView = inflatedView.findViewById(IdRes.idInstructionsTitle);
	    textView.setTypeface(((HomeActivity) this.getActivity()).typefaceThin);
	    textView.setText(AppStrings.instructionsTitle);
	    
	    try {
	        WebView instructionsWebView = inflatedView.findViewById(IdRes.idInstructionsWebView);
	        // Fully transparent, so the layout's background shows behind the page.
	        instructionsWebView.setBackgroundColor(0x00000000);

	        // Large screens get the tablet version of the instructions page
			if ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
	            // The mask keeps only the size bits, so large and xlarge screens both take this
	            // branch.
	            instructionsWebView.loadUrl("file:///android_asset/hypnoticInstruction-ipad.html");
	        } else {
	            instructionsWebView.loadUrl("file:///android_asset/hypnoticInstruction.html");
	        }
	        instructionsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	    } catch (Exception e) {
	        // A failure while setting up the page is only printed; the title and buttons are still
	        // set up and the view is returned.
	        e.printStackTrace();
	    }

	    setupActionButtons(inflatedView);
	    
	    return inflatedView;
	}

	public void setupActionButtons(View v) {
		HomeActivity activity = (HomeActivity) getActivity();
		SharedPreferences preferences = this.getActivity().getPreferences(Context.MODE_PRIVATE);
		boolean isProEnabled = preferences.getBoolean(PrefKeys.purchasedProKey, false);

		ImageButton lockBtn = v.findViewById(IdRes.idLockButton);
		// When not pro, the button keeps the icon and visibility from the layout. Example: a
		// threshold of 5 with a session count of 7 shows the star, while a threshold of 0 always
		// hides it.
		if (isProEnabled) {
			int minSessionCount = preferences.getInt(PrefKeys.showSharingStarAfterKey, 0);
			int sessionCount = preferences.getInt(PrefKeys.sessionCountKey, 0);
			if (minSessionCount > 0 && minSessionCount <= sessionCount) {
				lockBtn.setImageResource(DrawableIds.drawableRateStar);
				lockBtn.setVisibility(View.VISIBLE);
			} else {
				lockBtn.setVisibility(View.GONE);
			}
		}
		lockBtn.setOnClickListener((view) -> onRateOrUnlockClick(isProEnabled, activity, view));

		ImageButton shareBtn = v.findViewById(IdRes.idShareButton);
		shareBtn.setOnClickListener((view) -> onShareClick(activity, view));
	}
}
