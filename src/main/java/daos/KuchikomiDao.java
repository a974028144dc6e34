package daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Kuchikomi;

/** Messages of the subscribed kuchis. */
@Dao
public interface KuchikomiDao {
    @Query("SELECT * FROM Kuchikomi WHERE id = :id")
    Kuchikomi getById(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Kuchikomi kuchikomi);

    @Query("DELETE FROM Kuchikomi WHERE id = :id")
    void deleteById(long id);
}
