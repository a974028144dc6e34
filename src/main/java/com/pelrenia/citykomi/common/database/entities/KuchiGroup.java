/*
 * Holds one group row whose id Kuchi.tagId stores. isSubscribed is boxed, so it may be null.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Room table KuchiGroup: a group of kuchis; its name is the tag in shared messages. */
@Entity
public class KuchiGroup {
    @PrimaryKey
    public long id;
    public String name;
    public String logoBase64;
    public Boolean isSubscribed;
}
