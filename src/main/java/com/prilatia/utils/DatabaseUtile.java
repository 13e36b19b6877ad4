package com.prilatia.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects in blob columns by Java serialization; toBytes and getObject are a pair, so
 * whatever is stored must be Serializable.
 */
public class DatabaseUtile {
	/**
	 * Returns the serialized bytes, or null when the object cannot be serialized.
	 */
	public static byte[] toBytes(Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// Closing flushes what the object stream still buffers into bos, so the bytes must be
			// taken only after this line or they can come out cut short.
			oos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads back an object written by toBytes; a null or unreadable blob gives null.
	 */
	public static Object getObject(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
