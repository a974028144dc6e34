/*
 * Queues one pending upload row. Room generates the id on insert, and the boxed flags and
 * timestamp may be null.
 */
package com.pelrenia.citykomi.common.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Room table Operation: a pending upload (log event, audit event) for the server. */
@Entity
public class Operation {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String payload;
    public int type;
    public Boolean ongoing;
    public Boolean isUserMode;
    public Long timestamp;
}
