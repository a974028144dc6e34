package daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Flag;

import java.util.List;

import model.Feed;

/** Reports (Flag). */
@Dao
public interface FlagDao {
    /** The visible reports as the feed lists them: pinned first, then newest first. */
    @Query("SELECT * FROM Flag WHERE isVisible = 1 ORDER BY showOnTop DESC, createdAt DESC")
    LiveData<List<Feed>> getVisible();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Flag flag);

    @Query("DELETE FROM Flag WHERE id = :id")
    void deleteById(String id);
}
