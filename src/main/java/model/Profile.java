/*
 * Room result type for a message row joined to its kuchi.
 */
package model;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.pelrenia.citykomi.common.database.entities.Kuchi;
import com.pelrenia.citykomi.common.database.entities.Kuchikomi;

/** One feed entry as Room loads it: a message (post) with its kuchi. */
public class Profile {
    @Embedded
    public Kuchikomi post;

    /**
     * Matches the message's kuchiId column to the kuchi's; kuchi is null when no kuchi matches.
     */
    @Relation(parentColumn = "kuchiId", entityColumn = "kuchiId")
    public Kuchi kuchi;
}
