package com.calvirix.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import org.acra.config.ACRAConfiguration;
import org.acra.dialog.BaseCrashReportDialog;

/**
 * ACRA's crash dialog: says that the app crashed and asks what the user was doing. OK sends the
 * report with that comment, which WliDriverApplication.send puts at its top; Cancel drops it.
 */
public class CustomCrashReportDialog extends BaseCrashReportDialog implements DialogInterface.OnClickListener {
    EditText userComment;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ACRAConfiguration config = getConfig();
        userComment = new EditText(this);
        userComment.setHint(config.resDialogCommentPrompt());
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(config.resDialogTitle())
                .setIcon(config.resDialogIcon())
                .setMessage(config.resDialogText())
                .setView(userComment)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            sendCrash(userComment.getText().toString(), "");
        } else {
            cancelReports();
        }
        finish();
    }
}
