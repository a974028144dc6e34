package daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Kuchi;

/** Subscribed kuchis. */
@Dao
public interface KuchiDao {
    @Query("SELECT * FROM Kuchi WHERE kuchiId = :id")
    Kuchi getById(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Kuchi kuchi);

    /** Deletes the kuchi and, by the foreign key, its messages. */
    @Query("DELETE FROM Kuchi WHERE kuchiId = :id")
    void deleteById(long id);
}
