/*
 * Writes and reads JmxCommand and JmxResult objects with standard Java object streams. Classes are
 * resolved through the thread's context class loader when one is set.
 */
package com.syratec.jmx.remoting.http.impl.serializers;

import com.syratec.jmx.remoting.http.impl.JmxSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Java serialization, content type application/x-java-serialized-object.
 */
public class JmxJavaSerializer implements JmxSerializer {

	public static final String CONTENT_TYPE = "application/x-java-serialized-object";

	@Override
	public void serialize(Object object, OutputStream out) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		// The stream is flushed but not closed, so the caller's output stream stays open for its
		// own use.
		oos.writeObject(object);
		oos.flush();
	}

	@Override
	public Object deserialize(InputStream in) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// The context loader is tried first so that classes visible only to the
				// application resolve; otherwise the default resolution applies.
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException e) {
						// fall back to the default resolution
					}
				}
				return super.resolveClass(desc);
			}
		};
		return ois.readObject();
	}

	@Override
	public String getHttpContentType() {
		return CONTENT_TYPE;
	}
}
