package com.elneria.lawofattraction;

import app.iap.BoolIds;
import app.iap.StringIds;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class SettingsDialogFragment extends DialogFragment {

    SettingsFragment settingsFragment;
    /**
     * Set by show and cleared by the next onStart, so only the first onStart after showing uses
     * settingsShowAnimation; later ones use settingsStillAnimation.
     */
    public boolean startShowing;
    @Override
    public void onStart() {
        super.onStart();
        if (startShowing) {
            startShowing = false;

            if (getDialog() == null) return;

            Log.d("Settings", "Settings: onStart StartShowing = "+ startShowing);
            getDialog().getWindow().setWindowAnimations(StringIds.settingsShowAnimation);
        }
        else {
            getDialog().getWindow().setWindowAnimations(StringIds.settingsStillAnimation);

        }
    }

    @Override public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        startShowing = true;
        Log.d("Settings", "Settings: onShow IsShowing = "+ startShowing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme without a title bar
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create a new FrameLayout
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // This id must match the container id passed to add below.
        frameLayout.setId(120);

        // Add the settings fragment into this FrameLayout
        if (getChildFragmentManager().findFragmentByTag("Settings") == null) {
            settingsFragment = new SettingsFragment();
            getChildFragmentManager().beginTransaction().add(120, settingsFragment, "Settings").commit();
        }

        // Color the status bar
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // Without a window, the status bar is left uncolored but the layout is still returned.
            if (window == null) return frameLayout;

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(BoolIds.statusBarColor));
        }

        return frameLayout;
    }

}
