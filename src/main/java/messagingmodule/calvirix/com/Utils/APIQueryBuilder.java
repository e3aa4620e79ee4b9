// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package messagingmodule.calvirix.com.Utils;

public class APIQueryBuilder {
    public APIQueryBuilder(String serverAddress, String controller, String authToken, String action) {
    }

    public APIQueryBuilder add(String name, String value) {
        return this;
    }
}
