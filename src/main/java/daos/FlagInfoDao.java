/*
 * Keeps the Operation queue. logEvent stamps and inserts an event, and getPending reads the queue
 * once in id order. getAll watches the same query through a single cached LiveData.
 */
package daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.pelrenia.citykomi.common.database.entities.Operation;

import java.util.List;

/** Pending uploads (Operation rows): log and audit events waiting for the server. */
@Dao
public abstract class FlagInfoDao {
    /**
     * Cached by getAll; it stays null until the first call.
     */
    private LiveData<List<Operation>> all;

    @Query("SELECT * FROM Operation ORDER BY id")
    abstract LiveData<List<Operation>> loadAll();

    /** One LiveData per database, so an observer added to it can be removed from it later. */
    public synchronized LiveData<List<Operation>> getAll() {
        // The synchronized check stops two threads from each creating their own LiveData.
        if (all == null) {
            all = loadAll();
        }
        return all;
    }

    @Query("SELECT * FROM Operation ORDER BY id")
    public abstract List<Operation> getPending();

    @Insert
    public abstract long insert(Operation operation);

    @Delete
    public abstract void delete(Operation operation);

    /** Queues an audit event (AuditEvent.EventType code) for upload. */
    public void logEvent(int code) {
        Operation operation = new Operation();
        operation.type = code;
        // The timestamp is the device clock in milliseconds, taken when the event is queued.
        operation.timestamp = System.currentTimeMillis();
        insert(operation);
    }
}
