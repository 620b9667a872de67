/*
 * Shows the more screen: a transparent WebView with JavaScript enabled, plus the shared header
 * buttons. It loads a remote page when online and a bundled HTML file for the current language
 * when offline. getHomeUrl picks between two remote URLs using a stored bundle-id list.
 * onHiddenChanged repeats the online check and reloads each time the fragment is shown again.
 * Links followed inside the page are handed to an external viewer instead of being loaded in the
 * WebView.
 */
package com.elneria.lawofattraction;

import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.AppStrings;
import app.iap.PrefKeys;
import helper.ActivityHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MoreFragment extends Fragment {

	/**
	 * Set in onCreateView. onHiddenChanged reloads it, so it must not be used before the view
	 * exists.
	 */
	private WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		View inflatedView = inflater.inflate(LayoutRes.layoutMore, container, false);
		
        
        TextView textView = inflatedView.findViewById(IdRes.idMoreTitle);
        textView.setTypeface(((HomeActivity) this.getActivity()).typefaceThin);
        textView.setText(AppStrings.moreTitle);
        
        webView = inflatedView.findViewById(IdRes.idMoreWebView);
        
        webView.setBackgroundColor(0x00000000);     
        webView.getSettings().setJavaScriptEnabled(true);
        
        if (ActivityHelper.isOnline(getContext())) {
        	webView.loadUrl(getHomeUrl());
        } else {
        	webView.loadUrl("file:///android_asset/default_" + AppStrings.languageCode + ".html");
        }

		webView.setWebViewClient(new WebViewClient() {

			// Returning true stops the WebView from navigating by itself. If the external viewer
			// cannot be started, the error is printed and the page stays as it is.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent tocIntent;
				try {
					tocIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(tocIntent);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}
		});

        // Click listeners
        setupActionButtons(inflatedView);

        return inflatedView;
	}

	/**
	 * Example: the default "*" or a list isBundleIdAvailable accepts gives reviewUrl; any other
	 * list gives lawOfAttractionUrl.
	 */
	private String getHomeUrl() {
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		String wildcard = "*";
		String bundleIds = preferences.getString(PrefKeys.moreShowReviewUrlInKey, wildcard);
		Log.d("IAP1", "Bundle IDs: " + bundleIds);
		if (!bundleIds.equals(wildcard)) {
			if (!ActivityHelper.isBundleIdAvailable(bundleIds)) {
				return AppStrings.lawOfAttractionUrl;
			}
		}
		return AppStrings.reviewUrl;
	}

	@Override
	public void onHiddenChanged(boolean flag) {
		super.onHiddenChanged(flag);
		// A false flag means the fragment has just become visible, so the page is reloaded against
		// the current connectivity and preferences.
		if (!flag) {
			if (ActivityHelper.isOnline(getContext())) {
				webView.loadUrl(getHomeUrl());
			} else {
				webView.loadUrl("file:///android_asset/default_" + AppStrings.languageCode + ".html");
			}
		}
	}

	public void setupActionButtons(View v) {
		HomeActivity activity = (HomeActivity) getActivity();
		SharedPreferences preferences = this.getActivity().getPreferences(Context.MODE_PRIVATE);
		boolean isProEnabled = preferences.getBoolean(PrefKeys.purchasedProKey, false);

		ImageButton lockBtn = v.findViewById(IdRes.idLockButton);
		// Non-pro users keep the lock button's layout defaults, and a tap on it opens the unlock
		// screen.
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

	private void onRateOrUnlockClick(boolean isProEnabled, HomeActivity activity, View v) {
		if (isProEnabled) {
			ActivityHelper.logEvent(this.getActivity(), "more_rate_btn_click");
            activity.openReviewPopup();
		} else {
			ActivityHelper.logEvent(this.getActivity(), "more_unlock_btn_click");
			activity.openUnlockScreen();
		}
	}

	private void onShareClick(HomeActivity activity, View v) {
		ActivityHelper.logEvent(this.getActivity(), "more_share_btn_click");
        activity.openSharePopup();
	}
}
