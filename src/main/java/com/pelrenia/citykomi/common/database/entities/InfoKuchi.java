/*
 * Holds one info value per pair of info type and kuchi; the composite key allows at most one value
 * for each pair.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;

/** Room table InfoKuchi: one value of an InfoType for a kuchi, ordered by weight. */
@Entity(primaryKeys = {"infoTypeId", "kuchiId"})
public class InfoKuchi {
    public long infoTypeId;
    public long kuchiId;
    public String value;
    public int weight;
}
