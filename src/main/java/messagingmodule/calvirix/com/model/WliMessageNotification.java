package messagingmodule.calvirix.com.model;

/**
 * The "wliMessage" push: a new message from dispatch. Sound names a raw resource.
 */
public class WliMessageNotification {
    public int Id;
    public String Title;
    public String Text;
    public String ImageUrl;
    public String Sound;
}
