/*
 * Shows a share screen whose buttons open three social apps, email, and a page link; each click
 * logs an analytics event before handing off to ActivityHelper or to the intent code below.
 * onCreate binds the views, sets texts and a font, and hides each social button unless its app
 * package is installed and its enable flag in the "HomeActivity" preferences is true. The close
 * button finishes with a slide-down transition.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class ShareActivity extends Activity {

	private void onCloseClick(View v)
	{
		ActivityHelper.logEvent(this, "share_cross_btn_click");
		this.finish();
		overridePendingTransition(AttrIds.animStay,AttrIds.animSlideDown);
	}

	private void onFacebookShareClick(View v)
	{
		ActivityHelper.logEvent(this, "share_facebook_share_click");
		ActivityHelper.shareOnFacebook(this);
	}

	private void onFacebookLikeClick(View v)
	{
		ActivityHelper.logEvent(this, "share_facebook_like_click");
		openFacebookPage();
	}

	private void onTwitterShareClick(View v)
	{
		ActivityHelper.logEvent(this, "share_twitter_share_click");
		ActivityHelper.shareOnTwitter(this);
	}

	private void onWhatsappClick(View v)
	{
		ActivityHelper.logEvent(this, "share_whatsapp_click");
		ActivityHelper.shareOnWhatsApp(this);
	}

	private void onEmailShareClick(View v)
	{
		ActivityHelper.logEvent(this, "share_email_share_click");
		shareByEmail();
	}

	/**
	 * Opened in onCreate from the same "HomeActivity" file that App.getAppPreferences returns; it
	 * is read only for the three enable flags.
	 */
	SharedPreferences prefs;

	/**
	 * First builds an intent with the fb: app scheme. queryIntentActivities with
	 * MATCH_DEFAULT_ONLY returns an empty list when no installed activity handles it, and the data
	 * is then switched to the https page. Any exception from startActivity shows a short generic
	 * error toast instead of ending the activity.
	 */
	public void openFacebookPage()
	{
		AppStrings.logWarning("facebook like button click");
  	  	 Intent intent = new Intent(Intent.ACTION_VIEW);
  	     intent.setData(Uri.parse("fb://page/YOUR_FACEBOOK_PAGE_ID"));
  	     // Fall back to the web page when no app can open the fb:// link
  	     if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
  	         intent.setData(Uri.parse("https://www.facebook.com/exampleapps"));
  	     }
  	     try
		 {
  	 		startActivity(intent);
		 } catch (Exception e)
		 {
  	 		Toast.makeText(ShareActivity.this, AppStrings.genericErrorMessage, Toast.LENGTH_SHORT).show();
		 }
	}

	public void shareByEmail()
	{
    	AppStrings.logWarning("sharing email");
	    Intent email = new Intent(Intent.ACTION_SEND);
	    // The message/rfc822 type limits the chooser to apps that handle email-style messages.
	    email.setType("message/rfc822");
	    email.putExtra(Intent.EXTRA_SUBJECT, AppStrings.shareAppText);
	    // The HTML body is converted to styled text, so the receiving app gets the formatting
	    // rather than raw tags.
	    email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(AppStrings.shareHtmlText));
	    try {
	        // The chooser lets the user pick an app each time. If nothing can handle it, the
	        // ActivityNotFoundException shows the generic error toast.
	        startActivity(Intent.createChooser(email, AppStrings.shareViaEmailOption));
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(ShareActivity.this, AppStrings.genericErrorMessage, Toast.LENGTH_SHORT).show();
	    }
	}

	
	/**
	 * Results from launched share activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityShare);
		
		prefs = getSharedPreferences("HomeActivity", MODE_PRIVATE); 	
		ActivityHelper.setupActivity(this);
		ImageButton closeButton = findViewById(IdRes.shareCloseButton);

		closeButton.setOnClickListener(v -> ShareActivity.this.onCloseClick(v));
		
		Button facebookShareButton = findViewById(IdRes.facebookShareButton);
		facebookShareButton.setOnClickListener(v -> ShareActivity.this.onFacebookShareClick(v));

		facebookShareButton.setText(AppStrings.shareOnFacebookTitle);
		
		ImageButton facebookLikeButton = findViewById(IdRes.facebookLikeButton);
		facebookLikeButton.setOnClickListener(v -> ShareActivity.this.onFacebookLikeClick(v));

		Button twitterShareButton = findViewById(IdRes.twitterShareButton);
		twitterShareButton.setOnClickListener(v -> ShareActivity.this.onTwitterShareClick(v));

		twitterShareButton.setText(AppStrings.shareOnTwitterTitle);
		
		Button whatsAppShareButton = findViewById(IdRes.whatsAppShareButton);
		whatsAppShareButton.setText(AppStrings.shareOnWhatsAppTitle);
		whatsAppShareButton.setOnClickListener(v -> ShareActivity.this.onWhatsappClick(v));

		Button emailShareButton = findViewById(IdRes.emailShareButton);

		emailShareButton.setOnClickListener(v -> ShareActivity.this.onEmailShareClick(v));
		emailShareButton.setText(AppStrings.shareViaEmailTitle);
		
		// The font is applied to the four text buttons only; the close and like buttons are image
		// buttons.
		Typeface font = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Lt.otf");
		facebookShareButton.setTypeface(font);
		twitterShareButton.setTypeface(font);
		emailShareButton.setTypeface(font);
		whatsAppShareButton.setTypeface(font);
		
		// Either condition hides the buttons. A missing key reads as false, so with the app
		// installed but no flag ever written, both buttons stay hidden. The like button follows
		// the share button's condition.
		if ((!ActivityHelper.isAppInstalled(ShareActivity.this, "com.facebook.katana")) || (!prefs.getBoolean(PrefKeys.enableFbKey, false)))
		{
			facebookShareButton.setVisibility(View.GONE);
			facebookLikeButton.setVisibility(View.GONE);
		}
		
		// Same rule for the second share app: installed and flagged, otherwise hidden.
		if ((!ActivityHelper.isAppInstalled(ShareActivity.this, "com.twitter.android")) || (!prefs.getBoolean(PrefKeys.enableTwitterKey, false)))
		{
			twitterShareButton.setVisibility(View.GONE);
		}
		
		// Same rule again for the third share app.
		if ((!ActivityHelper.isAppInstalled(ShareActivity.this, "com.whatsapp")) || (!prefs.getBoolean(PrefKeys.enableWhatsAppKey, false)))
		{
			whatsAppShareButton.setVisibility(View.GONE);
		}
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
