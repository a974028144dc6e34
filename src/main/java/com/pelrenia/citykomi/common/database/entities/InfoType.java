/*
 * Holds one kind of kuchi information, keyed by the id that InfoKuchi.infoTypeId values name.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Room table InfoType: a kind of kuchi information (phone, hours, ...). */
@Entity
public class InfoType {
    @PrimaryKey
    public long id;
    public String name;
    public int type;
    public String logoBase64;
}
