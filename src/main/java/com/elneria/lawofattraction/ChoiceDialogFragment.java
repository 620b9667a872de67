/*
 * Shows an OK/Cancel prompt titled with the given message, either as two dialog buttons or as a
 * two-item list, and reports the choice to a ChoiceListener along with the caller's request code.
 * The four-argument constructor stores the message, request code and layout flag in the arguments
 * bundle, and onCreateDialog reads them back to build the dialog. The listener is held only in a
 * field, so after the framework recreates the fragment through the empty constructor, clicks are
 * silently dropped by the null checks.
 */
package com.elneria.lawofattraction;

import app.iap.AppStrings;
import app.iap.BoolIds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class ChoiceDialogFragment extends DialogFragment {
    /**
     * Not saved in the arguments, so it is null after recreation; every click handler checks it
     * for that reason.
     */
    private ChoiceListener listener;
    private int requestCode;
    private String message;
    private boolean showTwoButtons;    // otherwise show a list of choices

    public interface ChoiceListener {
        /**
         * Every call site in this class passes true for isDialogButton.
         */
        void onPositiveClick(boolean isDialogButton, int requestCode);

        void onNegativeClick(boolean isDialogButton, int requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read back from the arguments, which also come back when the framework recreates the
        // fragment with no listener.
        message = getArguments().getString("message");
        requestCode = getArguments().getInt("requestCode");
        showTwoButtons = getArguments().getBoolean("showTwoButtons");
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView titleView = new TextView(getActivity());
        titleView.setText(message);     // set title as message
        titleView.setTextSize(18f);
        titleView.setTextColor(getResources().getColor(BoolIds.dialogTitleColor));
        titleView.setPadding(20, 10, 20, 10);
        builder.setCustomTitle(titleView);
        // The button layout always calls negative before positive in setup order, but which button
        // fires decides the callback, not that order.
        if (showTwoButtons) {
            builder.setNegativeButton(AppStrings.cancelLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onNegativeClick(true, requestCode);
                    }
                }
            });
            builder.setPositiveButton(AppStrings.okLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onPositiveClick(true, requestCode);
                    }
                }
            });
        } else {
            // The list position decides the callback: index 0 is OK and maps to onPositiveClick,
            // index 1 is Cancel and maps to onNegativeClick.
            String[] items = {AppStrings.okLabel, AppStrings.cancelLabel};
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        if (listener != null) {
                            listener.onPositiveClick(true, requestCode);
                        }
                    } else if (which == 1) {
                        if (listener != null) {
                            listener.onNegativeClick(true, requestCode);
                        }
                    }
                }
            });
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only blocks taps outside the dialog; the back key can still dismiss it without any
        // listener call.
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * The framework uses this constructor to recreate the fragment, which leaves the listener
     * null.
     */
    public ChoiceDialogFragment() {
    }

    public ChoiceDialogFragment(ChoiceListener listener, String message, int requestCode, boolean showTwoButtons) {
        this.listener = listener;
        Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        args.putString("message", message);
        args.putBoolean("showTwoButtons", showTwoButtons);
        setArguments(args);
    }

}
