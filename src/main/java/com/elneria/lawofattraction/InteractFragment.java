/*
 * Builds the interact screen: rows for sharing, support, legal pages, up to nine promo links
 * driven by preferences, and a more-apps button. Each row logs an analytics event before it opens
 * a link or hands off to HomeActivity or ActivityHelper. onCreateView inflates the layout, binds
 * rows into fields and labels them. It then hides rows that preferences or installed packages rule
 * out, reading the fields the bind methods filled, so binding must come first. The promo arrays
 * filled there are read later by onProductClick when a promo row is tapped.
 */
package com.elneria.lawofattraction;

import app.iap.DrawableIds;
import app.iap.IdRes;
import app.iap.LayoutRes;
import app.iap.AppStrings;
import app.iap.PrefKeys;
import helper.ActivityHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class InteractFragment extends Fragment {

	private RelativeLayout twitterFollowLayout;
	private RelativeLayout instructionsLayout;
	private RelativeLayout emailShareLayout;
	private RelativeLayout facebookShareLayout;
	private RelativeLayout facebookLikeLayout;
	private RelativeLayout whatsappShareLayout;
	private RelativeLayout twitterShareLayout;
	private RelativeLayout faqLayout;
	/**
	 * Indexed 1 to 9 by promo slot, with slot 0 unused. Filled in onCreateView and read by
	 * onProductClick.
	 */
	private RelativeLayout[] dynamicLayouts;
	private String[] dynamicUrls;
	/**
	 * A slot holds a view only when its badge was made visible at creation; every other slot stays
	 * null.
	 */
	private ImageView[] dynamicBadges;

	private void bindTwitterFollow(View inflatedView) {
		twitterFollowLayout = inflatedView.findViewById(IdRes.idTwitterFollowLayout);
		twitterFollowLayout.setOnClickListener(this::openTwitterFollow);
	}

	private void bindInstructions(View inflatedView) {
		instructionsLayout = inflatedView.findViewById(IdRes.idInstructionsLayout);
		instructionsLayout.setOnClickListener(this::openInstructions);
	}

	private void bindPrivacyPolicy(View inflatedView) {
		RelativeLayout privacyLayout = inflatedView.findViewById(IdRes.idPrivacyLayout);
		privacyLayout.setOnClickListener(this::openPrivacyPolicy);
	}

	/**
	 * Stores the rows in fields because onCreateView later hides the share and like rows based on
	 * installed packages and preferences.
	 */
	private void bindShareLayouts(View inflatedView) {

		faqLayout = inflatedView.findViewById(IdRes.idFaqLayout);
		facebookShareLayout = inflatedView.findViewById(IdRes.idFacebookShareLayout);
		facebookLikeLayout = inflatedView.findViewById(IdRes.idFacebookLikeLayout);
		whatsappShareLayout = inflatedView.findViewById(IdRes.idWhatsappShareLayout);
		twitterShareLayout = inflatedView.findViewById(IdRes.idTwitterShareLayout);
		emailShareLayout = inflatedView.findViewById(IdRes.idEmailShareLayout);

		faqLayout.setOnClickListener(this::openFaq);
		emailShareLayout.setOnClickListener(this::shareByEmail);
		facebookShareLayout.setOnClickListener(this::shareOnFacebook);
		facebookLikeLayout.setOnClickListener(this::likeOnFacebook);
		whatsappShareLayout.setOnClickListener(this::shareOnWhatsapp);
		twitterShareLayout.setOnClickListener(this::shareOnTwitter);
	}


	private void bindTerms(View inflatedView) {
		RelativeLayout termsLayout = inflatedView.findViewById(IdRes.idTermsLayout);
		termsLayout.setOnClickListener(this::openTerms);
	}

	/**
	 * Unlike the other link openers, any failure here, including no app that can handle the link,
	 * shows a short error toast.
	 */
	private void openTwitterFollow(View v) {
		try {
			ActivityHelper.logEvent(this.getActivity(), "interact_twitter_follow_click");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/example_apps"));
			getActivity().startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getActivity(), AppStrings.genericErrorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	private void openInstructions(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_instructions_click");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(AppStrings.instructionsRedirectUrl));

		// If no activity can open the URL, the exception is only printed and the user sees
		// nothing.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openPrivacyPolicy(View v) {
		ActivityHelper.logEvent(this.getActivity(), "privacy_policy_click");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(AppStrings.privacyUrl));

		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * FAQ, email share and the page-like action are handled in HomeActivity; these handlers only
	 * log the event and delegate.
	 */
	private void openFaq(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_faq_click");
		((HomeActivity) getActivity()).openWebLink();
	}

	private void shareByEmail(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_email_share_click");
		((HomeActivity) getActivity()).shareByEmail();
	}

	private void shareOnFacebook(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_facebook_share_click");
		ActivityHelper.shareOnFacebook(getContext());
	}

	private void likeOnFacebook(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_facebook_like_click");
		((HomeActivity) getActivity()).openFacebookPage();
	}

	private void shareOnWhatsapp(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_whatsapp_share_click");
		ActivityHelper.shareOnWhatsApp(getActivity());
	}

	private void shareOnTwitter(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_twitter_share_click");
		ActivityHelper.shareOnTwitter(getContext());
	}

	private void openTerms(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_terms_click");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(AppStrings.termsUrl));

		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isProEnabled is the value captured when the listener was attached in setupActionButtons.
	 */
	private void onRateOrUnlockClick(boolean isProEnabled, HomeActivity activity, View v) {
		if (isProEnabled) {
			ActivityHelper.logEvent(this.getActivity(), "interact_rate_btn_click");
			activity.openReviewPopup();
		} else {
			ActivityHelper.logEvent(this.getActivity(), "interact_unlock_btn_click");
			activity.openUnlockScreen();
		}
	}

	private void onShareClick(HomeActivity activity, View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_share_btn_click");
		activity.openSharePopup();
	}

	private void openMoreApps(View v) {
		ActivityHelper.logEvent(this.getActivity(), "interact_more_btn_click");
		Intent intent;
		// Tries the store search link first and, if nothing handles it, falls back to the store's
		// web developer page. The fallback start sits outside the try, so any failure it raises is
		// not caught by this method.
		try {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppStrings.marketSearchUrl));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
			startActivity(intent);
		}
	}

	private void onProductClick(View v) {
		try {
			// The tag is the slot index 1 to 9 set in onCreateView on the same rows that get this
			// listener. Any exception in the steps below is printed, and the tap then does nothing
			// further.
			int num = Integer.parseInt(v.getTag().toString());
			SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Clearing the flag keeps the badge hidden on later visits until a newer badge version
			// sets it again.
			editor.putInt("showBadge" + num, 0);
			editor.apply();

			ActivityHelper.logEvent(this.getActivity(), "interact_click_product_" + num);
			// Only slots whose badge was made visible have a view in the array.
			if (dynamicBadges != null && dynamicBadges[num] != null) dynamicBadges[num].setVisibility(View.GONE);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(dynamicUrls[num]));
			getActivity().startActivity(intent);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflate the layout for this fragment.
	    View inflatedView = inflater.inflate(LayoutRes.layoutInteract, container, false);
	    HomeActivity homeActivity = (HomeActivity) getActivity();

		TextView interactTitle = inflatedView.findViewById(IdRes.idInteractTitle);
		interactTitle.setTypeface(((HomeActivity) getActivity()).typefaceThin);
		interactTitle.setText(AppStrings.interactTitle);

		Button moreButton = inflatedView.findViewById(IdRes.idMoreAppsButton);
		moreButton.setText(AppStrings.moreHypnosisAppsLabel);
		moreButton.setTypeface(homeActivity.typefaceLight);
		moreButton.setOnClickListener(this::openMoreApps);

		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);

		// The default "*" hides the button. It shows only for a non-wildcard list that
		// isBundleIdAvailable rejects.
		String bundleIds = preferences.getString(PrefKeys.moreShowReviewUrlInKey, "*");
		Log.d("IAP1", "Bundle IDs: " + bundleIds);
		if (bundleIds.equals("*") || ActivityHelper.isBundleIdAvailable(bundleIds)) {
			moreButton.setVisibility(View.GONE);
		}

		// Binding must come before the visibility checks below, which use the stored layout
		// fields.
		bindShareLayouts(inflatedView);
		bindTwitterFollow(inflatedView);
		bindInstructions(inflatedView);
		bindTerms(inflatedView);
		bindPrivacyPolicy(inflatedView);
		
		TextView justForYouHeader = inflatedView.findViewById(IdRes.idJustForYouHeader);
		justForYouHeader.setTypeface(homeActivity.typefaceMedium);
		justForYouHeader.setText(AppStrings.justForYouLabel);
		
		TextView hearFromYouHeader = inflatedView.findViewById(IdRes.idHearFromYouHeader);
		hearFromYouHeader.setTypeface(homeActivity.typefaceMedium);
		hearFromYouHeader.setText(AppStrings.hearFromYouLabel);
		
		TextView shareWithFriendsHeader = inflatedView.findViewById(IdRes.idShareWithFriendsHeader);
		shareWithFriendsHeader.setTypeface(homeActivity.typefaceMedium);
		shareWithFriendsHeader.setText(AppStrings.shareWithFriendsLabel);
		
		TextView instructionsForUseHeader = inflatedView.findViewById(IdRes.idInstructionsForUseHeader);
		instructionsForUseHeader.setTypeface(homeActivity.typefaceMedium);
		instructionsForUseHeader.setText(AppStrings.instructionsForUseLabel);
		
		TextView emailShareText = inflatedView.findViewById(IdRes.idEmailShareText);
		emailShareText.setTypeface(homeActivity.typefaceMedium);
		emailShareText.setText(AppStrings.shareViaEmailLabel);
		
		TextView facebookShareText = inflatedView.findViewById(IdRes.idFacebookShareText);
		facebookShareText.setTypeface(homeActivity.typefaceMedium);
		facebookShareText.setText(AppStrings.shareOnFacebookLabel);
		
		TextView whatsappShareText = inflatedView.findViewById(IdRes.idWhatsappShareText);
		whatsappShareText.setTypeface(homeActivity.typefaceMedium);
		whatsappShareText.setText(AppStrings.shareOnWhatsAppLabel);
		
		TextView twitterShareText = inflatedView.findViewById(IdRes.idTwitterShareText);
		twitterShareText.setTypeface(homeActivity.typefaceMedium);
		twitterShareText.setText(AppStrings.shareOnTwitterLabel);

		TextView facebookLikeText = inflatedView.findViewById(IdRes.idFacebookLikeText);
		facebookLikeText.setTypeface(homeActivity.typefaceMedium);
		facebookLikeText.setText(AppStrings.likeUsOnFacebookLabel);

		TextView twitterFollowText = inflatedView.findViewById(IdRes.idTwitterFollowText);
		twitterFollowText.setTypeface(homeActivity.typefaceMedium);
		twitterFollowText.setText(AppStrings.followUsOnTwitterLabel);

		TextView faqText = inflatedView.findViewById(IdRes.idFaqText);
		faqText.setTypeface(homeActivity.typefaceMedium);
		faqText.setText(AppStrings.supportFaqsLabel);

		TextView termsTextView = inflatedView.findViewById(IdRes.idTermsText);
		termsTextView.setText(AppStrings.termsLabel);

		TextView privacyPolicyTextView = inflatedView.findViewById(IdRes.idPrivacyText);
		privacyPolicyTextView.setText(AppStrings.privacyPolicyLabel);

		setupActionButtons(inflatedView);

		// One editor is shared by all promo slots and is applied by each slot that updates its
		// badge state.
		SharedPreferences.Editor editor = preferences.edit();
		
		// Defaults to true, so the instructions row shows unless the preference turns it off.
		Boolean showInstructionLink = preferences.getBoolean(PrefKeys.showInstructionLinkKey, true);
		if (!showInstructionLink) {
			instructionsLayout.setVisibility(View.GONE);
		}
		
		// Size 10 so that slots can be indexed directly by their 1-based number.
		dynamicLayouts = new RelativeLayout[10];
		dynamicUrls = new String[10];
		dynamicBadges = new ImageView[10];
		for (int i=1; i<=9; i++) {
			// Views are looked up by names built from the slot number, so the layout must define
			// matching ids for slots 1 to 9.
			dynamicLayouts[i] = inflatedView.findViewById(getResources().getIdentifier("interact_screen_dynamic" + i + "_RelativeLayout", "id", AppStrings.packageName));
			String appIds = preferences.getString("interactlink" + i + "_appids", "");
			// A slot appears only for the wildcard or a list isBundleIdAvailable accepts.
			// Otherwise it keeps its layout visibility and gets no text, URL or listener.
			if (appIds.equals("*") || ActivityHelper.isBundleIdAvailable(appIds)) {
				TextView dynamicTextView = inflatedView.findViewById(getResources().getIdentifier("interact_screen_dynamic" + i + "TextView", "id", AppStrings.packageName));
				dynamicTextView.setTypeface(homeActivity.typefaceMedium);
				dynamicTextView.setText(preferences.getString("interactlink" + i + "_text", ""));
				dynamicUrls[i] = preferences.getString("interactlink" + i + "_url", "");
				dynamicLayouts[i].setVisibility(View.VISIBLE);
				// The tag carries the slot index to onProductClick.
				dynamicLayouts[i].setTag(i);
				int oldVersion = preferences.getInt("local" + i + "_badgeversion", 0);
				int newVersion = preferences.getInt("interactlink" + i + "_badgeversion", 0);
				Boolean showBadge = false;
				// The local version moves up by one per screen creation, not straight to the
				// remote value. Example: with local 0 and remote 3, the badge flag is rewritten
				// from the showbadge preference now and on the next two creations. After that,
				// local equals remote and the flag is left alone.
				if (newVersion > 0 && oldVersion < newVersion) {
					editor.putInt("local" + i + "_badgeversion", oldVersion + 1);
					showBadge = preferences.getBoolean("interactlink" + i + "_showbadge", false);
					if (showBadge) {
						editor.putInt("showBadge" + i, 1);
					} else {
						editor.putInt("showBadge" + i, 0);
					}
					// apply updates the in-memory preferences at once, so the read just below
					// already sees the new badge flag.
					editor.apply();
				}
				int visibility = preferences.getInt("showBadge" + i, 0);
				if (visibility == 1) {
					// The badge view is stored so that a tap on the row can hide it.
					dynamicBadges[i] = dynamicLayouts[i].findViewById(getResources().getIdentifier("interact_screen_dynamic" + i + "Badge", "id", AppStrings.packageName));
					dynamicBadges[i].setVisibility(View.VISIBLE);
				}
				dynamicLayouts[i].setOnClickListener(this::onProductClick);
			}
		}

		// Each social group is hidden unless the host is attached, the named package is installed
		// and the enable preference for that group, false by default, is set.
		if (getActivity() == null || !ActivityHelper.isPackageInstalled(getActivity(), "com.facebook.katana") || !preferences.getBoolean(PrefKeys.enableFbKey, false)) {
			facebookShareLayout.setVisibility(View.GONE);
			facebookLikeLayout.setVisibility(View.GONE);
		}

		if (getActivity() == null || !ActivityHelper.isPackageInstalled(getActivity(), "com.twitter.android") || !preferences.getBoolean(PrefKeys.enableTwitterKey, false)) {
			twitterShareLayout.setVisibility(View.GONE);
			twitterFollowLayout.setVisibility(View.GONE);
		}

		if (getActivity() == null || !ActivityHelper.isPackageInstalled(getActivity(), "com.whatsapp") || !preferences.getBoolean(PrefKeys.enableWhatsAppKey, false)) {
			whatsappShareLayout.setVisibility(View.GONE);
		}
		
		return inflatedView;
	}

	/**
	 * Pro users see a rate star when a positive threshold is at or below the session count, and
	 * the button is hidden otherwise. Non-pro users keep the layout's lock button, whose tap opens
	 * the unlock screen.
	 */
	public void setupActionButtons(View v) {
		HomeActivity activity = (HomeActivity) getActivity();
		SharedPreferences preferences = this.getActivity().getPreferences(Context.MODE_PRIVATE);
		boolean isProEnabled = preferences.getBoolean(PrefKeys.purchasedProKey, false);

		ImageButton lockBtn = v.findViewById(IdRes.idLockButton);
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
