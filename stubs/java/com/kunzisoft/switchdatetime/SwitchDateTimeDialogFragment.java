// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real stand-in.
package com.kunzisoft.switchdatetime;

import androidx.fragment.app.DialogFragment;

import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {
    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    public static SwitchDateTimeDialogFragment newInstance(String title, String positive, String negative) {
        return new SwitchDateTimeDialogFragment();
    }

    public void setDefaultDateTime(Date date) {
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
    }
}
