/*
 * A flat view of a subscribed kuchi for lists and the details page. of fills only what a Kuchi
 * entity provides here; address, mail, phone, web site, text details and groupName stay null.
 */
package model;

import com.pelrenia.citykomi.common.database.entities.Kuchi;

/**
 * A subscribed kuchi as the lists and its details page show it, with its group's name. id and
 * kuchiId both hold the kuchi's id (the subscriptions read id, the feed kuchiId).
 */
public class FeedItem {
    public long id;
    public long kuchiId;
    public long groupId;
    public String name;
    public String groupName;
    public String logoBase64;
    public String address;
    public String mail;
    public String phoneNumber;
    public String webSite;
    public String textDetails;

    /** The item of a kuchi that is at hand (a message's kuchi in the feed). */
    public static FeedItem of(Kuchi kuchi) {
        FeedItem item = new FeedItem();
        item.id = item.kuchiId = kuchi.id;
        // The group id comes from the kuchi's tagId.
        item.groupId = kuchi.tagId;
        item.name = kuchi.name;
        item.logoBase64 = kuchi.logoBase64;
        return item;
    }
}
