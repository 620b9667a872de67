/*
 * Shows a dialog with a number picker for one to eight hours, preset from the saved picker value.
 * On OK it passes the chosen value to a listener set beforehand. The dialog itself writes nothing
 * to preferences; saving is left to that listener.
 */
package app.iap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

public class DelayPickerDialogFragment extends DialogFragment {

    public int pickerValue;
    private NumberPicker.OnValueChangeListener valueChangeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NumberPicker numberPicker = new NumberPicker(getActivity());
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] pickerValues = {AppStrings.oneHour, AppStrings.twoHours, AppStrings.threeHours, AppStrings.fourHours, AppStrings.fiveHours, AppStrings.sixHours, AppStrings.sevenHours, AppStrings.eightHours};
        // Values 1 to 8 select the eight displayed strings in order, so value 3 shows threeHours.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(8);
        numberPicker.setDisplayedValues(pickerValues);
        // A stored 0 means nothing has been saved yet. The picker then stays at its minimum of 1.
        int valuePicker = preferences.getInt(PrefKeys.backgroundDelayPickerKey, 0);
        if (valuePicker != 0) {
            numberPicker.setValue(valuePicker);
        }
        builder.setPositiveButton(AppStrings.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the chosen value as both the old and the new value.
                // setValueChangeListener must be called before OK is pressed, or this line fails
                // on a null listener.
                valueChangeListener.onValueChange(numberPicker, numberPicker.getValue(), numberPicker.getValue());
            }
        });
        builder.setNegativeButton(AppStrings.cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Back presses and touches outside the dialog cannot dismiss it, so only the two buttons
        // close it.
        builder.setCancelable(false);
        builder.setView(numberPicker);
        return builder.create();
    }

    public void setValueChangeListener(NumberPicker.OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
}
