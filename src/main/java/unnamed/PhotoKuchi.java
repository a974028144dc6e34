package unnamed;

import android.content.Context;

/**
 * A Kuchi with a second photo path, raw photo bytes and an upload flag. None of these reach the
 * superclass constructor.
 */
public class PhotoKuchi extends Kuchi {
	private boolean uploaded = false;
	private String photoPath2;
	private byte[] photoBytes = null;
	

	public PhotoKuchi(Context context, long id, long kuchiGroupId, String name,
			String logoPath, String photoPath, String address,
			String mailAddress, String phoneNumber, boolean visible, String details, String webSite) {
		super(context, id, kuchiGroupId, name, logoPath, photoPath, address, mailAddress,
				phoneNumber, visible, details, webSite);
	}
	
	
	public String getPhotoPath2() {
		return photoPath2;
	}
	
	public void setPhotoPath2(String path) {
		photoPath2 = path;
	}
	
	public byte[] getPhotoBytes() {
		return photoBytes;
	}
	
	/**
	 * Stores the caller's array reference, so later changes to it show through getPhotoBytes.
	 */
	public void setPhotoBytes(byte[] bytes) {
		photoBytes = bytes;
	}
	
	public boolean isUploaded() {
		return uploaded;
	}
	
	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
	
}
