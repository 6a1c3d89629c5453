package com.syratec.constants.client;

/**
 * Names of the system properties, and values, that the applications read from the JVM.
 */
public class SystemConstants {

	/** Name of the domain host this JVM runs. */
	public static final String JVM_DOMAINHOST = "five9.domainhost";

	/** Directory for temporary files. */
	public static final String JVM_JAVA_IO_TMPDIR = "java.io.tmpdir";

	/** Socket type of plain (not encrypted) connections. */
	public static final String JVM_PLAIN = "plain";
}
