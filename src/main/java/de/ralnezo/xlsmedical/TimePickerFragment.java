package de.ralnezo.xlsmedical;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker for a meal time field: the picked time is written into the field as "H:MM", which
 * the fragments split on ":" to get the hour.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    EditText text;

    public TimePickerFragment(EditText text) {
        this.text = text;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), true);
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        text.setText(String.format("%d:%02d", hourOfDay, minute));
    }
}
