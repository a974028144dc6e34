/*
 * Wraps a javax.crypto AES Cipher, set up for either CBC or ECB with PKCS5 padding, turning UTF-8
 * text into Base64 ciphertext and back. The constructor only builds the key. A subclass must then
 * set mode, call setIv when using CBC, and call createCipher, in that order, before encrypt or
 * decrypt can be used. Each encrypt or decrypt call re-initialises the one shared Cipher for its
 * direction, so the same object can alternate between them. Caught failures are printed and give a
 * null result.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCipher {
	
	public enum CipherMode {
		MODE_CBC,
		MODE_ECB
	}
	
	/**
	 * Must be assigned before createCipher; the switch there and the one in initCipher would throw
	 * on null.
	 */
	protected CipherMode mode;
	
	private Cipher cipher;
	private SecretKeySpec key;
	private IvParameterSpec iv;
	
	/**
	 * Last outputs; each is reset to null just before the string is built, so it stays null when
	 * doFinal or the Base64 step fails.
	 */
	private String encrypted;
	private String decrypted;
	
	private final String cbcTransformation = "AES/CBC/PKCS5Padding";
	private final String ecbTransformation = "AES/ECB/PKCS5Padding";
	
	
	public AesCipher(String key) {
		setKey(key);
	}

	protected void createCipher() {
		try {
			switch(mode) {
				case MODE_CBC:
					cipher = Cipher.getInstance(cbcTransformation); // AES/CBC/PKCS5Padding
				    break;
				case MODE_ECB:
				    cipher = Cipher.getInstance(ecbTransformation);
				    break;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (NoSuchPaddingException e) {
			e.printStackTrace();

		}
	}

	/**
	 * The parameter is the Cipher direction constant, distinct from the field this.mode; CBC
	 * passes the same stored iv on every call, while ECB takes no IV.
	 */
	private void initCipher(int mode) {
		try {
			switch(this.mode) {
				case MODE_CBC:
					cipher.init(mode, key, iv);
					break;
				case MODE_ECB:
					cipher.init(mode, key);
					break;
			}
		} catch (InvalidKeyException e) {
			e.printStackTrace();

		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();

		}
	}

	private void setKey(String key) {
		try {
			// The key is the UTF-8 encoding of the string, so AES accepts it only at 16, 24 or 32
			// bytes; any other length surfaces later as the InvalidKeyException caught in
			// initCipher.
			byte[] raw = key.getBytes("UTF-8");
			this.key = new SecretKeySpec(raw, "AES");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
	}

	protected void setIv(String iv) {
		try {
			byte[] raw = iv.getBytes("UTF-8");
			this.iv = new IvParameterSpec(raw);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
	}
	
	public String encrypt(String input) {

		String out = null;
		byte[] buffer;
		
		try {
			buffer = input.getBytes("UTF-8");
			initCipher(Cipher.ENCRYPT_MODE);

			encrypted = null;
			
			// Base64.DEFAULT output contains line breaks, which the DEFAULT decode in decrypt
			// accepts.
			encrypted = Base64.encodeToString(cipher.doFinal(buffer), Base64.DEFAULT);

			out = encrypted;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();

		} catch (BadPaddingException e) {
			e.printStackTrace();

		}catch (IllegalArgumentException e) {
			e.printStackTrace();

		}

		return out;
	}
	
	public String decrypt(String input) {

		String out = null;
		byte[] data;
		
		try {
			initCipher(Cipher.DECRYPT_MODE);

			data = Base64.decode(input, Base64.DEFAULT);
			data = cipher.doFinal(data);

			decrypted = null;
			decrypted = new String(data);

			out = decrypted;
			
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();

		} catch (BadPaddingException e) {
			e.printStackTrace();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		}

		return out;
	}
	
	public String getEncrypted() {
		return encrypted;
	}
}
