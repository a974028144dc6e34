/*
 * Links kuchis to categories, one row per pair. The extra categoryId index serves lookups by
 * category, which the kuchiId-first key doesn't cover.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;
import androidx.room.Index;

/** Room table KuchiFlagCategoryCrossRef: which categories each KuchiFlag accepts. */
@Entity(primaryKeys = {"kuchiId", "categoryId"}, indices = @Index("categoryId"))
public class KuchiFlagCategoryCrossRef {
    public long kuchiId;
    public long categoryId;
}
