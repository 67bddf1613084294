package com.lordalix.hinotes.util.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from the byte arrays stored in the database BLOB columns.
 */
public class SerializeUtils {

    /**
     * Null for a null or non-serializable object.
     */
    public static byte[] serialize(Object object) {
        if (object == null)
            return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null for null, empty or unreadable bytes.
     */
    public static Object serializeToObject(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return null;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
