/*
 * Builds a data access object for a requested kind of table. createDao takes a DaoType and returns
 * a new instance of the matching DAO on every call, built with the given context. Callers cast the
 * result to the concrete class, as RequestDispatcher does for DataBuffer.
 */
package unnamed;

import android.content.Context;

/**
 * Pattern factory pour créer un Dao
 */
public class DaoFactory {
    public static enum DaoType { Kuchikomi, KuchiGroup, Kuchi, KuchiStats, KuchikomiAdmin, DataBuffer, KomiSyncBuffer, KomiSearchBuffer, KuchiSyncBuffer }

    public static DatabaseDao<?> createDao(Context context, DaoType daoType) {

        DatabaseDao<?> dao = null;

        // Each of the nine DaoType constants has a case here. A constant added without a case
        // falls through to return null, and a null daoType makes the switch throw
        // NullPointerException.
        switch (daoType) {
            case Kuchikomi:
                dao = new KuchikomiDao(context);
                break;
            case KuchiGroup:
                dao = new KuchiGroupDao(context);
                break;
            case Kuchi:
                dao = new KuchiDao(context);
                break;
            case KuchikomiAdmin:
                dao = new KuchikomiAdminDao(context);
                break;
            case KuchiStats:
                dao = new KuchiStatsDao(context);
                break;
            case DataBuffer:
                dao = new DataBufferDao(context);
                break;
            case KomiSyncBuffer:
                dao = new KomiSyncBufferDao(context);
                break;
            case KomiSearchBuffer:
                dao = new KomiSearchBufferDao(context);
                break;
            case KuchiSyncBuffer:
                dao = new KuchiSyncBufferDao(context);
                break;
        }

        return dao;
    }

}
