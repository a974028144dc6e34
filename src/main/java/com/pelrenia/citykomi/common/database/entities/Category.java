/*
 * Holds one category row, keyed by categoryId; KuchiFlagCategoryCrossRef rows pair it with the
 * kuchis that accept it.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Room table Category: a report category a KuchiFlag accepts (through KuchiFlagCategoryCrossRef). */
@Entity
public class Category {
    @PrimaryKey
    public long categoryId;
    public String name;
    public String iconBase64;
}
