/*
 * Configures AesCipher for CBC, with an IV taken from the UTF-8 bytes of a string.
 */
package unnamed;

public class CbcAesCipher extends AesCipher {

	public CbcAesCipher(String key, String iv) {
		super(key);

		this.mode = CipherMode.MODE_CBC;

		setIv(iv);
		createCipher();
	}
}
