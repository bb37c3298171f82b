package org.vallavik.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through serialization; the object and all it holds must be Serializable.
 */
public class ObjectCloner {

	/**
	 * Everything reachable from o is written and read back, so the copy shares no objects with it;
	 * transient fields come back as defaults.
	 */
	public static Object deepCopy(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Object copy = in.readObject();
		in.close();
		return copy;
		}
	}
