/*
 * Produces a share link by appending the type and id as query parameters to a base URL. It returns
 * null when either is missing.
 */
package links;

import android.net.Uri;

/** Builds the link that opens the app on a kuchi (type 1) or another shared item. */
public class ShareLinkBuilder {
    private final int type;
    private final String id;
    private final String baseUrl;

    public ShareLinkBuilder(int type, String id, String baseUrl) {
        this.type = type;
        this.id = id;
        this.baseUrl = baseUrl;
    }

    /** The link, or null without a base URL or an id. */
    public String build() {
        if (baseUrl == null || baseUrl.isEmpty() || id == null || id.isEmpty()) {
            return null;
        }
        // Uri.Builder encodes the values and appends them after any query the base already has,
        // giving base plus type=1 and id=42 for a kuchi 42.
        return Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("id", id).build().toString();
    }
}
