/*
 * Holds one received push as immutable fields, all set once by the constructor; key and sId
 * together tell which kind of item the push refers to.
 */
package push;

/** A received push: key is the UUID of a flag (sId 0) or "" for a numeric message id sId. */
public class PushMessage {
    public final String key;
    public final long sId;
    public final String title;
    public final long senderId;
    public final String senderName;
    public final String group;

    public PushMessage(String key, long sId, String title, long senderId, String senderName, String group) {
        this.key = key;
        this.sId = sId;
        this.title = title;
        this.senderId = senderId;
        this.senderName = senderName;
        this.group = group;
    }
}
