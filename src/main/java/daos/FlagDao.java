/*
 * Room access to the Flag table: reports are stored or replaced whole, updated in place when an
 * answer arrives, listed live for the feed, and deleted by id.
 */
package daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Flag;

import java.util.List;

import model.Feed;

/** Reports (Flag) sent from this install, with the status and answer the service gives them. */
@Dao
public interface FlagDao {
    /**
     * REPLACE overwrites a stored report with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Flag flag);

    @Query("SELECT * FROM Flag WHERE id = :id")
    Flag getById(String id);

    /**
     * Changes only the status and answer columns; an id with no row updates nothing.
     */
    @Query("UPDATE Flag SET status = :status, answerText = :answerText, answerDate = :answerDate, updatedAt = :updatedAt WHERE id = :id")
    void answer(String id, int status, String answerText, Long answerDate, Long updatedAt);

    /** The visible reports as the feed lists them: pinned first, then newest first. */
    @Query("SELECT * FROM Flag WHERE isVisible = 1 ORDER BY showOnTop DESC, createdAt DESC")
    LiveData<List<Feed>> getVisible();

    @Query("DELETE FROM Flag WHERE id = :id")
    void deleteById(String id);
}
