/*
 * Represents one stored sync record, made of an id, begin and end dates and a data string,
 * persisted through a sync-buffer DAO. Each constructor first calls reset, which sets the id and
 * dates to -1 and data to a placeholder. The flux constructor rebuilds data by concatenating every
 * chunk stored for that flux. save() inserts while id is still -1 and updates otherwise.
 */
package unnamed;

import android.content.Context;

//{{{ KomiSync

public class KomiSync
{

	private Context context;
	private KomiSyncBufferDao    syncBuffer;

	private long   id;
	private long   dateBegin;
	private long   dateEnd;
	private String data;

	//{{{ Constructor [1]

	public KomiSync(Context t_context, long t_id, long t_dateBegin, long t_dateEnd, String t_data)
	{
		context = t_context;
		syncBuffer    = (KomiSyncBufferDao) DaoFactory.createDao(context, DaoFactory.DaoType.KomiSyncBuffer);

		reset();

		id    = t_id;
		data  = t_data;

		dateBegin = t_dateBegin;
		dateEnd   = t_dateEnd;
	}

	//}}} ~ Constructor

	//{{{ Constructor [2]

	public KomiSync(Context t_context, long t_dateBegin, long t_dateEnd, String t_data)
	{
		// Leaves id at -1 from reset, so calling save() on this object inserts a new row.
		context = t_context;
		syncBuffer    = (KomiSyncBufferDao) DaoFactory.createDao(context, DaoFactory.DaoType.KomiSyncBuffer);

		reset();

		data  = t_data;

		dateBegin = t_dateBegin;
		dateEnd   = t_dateEnd;
	}

	//}}} ~ Constructor

	//{{{ Constructor [3]

	public KomiSync(Context t_context, long t_flux)
	{
		// If no ids exist for the flux, data stays empty and the id and dates stay -1. Otherwise
		// chunks are appended in the order the ids are returned, and the id and dates come from
		// the last chunk read.
		context = t_context;
		syncBuffer    = (KomiSyncBufferDao) DaoFactory.createDao(context, DaoFactory.DaoType.KomiSyncBuffer);

		reset();

		syncBuffer.getHelper().getDatabase().beginTransaction();

		try
		{
			data = "";

			if(syncBuffer.findIdsByFlux(t_flux).size() > 0)
			{
				KomiSync komiSync = null;

				for(int i = 0; i < syncBuffer.findIdsByFlux(t_flux).size(); i++)
				{
					Utils.freeMemory();

					komiSync = syncBuffer.findById(syncBuffer.findIdsByFlux(t_flux).get(i));

					data += komiSync.getData();
					syncBuffer.findIdsByFlux(t_flux).set(i, null);
				}

				id = komiSync.getId();

				dateBegin = komiSync.getDateBegin();
				dateEnd = komiSync.getDateEnd();
			}


			syncBuffer.getHelper().getDatabase().setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// endTransaction runs on success and on failure alike; setTransactionSuccessful is reached
		// only when nothing threw, so otherwise the work is rolled back.
		syncBuffer.getHelper().getDatabase().endTransaction();
	}

	//}}} ~ Constructor

	// #Method(s) (Public)

	//{{{ save

	public long save()
	{
		// The id is replaced by whatever insert or update returns; if either throws, the
		// transaction rolls back and the previous id is returned.
		syncBuffer.getHelper().getDatabase().beginTransaction();

		try
		{
			if(id == -1)
			{
				id = syncBuffer.insert(this);
			}
			else
			{
				id = syncBuffer.update(this);
			}

			syncBuffer.getHelper().getDatabase().setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		syncBuffer.getHelper().getDatabase().endTransaction();

		return id;
	}

	//}}} ~ save

	// #Getter(s)
	public long getId()
	{
		return id;
	}
	public long getDateBegin()
	{
		return dateBegin;
	}
	public long getDateEnd()
	{
		return dateEnd;
	}
	public String getData()
	{
		return data;
	}

	// #Helper(s)
	private void reset()
	{
		id    = -1;
		dateBegin = -1;
		dateEnd   = -1;

		data = "default_data";
	}
}

//}}} ~ KomiSync
