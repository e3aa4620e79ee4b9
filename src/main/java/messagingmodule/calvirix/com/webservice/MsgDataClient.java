// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package messagingmodule.calvirix.com.webservice;

import messagingmodule.calvirix.com.model.MessageData;

public class MsgDataClient {
    public static class Result {
        public boolean success;
    }

    public static Result sendMessage(MessageData message) {
        return new Result();
    }
}
