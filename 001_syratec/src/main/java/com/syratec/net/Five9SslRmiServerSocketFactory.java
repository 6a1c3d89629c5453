package com.syratec.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Objects;
import java.util.Optional;

import javax.net.ssl.SSLServerSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * SSL RMI server sockets (of the JVM's default SSL context) with the given connection backlog
 * (the JVM's default when none is given).
 */
public class Five9SslRmiServerSocketFactory extends SslRMIServerSocketFactory {

	private final Integer backlog;

	public Five9SslRmiServerSocketFactory() {
		// No backlog, so sockets come from super as in SslRMIServerSocketFactory.
		this(Optional.<Integer>empty());
	}

	public Five9SslRmiServerSocketFactory(Optional<Integer> backlog) {
		this.backlog = backlog.orElse(null);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		if (backlog == null) {
			return super.createServerSocket(port);
		}
		// With a backlog, the socket comes straight from the default SSLServerSocketFactory and
		// not from super's createServerSocket.
		return SSLServerSocketFactory.getDefault().createServerSocket(port, backlog);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals compares the SSL settings of the parent, and the backlog is compared on top
		// of that.
		return obj != null && obj.getClass() == getClass() && super.equals(obj)
				&& Objects.equals(backlog, ((Five9SslRmiServerSocketFactory) obj).backlog);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), backlog);
	}
}
