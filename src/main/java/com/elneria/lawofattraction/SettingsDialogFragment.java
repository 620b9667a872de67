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

import androidx.fragment.app.c_2;
import androidx.fragment.app.i_2;

public class SettingsDialogFragment extends c_2 {

    SettingsFragment settingsFragment;
    /**
     * Set by E1 and cleared by the next C0, so only the first C0 after showing uses stringLowA;
     * later ones use stringLowB.
     */
    public boolean startShowing;
    @Override
    public void C0() {
        super.C0();
        if (startShowing) {
            startShowing = false;

            if (y1() == null) return;

            Log.d("Settings", "Settings: onStart StartShowing = "+ startShowing);
            y1().getWindow().setWindowAnimations(StringIds.stringLowA);
        }
        else {
            y1().getWindow().setWindowAnimations(StringIds.stringLowB);

        }
    }

    @Override public void E1(i_2 manager, String tag) {
        super.E1(manager, tag);
        startShowing = true;
        Log.d("Settings", "Settings: onShow IsShowing = "+ startShowing);
    }

    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
        // Full-screen theme without a title bar
        C1(0, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create a new FrameLayout
        FrameLayout frameLayout = new FrameLayout(o());
        // This id must match the container id passed at 149.
        frameLayout.setId(120);

        // Add the settings fragment into this FrameLayout
        if (t().c("Settings") == null) {
            settingsFragment = new SettingsFragment();
            t().a().c(120, settingsFragment, "Settings").g();
        }

        // Color the status bar
        if (y1() != null) {
            Window window = y1().getWindow();
            // Without a window, the status bar is left uncolored but the layout is still returned.
            if (window == null) return frameLayout;

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.H().getColor(BoolIds.thirdId));
        }

        return frameLayout;
    }

}
