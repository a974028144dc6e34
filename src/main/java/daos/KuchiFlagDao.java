package daos;

import androidx.room.Dao;

/** Kuchis that accept reports; its queries come with the screens that read them. */
@Dao
public interface KuchiFlagDao {
}
