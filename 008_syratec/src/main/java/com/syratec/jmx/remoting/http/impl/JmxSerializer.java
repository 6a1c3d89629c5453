package com.syratec.jmx.remoting.http.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads the JmxCommand and JmxResult objects in the body of the HTTP messages of one
 * content type.
 */
public interface JmxSerializer {

	void serialize(Object object, OutputStream out) throws IOException;

	/**
	 * Reads one object; the caller casts it to JmxCommand or JmxResult.
	 */
	Object deserialize(InputStream in) throws IOException, ClassNotFoundException;

	String getHttpContentType();
}
