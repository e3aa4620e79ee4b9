package messagingmodule.calvirix.com.Utils;

import com.calvirix.driver.utils.HttpClient;

/**
 * Builds the module's server URLs: <server>/FleetWebClient/API/<controller>/<token>/<action>,
 * then each add appends one query parameter. Values go in as given, so callers encode them.
 */
public class APIQueryBuilder {
    private final StringBuilder url;
    private char separator = '?';

    public APIQueryBuilder(String serverAddress, String controller, String authToken, String action) {
        url = new StringBuilder(String.format("%s/FleetWebClient/API/%s/%s/%s",
                HttpClient.formatUrlScheme(serverAddress), controller, authToken, action));
    }

    public APIQueryBuilder add(String name, String value) {
        url.append(separator).append(name).append('=').append(value);
        separator = '&';
        return this;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
