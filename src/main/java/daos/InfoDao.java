package daos;

import androidx.room.Dao;

/** Kuchi informations (InfoType, InfoKuchi); its queries come with the screens that read them. */
@Dao
public interface InfoDao {
}
