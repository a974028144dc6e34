package unnamed;

import android.content.Context;

/**
 * A Kuchi with its group name, raw logo bytes and a flag for its details being shown. None of
 * these reach the superclass constructor.
 */
public class PhotoKuchi extends Kuchi {
	private boolean detailsShown = false;
	private String groupName;
	private byte[] logoBytes = null;
	

	public PhotoKuchi(Context context, long id, long kuchiGroupId, String name,
			String logoPath, String photoPath, String address,
			String mailAddress, String phoneNumber, boolean visible, String details, String webSite) {
		super(context, id, kuchiGroupId, name, logoPath, photoPath, address, mailAddress,
				phoneNumber, visible, details, webSite);
	}
	
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String name) {
		groupName = name;
	}
	
	public byte[] getLogoBytes() {
		return logoBytes;
	}
	
	/**
	 * Stores the caller's array reference, so later changes to it show through getLogoBytes.
	 */
	public void setLogoBytes(byte[] bytes) {
		logoBytes = bytes;
	}
	
	public boolean isDetailsShown() {
		return detailsShown;
	}
	
	public void setDetailsShown(boolean detailsShown) {
		this.detailsShown = detailsShown;
	}
	
}
