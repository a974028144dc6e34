/*
 * Stores one message row of a Kuchi, and the cascading foreign key deletes it with that Kuchi. The
 * parsed content is built lazily from contentJson and cached in a field Room doesn't store.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import model.KuchikomiContent;

/** Room table Kuchikomi: a message of a Kuchi; contentJson holds its title, body and files. */
@Entity(foreignKeys = @ForeignKey(entity = Kuchi.class, parentColumns = "kuchiId", childColumns = "kuchiId",
        onDelete = ForeignKey.CASCADE), indices = @Index("kuchiId"))
public class Kuchikomi {
    @PrimaryKey
    public long id;
    public long kuchiId;
    public Long startAt;
    public Long endAt;
    public int contentTypeId;
    public String contentJson;
    public int nbThanks;
    public boolean isThanking;
    public boolean isVisible = true;
    public boolean updateAsset = true;

    /**
     * Not a column: a cache that the first getKuchikomi call fills.
     */
    @Ignore
    private KuchikomiContent content;

    /** The parsed content (type, title, body, details, footer, image file). */
    public KuchikomiContent getKuchikomi() {
        // Parsed only once. Later changes to contentJson, contentTypeId or id don't reach the
        // cached content.
        if (content == null) {
            content = new KuchikomiContent(contentTypeId, id, contentJson);
        }
        return content;
    }
}
