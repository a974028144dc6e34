/*
 * Room access to subscribed kuchis: single rows by kuchiId, replacing inserts, deletes, and
 * FeedItem projections that join KuchiGroup for the group name. The list, the related kuchis and
 * the count are LiveData, while getItem is a one-time read for background work. getRelated
 * compares group ids, so a kuchi with no group gets an empty list, because a NULL kuchiGroupId
 * never compares equal.
 */
package daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Kuchi;

import java.util.List;

import model.FeedItem;

/** Subscribed kuchis. */
@Dao
public interface KuchiDao {
    /**
     * Returns null when no kuchi has this id.
     */
    @Query("SELECT * FROM Kuchi WHERE kuchiId = :id")
    Kuchi getById(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Kuchi kuchi);

    /** Deletes the kuchi and, by the foreign key, its messages. */
    @Query("DELETE FROM Kuchi WHERE kuchiId = :id")
    void deleteById(long id);

    /** The subscribed kuchis with their groups' names, by group then name. */
    @Query("SELECT Kuchi.kuchiId AS id, Kuchi.kuchiId AS kuchiId, kuchiGroupId AS groupId, Kuchi.name AS name, "
            + "KuchiGroup.name AS groupName, Kuchi.logoBase64 AS logoBase64, address, mail, phoneNumber, webSite, "
            + "textDetails FROM Kuchi LEFT JOIN KuchiGroup ON KuchiGroup.id = Kuchi.kuchiGroupId "
            + "ORDER BY KuchiGroup.name, Kuchi.name")
    LiveData<List<FeedItem>> getSubscriptions();

    /**
     * Uses the same projection as getSubscriptions for one kuchi. The LEFT JOIN keeps a kuchi with
     * no group, giving a null groupName, and an unknown id gives null.
     */
    @Query("SELECT Kuchi.kuchiId AS id, Kuchi.kuchiId AS kuchiId, kuchiGroupId AS groupId, Kuchi.name AS name, "
            + "KuchiGroup.name AS groupName, Kuchi.logoBase64 AS logoBase64, address, mail, phoneNumber, webSite, "
            + "textDetails FROM Kuchi LEFT JOIN KuchiGroup ON KuchiGroup.id = Kuchi.kuchiGroupId WHERE kuchiId = :id")
    FeedItem getItem(long id);

    /** The other kuchis of a kuchi's group. */
    @Query("SELECT * FROM Kuchi WHERE kuchiGroupId = (SELECT kuchiGroupId FROM Kuchi WHERE kuchiId = :id) "
            + "AND kuchiId != :id ORDER BY name")
    LiveData<List<Kuchi>> getRelated(long id);

    /** The number of subscribed kuchis, again on every change. */
    @Query("SELECT COUNT(*) FROM Kuchi")
    LiveData<Integer> count();
}
