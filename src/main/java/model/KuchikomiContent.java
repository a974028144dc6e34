/*
 * Parses a message's JSON content once, in the constructor, and reads its text fields on demand. A
 * null or malformed content becomes an empty object, so no getter ever throws.
 */
package model;

import org.json.JSONObject;

/**
 * The content of a message, read from Kuchikomi.contentJson: type 1 text, 2 image (its file in
 * the app's files dir), 3 document; title, body, details and footer.
 */
public class KuchikomiContent {

    public final int type;
    private final long id;
    private final JSONObject json;

    public KuchikomiContent(int type, long id, String contentJson) {
        this.type = type;
        this.id = id;
        JSONObject parsed;
        try {
            parsed = new JSONObject(contentJson == null ? "{}" : contentJson);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        // optString returns its default for a missing key instead of throwing.
        return json.optString("title");
    }

    public String getBody() {
        return json.optString("body");
    }

    public String getDetails() {
        return json.optString("details");
    }

    public String getFooter() {
        return json.optString("footer");
    }

    /** Name of the message's image in the app's files dir. */
    public String getImageFileName() {
        // Depends only on the id: message 42 uses kuchikomi_42.jpg.
        return "kuchikomi_" + id + ".jpg";
    }
}
