/*
 * Stores one kuchi row. The fields are renamed to the columns kuchiId and kuchiGroupId, which are
 * the names Flag and Kuchikomi use in their foreign keys.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** Room table Kuchi: a subscribed sender (kuchi); tagId is its group (KuchiGroup.id). */
@Entity
public class Kuchi {
    @PrimaryKey
    @ColumnInfo(name = "kuchiId")
    public long id;
    @ColumnInfo(name = "kuchiGroupId")
    public long tagId;
    public String name;
    public String logoBase64;
    public String photoBase64;
    public String address;
    public String mail;
    public String phoneNumber;
    public boolean isListen;
    public String textDetails;
    public String webSite;
    public double lat;
    public double lng;
    public boolean isKuchiFlag;
    /**
     * Both default to true, so a new kuchi is searchable and shareable unless a caller clears
     * them.
     */
    public boolean isSearchable = true;
    public boolean shouldUpdateCoverPhoto;
    public boolean allowSharing = true;
    /** Not stored: set by whoever loads the kuchi when its share link may be built. */
    @Ignore
    public boolean isPremium;
}
