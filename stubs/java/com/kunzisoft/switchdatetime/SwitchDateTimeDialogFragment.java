// Stand-in for the kunzisoft SwitchDateTime picker (com.kunzisoft:switchdatetime), which no registry
// serves here: a plain dialog with a DatePicker and a TimePicker, and only the members the app calls.
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    private Date defaultDateTime = new Date();
    private OnButtonClickListener listener;

    public static SwitchDateTimeDialogFragment newInstance(String title, String positive, String negative) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("positive", positive);
        args.putString("negative", negative);
        fragment.setArguments(args);
        return fragment;
    }

    /** The time the pickers open on; now when none is given. */
    public void setDefaultDateTime(Date date) {
        if (date != null) defaultDateTime = date;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * A DatePicker is stacked above a TimePicker in one plain AlertDialog, whereas the kunzisoft
     * picker switches between its own date and time views.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTime(defaultDateTime);
        DatePicker datePicker = new DatePicker(getActivity());
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setView(layout)
                .setPositiveButton(getArguments().getString("positive"), (dialog, which) -> {
                    c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    if (listener != null) listener.onPositiveButtonClick(c.getTime());
                })
                .setNegativeButton(getArguments().getString("negative"), (dialog, which) -> {
                    if (listener != null) listener.onNegativeButtonClick(c.getTime());
                })
                .create();
    }
}
