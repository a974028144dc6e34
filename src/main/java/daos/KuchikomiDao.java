/*
 * Room access to messages: lookup by id, replacing insert, delete, a visibility switch, and two
 * live feeds built as Subscription rows that carry their kuchi.
 */
package daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.pelrenia.citykomi.common.database.entities.Kuchikomi;

import java.util.List;

import model.Subscription;

/** Messages of the subscribed kuchis. */
@Dao
public interface KuchikomiDao {
    /**
     * Null when no message has this id.
     */
    @Query("SELECT * FROM Kuchikomi WHERE id = :id")
    Kuchikomi getById(long id);

    /**
     * Replaces any message with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Kuchikomi kuchikomi);

    @Query("DELETE FROM Kuchikomi WHERE id = :id")
    void deleteById(long id);

    /** The feed: the visible messages with their kuchis, newest first. */
    @Transaction
    @Query("SELECT * FROM Kuchikomi WHERE isVisible = 1 ORDER BY startAt DESC, id DESC")
    LiveData<List<Subscription>> getFeed();

    /** One kuchi's visible messages, newest first. */
    @Transaction
    @Query("SELECT * FROM Kuchikomi WHERE kuchiId = :kuchiId AND isVisible = 1 ORDER BY startAt DESC, id DESC")
    LiveData<List<Subscription>> getForKuchi(long kuchiId);

    /**
     * Hiding drops the message from both feeds, which filter on isVisible = 1 and refresh when the
     * table changes.
     */
    @Query("UPDATE Kuchikomi SET isVisible = :visible WHERE id = :id")
    void setVisible(long id, boolean visible);
}
