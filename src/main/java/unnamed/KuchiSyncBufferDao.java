/*
 * Maps SyncBuffer objects to and from the KUCHI_SYNC_BUFFER table, whose rows hold a flux id, a
 * rank and a text payload. DatabaseDao's generic operations reach this mapping through
 * toContentValues and fromCursor.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class KuchiSyncBufferDao extends DatabaseDao
{
	@Override
	public ContentValues toContentValues(Object object)
	{
		return toValues((SyncBuffer)object);
	}
	
	@Override
	public Object fromCursor(Cursor cursor) {
		return cursorToSyncBuffer(cursor);
	}
	
	public KuchiSyncBufferDao(Context context) {
		super(context);
		// Column order matches the indexes 0 to 3 that cursorToSyncBuffer reads.
		columns = new String[] {"ID", 
								"ID_FLUX",
								"RANK",
								"DATA"};
	}
	
	/*
	 * TABLE 
	 */
	
	// Sync buffer table CREATION
	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE KUCHI_SYNC_BUFFER ("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, " 									// 0 rowID
				+ "ID_FLUX INTEGER, " 														// 1
				+ "RANK INTEGER, " 															// 2
				+ "DATA TEXT" 																// 3
				+");");

		Log.i("KuchiSyncBufferDao", "Table created");
	}
	
	/*
	 * MAPPER
	 */
	
	public SyncBuffer cursorToSyncBuffer(Cursor cursor)
	{
		return new SyncBuffer(	this.context, 
								cursor.getLong(0), 
								cursor.getLong(1), 
								cursor.getLong(2), 
								cursor.getString(3));
	}
	
	/**
	 * ID is left out so AUTOINCREMENT assigns it on insert.
	 */
	public ContentValues toValues(SyncBuffer syncBuffer)
	{
		ContentValues values = new ContentValues();
		
		values.put("ID_FLUX", syncBuffer.getFlux());
		values.put("RANK", syncBuffer.getRank());
		values.put("DATA", syncBuffer.getData());

		return values;
	}
}
