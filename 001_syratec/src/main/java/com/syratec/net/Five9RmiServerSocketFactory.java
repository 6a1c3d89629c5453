/*
 * Creates plain, unencrypted RMI server sockets, with a fixed connection backlog or the JVM
 * default. equals and hashCode depend on the exact class and the backlog.
 */
package com.syratec.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Objects;
import java.util.Optional;

/**
 * Plain RMI server sockets with the given connection backlog (the JVM's default when empty).
 */
public class Five9RmiServerSocketFactory implements RMIServerSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null means the default backlog. It is kept as a nullable Integer, which is serializable,
	 * unlike the Optional passed in.
	 */
	private final Integer backlog;

	public Five9RmiServerSocketFactory(Optional<Integer> backlog) {
		this.backlog = backlog.orElse(null);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		return backlog == null ? new ServerSocket(port) : new ServerSocket(port, backlog);
	}

	@Override
	public boolean equals(Object obj) {
		// Requires an exact class match, so a subclass with the same backlog is never equal.
		return obj != null && obj.getClass() == getClass() && Objects.equals(backlog, ((Five9RmiServerSocketFactory) obj).backlog);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), backlog);
	}
}
