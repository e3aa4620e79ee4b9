// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.bracelet;

import android.content.Context;
import android.os.AsyncTask;

public class ServerSendBraceletData extends AsyncTask<BraceletForm, String, String> {
    public ServerSendBraceletData(Context context, String driverId) {
    }

    @Override
    protected String doInBackground(BraceletForm... forms) {
        return null;
    }
}
