/*
 * Shows a web shop in a WebView with back, forward, reload and close controls. onCreate picks the
 * start URL in steps, each later step overriding the earlier ones: the wealth shop page, the
 * opt-in page when ActivityHelper.shouldShowOptIn is true, the general shop URL when the override
 * flag is set, and a bundled per-language asset page when offline. A WebViewClient shows the
 * loading indicator while pages load, swaps each navigation button with its disabled twin based on
 * the history, and intercepts URLs that carry marker parameters to set preference flags or open
 * them outside the app.
 */
package com.elneria.lawofattraction;

import helper.ActivityHelper;

import app.iap.AppStrings;
import app.iap.AttrIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.PrefKeys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class ShopActivity extends Activity {

	private void onCloseClick(View v)
	{
		ActivityHelper.logEvent(this, "shop_close_btn_click");
		this.finish();
		overridePendingTransition(AttrIds.animStay,AttrIds.animSlideDown);
	}

	private void onBackClick(View v)
	{
		// With no history this is a no-op; the enabled button is hidden in that case anyway.
		webView.goBack();
	}

	private void onForwardClick(View v)
	{
		webView.goForward();
	}

	private void onReloadClick(View v)
	{
		webView.reload();
	}

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityShop);
		ActivityHelper.setupActivity(this);

    	// The "HomeActivity" file, where the remote config stores the override flag.
    	SharedPreferences settings = getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    	
		
		webView = findViewById(IdRes.shopWebView);    	
		// JavaScript is enabled for every page this view loads, including the bundled offline
		// page.
		webView.getSettings().setJavaScriptEnabled(true);

		TextView labelTextView = findViewById(IdRes.shopTitleText);
		labelTextView.setText(AppStrings.shopLabel);

		ImageButton closeButton = findViewById(IdRes.shopCloseButton);

		closeButton.setOnClickListener(v -> ShopActivity.this.onCloseClick(v));

		ImageButton backButton = findViewById(IdRes.shopBackButton);
		backButton.setOnClickListener(v -> ShopActivity.this.onBackClick(v));

		ImageButton forwardButton = findViewById(IdRes.shopForwardButton);
		forwardButton.setOnClickListener(v -> ShopActivity.this.onForwardClick(v));

		ImageButton reloadButton = findViewById(IdRes.shopReloadButton);
		reloadButton.setOnClickListener(v -> ShopActivity.this.onReloadClick(v));
		
		String wealthShopUrl = AppStrings.wealthShopUrl;

		// The opt-in page replaces the wealth page but is itself replaced by the override or
		// offline steps below.
		if (ActivityHelper.shouldShowOptIn(getApplicationContext()))
		{
			wealthShopUrl = AppStrings.wealthOptinUrl;
		}

    	boolean overrideShopUrl = settings.getBoolean(PrefKeys.shopUrlOverrideKey, false);
    	
    	String shopUrl = wealthShopUrl;
    	// The override wins over the opt-in choice: with both opt-in and override true, shopUrl
    	// ends up as AppStrings.shopUrl.
    	if (overrideShopUrl)
		{
			shopUrl = AppStrings.shopUrl;
		}

    	// Offline: show the bundled page for the current language
    	if (ActivityHelper.isNetworkAvailable(getApplicationContext()) == false)
    	{
    		shopUrl = "file:///android_asset/default_" + AppStrings.languageCode + ".html";
    	}
    	
        webView.loadUrl(shopUrl);
        webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Runs for every finished page, including redirects and in-page navigations, and
				// hides the indicator that onPageStarted showed.
				findViewById(IdRes.shopLoadingIndicator).setVisibility(View.GONE);
				
				// Each real button and its disabled twin get opposite visibility, so exactly one
				// of each pair shows after every load.
				if (view.canGoBack())
				{
					findViewById(IdRes.shopBackButton).setVisibility(View.VISIBLE);
					findViewById(IdRes.shopBackButtonDisabled).setVisibility(View.GONE);
				}
				else
				{
					findViewById(IdRes.shopBackButton).setVisibility(View.GONE);
					findViewById(IdRes.shopBackButtonDisabled).setVisibility(View.VISIBLE);
				}
				
				if (view.canGoForward())
				{
					findViewById(IdRes.shopForwardButton).setVisibility(View.VISIBLE);
					findViewById(IdRes.shopForwardButtonDisabled).setVisibility(View.GONE);
				}
				else
				{
					findViewById(IdRes.shopForwardButton).setVisibility(View.GONE);
					findViewById(IdRes.shopForwardButtonDisabled).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				findViewById(IdRes.shopLoadingIndicator).setVisibility(View.VISIBLE);
			}
			
			
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in order and use substring matching anywhere in the URL, so only
				// the first marker found acts. The formsubmit and nothanks markers record a flag
				// and still return false, so the WebView loads the page. The ext marker hands the
				// URL to an outside app and returns true, so the WebView stays where it is; if no
				// app can open it, the stack trace is printed and nothing else happens.
				if (url.contains("formsubmit=1"))
				{
					ActivityHelper.setPreferenceFlag(getApplicationContext(), PrefKeys.optInKey);
				}
				else if (url.contains("nothanks=1"))
				{
					ActivityHelper.setPreferenceFlag(getApplicationContext(), PrefKeys.noThanksKey);
				}
				else if (url.contains("ext=1"))
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(browserIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
	        	return false;
	        }  
	        
        });
		

	}

	@Override
	protected void onResume() {
		super.onResume();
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
