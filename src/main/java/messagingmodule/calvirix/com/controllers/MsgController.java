// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package messagingmodule.calvirix.com.controllers;

import messagingmodule.calvirix.com.model.WliMessageNotification;

public class MsgController {
    private static final MsgController instance = new MsgController();

    public static MsgController instance() {
        return instance;
    }

    public void downloadMessages(String driverId, long since, boolean getAll) {
    }

    public void pushHandler(WliMessageNotification notification) {
    }
}
