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
    @Query("SELECT * FROM Operation ORDER BY id")
    public abstract LiveData<List<Operation>> getAll();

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
        operation.timestamp = System.currentTimeMillis();
        insert(operation);
    }
}
