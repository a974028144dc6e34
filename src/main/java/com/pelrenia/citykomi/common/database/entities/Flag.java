/*
 * Stores one report row tied to a KuchiFlag through kuchiId. Deleting that KuchiFlag deletes its
 * reports through the cascading foreign key, and the kuchiId index serves that lookup.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** Room table Flag: a report (UUID id) sent to a KuchiFlag, with its status and answer. */
@Entity(foreignKeys = @ForeignKey(entity = KuchiFlag.class, parentColumns = "kuchiId", childColumns = "kuchiId",
        onDelete = ForeignKey.CASCADE), indices = @Index("kuchiId"))
public class Flag {
    @PrimaryKey
    @NonNull
    public String id = "";
    public long categoryId;
    /**
     * Boxed, so a row may have no timestamp (null), unlike the primitive columns.
     */
    public Long createdAt;
    public Long updatedAt;
    public long kuchiId;
    public int status;
    public String description;
    public String photoBase64;
    public String photoRealPath;
    public String address;
    public String zipcode;
    public String city;
    public double lat;
    public double lng;
    public boolean showOnTop;
    public Long answerDate;
    public String answerText;
    /**
     * New reports are visible unless a caller clears this.
     */
    public boolean isVisible = true;
}
