package com.syratec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable objects.
 */
public final class SerializableObject {

	private SerializableObject() {
	}

	/**
	 * A copy made by serializing the object and reading it back (null for null). The object must
	 * be serializable at run time; its static type need not say so (e.g. a storage's element type).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
				@Override
				protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						// The object's own class loader is tried first, so classes it can see but
						// the default lookup cannot are still read back. Otherwise the default
						// resolution applies.
						return Class.forName(desc.getName(), false, object.getClass().getClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			}) {
				return (T) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			// E.g. a non-serializable field gives a NotSerializableException, which is rethrown
			// here unchecked.
			throw new IllegalStateException("Cannot copy " + object.getClass().getName(), e);
		}
	}
}
