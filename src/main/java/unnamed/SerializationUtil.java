/*
 * Turns any object into a byte array with Java object serialization and reads such bytes back into
 * an object. Both methods log failures through android.util.Log and return null, so callers must
 * check for null.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializationUtil {

    /**
     * Serialize an Object
     * @return the serialized bytes, or null on an I/O error
     */
    public static byte[] serialize(Object object) {
        ObjectOutput out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // writeObject throws an IOException subclass for an object that is not serializable,
            // which ends in the catch and returns null.
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // Closing flushes the ObjectOutputStream's buffer into bos, so toByteArray must come
            // after close to get the complete bytes.
            out.close();
            return bos.toByteArray();
        } catch (IOException ex) {
            Log.e("serializeObject", "error", ex);
        }
        return null;
    }

    /**
     * Deserialize ByteArray into an Object
     * @return the object, or null if it could not be read
     */
    public static Object deserialize(byte[] buffer) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (ClassNotFoundException ex) {
            Log.e("deserializeObject", "class not found error", ex);
        } catch (IOException ex) {
            Log.e("deserializeObject", "io error", ex);
        }

        return null;
    }
}
