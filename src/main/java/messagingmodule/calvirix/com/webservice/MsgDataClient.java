package messagingmodule.calvirix.com.webservice;

import com.calvirix.driver.utils.HttpClient;

import messagingmodule.calvirix.com.model.MessageData;

/**
 * Blocking calls of the messaging module; run them off the main thread.
 */
public class MsgDataClient {
    public static class Result {
        public boolean success;
    }

    /**
     * Posts the message as JSON to AddMessage; success when the server took it (2xx).
     */
    public static Result sendMessage(MessageData message) {
        Result result = new Result();
        result.success = HttpClient.postDataSync(MsgUrlHelper.getAddMessageUrl(), message.toString()).success;
        return result;
    }
}
