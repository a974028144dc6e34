/*
 * Returns the SHA-1 digest of a string as lowercase hex, or null when the digest or the charset is
 * unavailable.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {
    
    public static String sha1(String text) {
        String encrypted = null;
        try {

            MessageDigest mdSha1 = MessageDigest.getInstance("SHA-1");
            // Each character becomes one ISO-8859-1 byte, so text.length() equals the number of
            // bytes passed.
            mdSha1.update(text.getBytes("iso-8859-1"), 0, text.length());

            encrypted = toHex(mdSha1.digest());

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return encrypted;
    }
    
    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        
        for (byte b: buf) {
            // Emits the high nibble and then the low one; >>> followed by & 0xf removes the sign
            // extension, so byte 0xA5 gives 10 and 5, written as a5.
            int first = (b >>> 4) & 0xf;
            
            for(int i=0; i < 2; i++) {
                if (first >=0 && first <= 9) {
                    result.append((char)('0'+first));
                } else {
                    result.append((char)('a'+first-10));
                }

                first = (b & 0xf);
            }
        }

        return result.toString();
    }
}
