// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package messagingmodule.calvirix.com.model;

public class WliMessageNotification {
    public int Id;
    public String Title;
    public String Text;
    public String ImageUrl;
    public String Sound;
}
