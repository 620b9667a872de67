/*
 * Runs a two-step rating prompt: the user first answers whether they enjoy the app, then either
 * sees a thank-you text or is offered a store rating. onCreate binds the seven views, applies one
 * asset font and the texts, and wires each button to a private handler. Each handler logs an
 * analytics event, may record a flag in the shared preferences, and then calls showResult to
 * switch the visible views or finishDelayed to close the screen. The view fields are assigned only
 * in onCreate, so showResult must not run before it.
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

public class RateActivity extends Activity {

	TextView questionText;
	TextView thanksText;
	TextView rateText;
	Button yesButton;
	Button noButton;
	Button rateNowButton;
	Button laterButton;



	private void onYesClick(View v)
	{
		ActivityHelper.logEvent(this, "rate_enjoy_app_yes_btn_click");
		showResult(2);
	}

	private void onNoClick(View v)
	{
		// Writes to the same "HomeActivity" file that App.getAppPreferences exposes and that
		// ShareActivity and ShopActivity open directly; apply saves it in the background.
		SharedPreferences prefs = App.getAppPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PrefKeys.enjoyAppNoKey, true);
		editor.apply();
		ActivityHelper.logEvent(this, "rate_enjoy_app_no_btn_click");
		showResult(1);
	}

	private void onRateNowClick(View v)
	{
		SharedPreferences prefs = App.getAppPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// The flag is applied before the store is opened, so it is kept even if launching the
		// store throws.
		editor.putBoolean("ratingdone", true);
		editor.apply();
		ActivityHelper.logEvent(this, "rate_playstore_now_btn_click");
		final String appPackageName = AppStrings.packageName;
		// The market: scheme is tried first; only if no installed activity handles it does the
		// ActivityNotFoundException branch open the https store page, and an exception from that
		// fallback is not caught here.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}

		// Waits 2000 ms before closing, so the store activity can open first.
		finishDelayed(2000);
	}

	private void onLaterClick(View v)
	{
		ActivityHelper.logEvent(this, "rate_playstore_later_btn_click");
		// A delay of 0 still posts to the message queue, so finish runs after this click handler
		// has returned.
		finishDelayed(0);
	}






	void finishDelayed(int delay)
	{
		// new Handler() binds to the calling thread's Looper, which is the main thread because
		// every caller here is a UI callback.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				// Keeps the screen below in place while this activity fades out.
				overridePendingTransition(AttrIds.animStay,android.R.anim.fade_out);
			}
		}, delay);
	}


	// 1: user does not enjoy the app, 2: ask for a store rating
	public void showResult(int type)
	{
		// Both result types start by hiding the question and its two buttons, so any other type
		// value leaves only these views hidden and shows nothing new.
		questionText.setVisibility(View.GONE);
		yesButton.setVisibility(View.GONE);
		noButton.setVisibility(View.GONE);
		// One animation object fades from fully transparent (0) to opaque (1) over 500 ms and is
		// shared by all the views started in a branch.
		final Animation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(500);
		if (type == 1)
		{
			thanksText.startAnimation(in);
			thanksText.setVisibility(View.VISIBLE);
			// The thank-you text stays up for 3000 ms before the screen closes by itself.
			finishDelayed(3000);
		}
		else if (type == 2)
		{
			rateText.startAnimation(in);
			rateNowButton.startAnimation(in);
			laterButton.startAnimation(in);
			rateText.setVisibility(View.VISIBLE);
			rateNowButton.setVisibility(View.VISIBLE);
			laterButton.setVisibility(View.VISIBLE);
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityRate);
		ActivityHelper.setupActivity(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "HelveticaNeueLTStd-Lt.otf");
		questionText = findViewById(IdRes.rateQuestionText);
		thanksText = findViewById(IdRes.rateThanksText);
		rateText = findViewById(IdRes.rateRequestText);
		yesButton  = findViewById(IdRes.rateYesButton);
		noButton = findViewById(IdRes.rateNoButton);
		rateNowButton = findViewById(IdRes.rateNowButton);
		laterButton = findViewById(IdRes.rateLaterButton);


		questionText.setTypeface(font);
		thanksText.setTypeface(font);
		rateText.setTypeface(font);
		yesButton.setTypeface(font);
		noButton.setTypeface(font);
		rateNowButton.setTypeface(font);
		laterButton.setTypeface(font);

		questionText.setText(AppStrings.enjoyingAppPrompt);
		// This message is parsed as HTML, unlike the other texts, which are set as plain strings.
		thanksText.setText(Html.fromHtml(AppStrings.negativeReviewMessage));
		rateText.setText(AppStrings.ratingPrompt);
		yesButton.setText(AppStrings.yesLabel);
		noButton.setText(AppStrings.noLabel);
		rateNowButton.setText(AppStrings.sureLabel);
		laterButton.setText(AppStrings.maybeLaterLabel);

		// Each lambda only forwards to a private handler.
		yesButton.setOnClickListener(v -> RateActivity.this.onYesClick(v));

		noButton.setOnClickListener(v -> RateActivity.this.onNoClick(v));

		rateNowButton.setOnClickListener(v -> RateActivity.this.onRateNowClick(v));

		laterButton.setOnClickListener(v -> RateActivity.this.onLaterClick(v));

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
