/*
 * Holds one sync buffer row, id, flux, rank and text data, and gets its own KuchiSyncBufferDao
 * from DaoFactory when built.
 */
package unnamed;

import android.content.Context;

public class SyncBuffer
{
	private final Context 						context;
	private final KuchiSyncBufferDao			dao;
		
	// FIELDS
	private long								id;
	private long								flux;
	private long								rank;
	private String								data;
	
	public SyncBuffer(Context context, long id, long flux, long rank, String data)
	{
		this.context = context;
		this.dao = (KuchiSyncBufferDao) DaoFactory.createDao(this.context, DaoFactory.DaoType.KuchiSyncBuffer);
		
		// reset sets -1 defaults, but each field is then overwritten from the arguments.
		reset();
		this.id		= id;
		this.data 	= data;
		this.flux 	= flux;
		this.rank	= rank;
	}
	
	private void reset()
	{
		this.id 	= -1;
		this.flux 	= -1;
		this.rank	= -1;
		this.data	= "default_data";
	}

	public long getRank() {
		return rank;
	}
	
	public long getFlux() {
		return flux;
	}
	
	public String getData() {
		return data;
	}
}
