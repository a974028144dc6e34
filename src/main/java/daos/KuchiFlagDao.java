/*
 * Stores the kuchis that take reports, their categories and the cross-reference rows linking them.
 * It reads back all such kuchis by name, and one kuchi's categories through a join on the
 * cross-reference.
 */
package daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Category;
import com.pelrenia.citykomi.common.database.entities.KuchiFlag;
import com.pelrenia.citykomi.common.database.entities.KuchiFlagCategoryCrossRef;

import java.util.List;

/** Kuchis that accept reports, and the categories each accepts. */
@Dao
public interface KuchiFlagDao {
    /**
     * All three inserts replace on key conflict, so storing the same rows again updates them
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(KuchiFlag kuchi);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Category category);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(KuchiFlagCategoryCrossRef ref);

    @Query("SELECT * FROM KuchiFlag ORDER BY name")
    List<KuchiFlag> getAll();

    /**
     * A kuchi with no cross-reference rows gets an empty list.
     */
    @Query("SELECT Category.* FROM Category JOIN KuchiFlagCategoryCrossRef ON Category.categoryId = KuchiFlagCategoryCrossRef.categoryId"
            + " WHERE KuchiFlagCategoryCrossRef.kuchiId = :kuchiId ORDER BY Category.name")
    List<Category> getCategories(long kuchiId);
}
