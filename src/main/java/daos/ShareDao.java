/*
 * Reads and stores KuchiGroup rows by id; the insert replaces a group already stored under the
 * same key.
 */
package daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.KuchiGroup;

/** Kuchi groups, read for their names when a message is shared. */
@Dao
public interface ShareDao {
    /**
     * Null for an unknown id.
     */
    @Query("SELECT * FROM KuchiGroup WHERE id = :id")
    KuchiGroup getById(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(KuchiGroup group);
}
