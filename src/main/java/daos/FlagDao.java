package daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Flag;

/** Reports (Flag) sent from this install, with the status and answer the service gives them. */
@Dao
public interface FlagDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Flag flag);

    @Query("SELECT * FROM Flag WHERE id = :id")
    Flag getById(String id);

    @Query("UPDATE Flag SET status = :status, answerText = :answerText, answerDate = :answerDate, updatedAt = :updatedAt WHERE id = :id")
    void answer(String id, int status, String answerText, Long answerDate, Long updatedAt);
}
