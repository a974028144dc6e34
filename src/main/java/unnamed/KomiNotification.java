/*
 * An immutable record of one pushed message: its id, title, sender and group, read from a JSON
 * payload by fromJson. Every object also gets a process-wide sequence number as its instanceId.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class KomiNotification {

    /**
     * Shared by every instance and never reset, so the first notification built in a process gets
     * instanceId 1, the next 2, and so on. A restarted process starts again at 1.
     */
    private static int instanceCount = 0;

    private String group;
    private long messageId;
    private String sender;
    private long senderId;
    private String title;
    private int instanceId;

    public KomiNotification(long messageId, String title, long senderId, String sender, String group) {
        // increment instance_count, then store it in id
        instanceCount++;
        this.instanceId = instanceCount;
        this.messageId = messageId;
        this.title = title;
        this.senderId = senderId;
        this.sender = sender;
        this.group = group;
    }

    /**
     * Expects an object holding a "message" object with the keys id, title, senderId, sender and
     * group. getLong and getString throw JSONException when any of them is missing or of the wrong
     * type, so a partial payload yields no notification.
     */
    public static KomiNotification fromJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        JSONObject mes = jo.getJSONObject("message");
        long messageId = mes.getLong("id");
        String title = mes.getString("title");
        long senderId = mes.getLong("senderId");
        String sender = mes.getString("sender");
        String group = mes.getString("group");
        return new KomiNotification(messageId, title, senderId, sender, group);
    }

    public int getInstanceId() {
        return instanceId;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSender() {
        return sender;
    }

    public String getGroup() {
        return group;
    }

}
