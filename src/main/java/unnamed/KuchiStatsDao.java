/*
 * Maps KuchiStats to and from the ADMIN_KUCHI_STATS table of this month's and last month's
 * subscriber counts. DatabaseDao's generic insert, update and delete reach the mapping through
 * toContentValues and fromCursor. getStats reads the first row and rebuilds a KuchiStats from its
 * two counts.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class KuchiStatsDao extends DatabaseDao
{
	@Override
	public ContentValues toContentValues(Object object)
	{
		return toValues((KuchiStats)object);
	}
	
	@Override
	public Object fromCursor(Cursor cursor) {
		return cursorToStats(cursor);
	}

	public KuchiStatsDao(Context context) {
		super(context);
		// This order must match the indexes that cursorToStats reads: 1 for this month and 2 for
		// last month.
		columns = new String[] {	"ID", 											// 0
									"NB_SUBCRIBER", 								// 1
									"NB_SUBCRIBER_LAST_MONTH" 						// 2
		};
	}
	
	/*
	 * TABLE 
	 */
	
	// Stats table CREATION
	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE ADMIN_KUCHI_STATS ("
				
			+ "ID INTEGER PRIMARY KEY, " 										// 0 rowID
			
			+ "NB_SUBCRIBER INTEGER, " 											// 1 nb subscribers this month
			+ "NB_SUBCRIBER_LAST_MONTH INTEGER" 								// 2 nb subscribers last month
			
			+");");
		
		Log.i("KuchiStatsDao", "Table created");
	}
	
	/*
	 * CRUD
	 */
	
	public long insert(KuchiStats stats)
	{
		return super.insert(stats, "ADMIN_KUCHI_STATS");
	}
	
	public long update(KuchiStats stats)
	{
		return super.update(stats, stats.getId(), "ADMIN_KUCHI_STATS");
	}
	
	public long deleteAll()
	{
		return super.deleteAll("ADMIN_KUCHI_STATS");
	}
	
	/*
	 * QUERY
	 */
	
	/**
	 * Get current kuchi stats
	 * @return
	 * 		The current kuchi stats
	 */
	public KuchiStats getStats()
	{
		// The read runs inside a transaction that is marked successful once the cursor is closed.
		database.getDatabase().beginTransaction();
		
		Cursor cursor = database.getDatabase().query(	"ADMIN_KUCHI_STATS", 
										columns, 
										null,
										null,
										null,
										null,
										null);
		
		KuchiStats stats = null;
		// Only the first row is used; an empty table gives null, which the database constructor of
		// KuchiStats answers by saving a row.
		if(cursor.moveToFirst())
			stats = cursorToStats(cursor);
		
		cursor.close();
		
		database.getDatabase().setTransactionSuccessful();
		database.getDatabase().endTransaction();
		
		return stats;
	}
	
	/*
	 * MAPPER
	 */
	
	public KuchiStats cursorToStats(Cursor cursor)
	{
		// The stored ID is not passed on, so the built object carries id 1 from KuchiStats.init.
		return new KuchiStats(	this.context,
								cursor.getInt(1), 
								cursor.getInt(2));
	}
	
	/**
	 * ID is left out so the table assigns the row id on insert; percent has no column and is not
	 * stored.
	 */
	public ContentValues toValues(KuchiStats stats)
	{
		ContentValues values = new ContentValues();
		values.put("NB_SUBCRIBER", stats.getSubscriberCount());
		values.put("NB_SUBCRIBER_LAST_MONTH", stats.getSubscriberLastMonth());

		return values;
	}
}
