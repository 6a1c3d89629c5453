/*
 * Wraps another RMI client and server socket factory so that every connection RMI opens through it
 * is deflate-compressed when written and inflated when read. createSocket wraps each client socket
 * of the wrapped factory in CompressedSocket, and CompressedServerSocket does the same for every
 * connection it accepts. Both ends must therefore use this factory, since the bytes on the wire
 * are a deflate stream. equals and hashCode depend only on the two wrapped factories, so two
 * instances over equal factories count as the same.
 */
package com.syratec.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Objects;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * RMI sockets whose data is deflate-compressed, over the sockets of the wrapped client and
 * server factories (e.g. SSL ones). Each write is flushed through the compressor, so the RMI
 * protocol's request/response exchanges are not held back.
 */
public class CompressedRMISocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Source of the raw client sockets that createSocket wraps; serverFactory plays the same part
	 * for createServerSocket.
	 */
	private final RMIClientSocketFactory clientFactory;
	private final RMIServerSocketFactory serverFactory;

	public CompressedRMISocketFactory(RMIClientSocketFactory clientFactory, RMIServerSocketFactory serverFactory) {
		this.clientFactory = clientFactory;
		this.serverFactory = serverFactory;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return new CompressedSocket(clientFactory.createSocket(host, port));
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		return new CompressedServerSocket(serverFactory.createServerSocket(port));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CompressedRMISocketFactory)) {
			return false;
		}
		CompressedRMISocketFactory other = (CompressedRMISocketFactory) obj;
		// Objects.equals lets either wrapped factory be null; both pairs must match. Because the
		// check uses instanceof, a subclass instance can also be equal.
		return Objects.equals(clientFactory, other.clientFactory) && Objects.equals(serverFactory, other.serverFactory);
	}

	@Override
	public int hashCode() {
		return Objects.hash(clientFactory, serverFactory);
	}

	/** A connected socket seen through compressing streams. */
	static final class CompressedSocket extends Socket {
		/**
		 * The real connection; addresses, ports, state and options are all forwarded to it.
		 */
		private final Socket socket;
		/**
		 * Both streams are created on first request and then reused, so each direction has exactly
		 * one inflater or deflater over the raw stream and all callers share it.
		 */
		private InputStream in;
		private OutputStream out;

		CompressedSocket(Socket socket) {
			this.socket = socket;
		}

		@Override
		public synchronized InputStream getInputStream() throws IOException {
			if (in == null) {
				in = new InflaterInputStream(socket.getInputStream());
			}
			return in;
		}

		@Override
		public synchronized OutputStream getOutputStream() throws IOException {
			if (out == null) {
				// The true argument turns on sync flush, so flush() pushes all pending compressed
				// data to the socket instead of leaving it in the deflater. BEST_SPEED favours low
				// latency over ratio.
				out = new DeflaterOutputStream(socket.getOutputStream(), new Deflater(Deflater.BEST_SPEED), true);
			}
			return out;
		}

		@Override
		public synchronized void close() throws IOException {
			// Flushing first sends any compressed bytes still pending before the raw socket
			// closes; the finally block closes the socket even if the flush throws.
			try {
				if (out != null) {
					out.flush();
				}
			} finally {
				socket.close();
			}
		}

		@Override
		public InetAddress getInetAddress() {
			return socket.getInetAddress();
		}

		@Override
		public InetAddress getLocalAddress() {
			return socket.getLocalAddress();
		}

		@Override
		public int getPort() {
			return socket.getPort();
		}

		@Override
		public int getLocalPort() {
			return socket.getLocalPort();
		}

		@Override
		public SocketAddress getRemoteSocketAddress() {
			return socket.getRemoteSocketAddress();
		}

		@Override
		public SocketAddress getLocalSocketAddress() {
			return socket.getLocalSocketAddress();
		}

		@Override
		public boolean isConnected() {
			return socket.isConnected();
		}

		@Override
		public boolean isClosed() {
			return socket.isClosed();
		}

		/**
		 * Options act on the wrapped socket; the base Socket of this wrapper is never connected
		 * itself.
		 */
		@Override
		public void setTcpNoDelay(boolean on) throws SocketException {
			socket.setTcpNoDelay(on);
		}

		@Override
		public void setKeepAlive(boolean on) throws SocketException {
			socket.setKeepAlive(on);
		}

		@Override
		public void setSoTimeout(int timeout) throws SocketException {
			socket.setSoTimeout(timeout);
		}

		@Override
		public int getSoTimeout() throws SocketException {
			return socket.getSoTimeout();
		}

		@Override
		public String toString() {
			return "Compressed" + socket;
		}
	}

	/** Hands out the accepted sockets of the wrapped server socket as compressed ones. */
	static final class CompressedServerSocket extends ServerSocket {
		/**
		 * The listening socket that does the real work; the implicit super() call leaves this
		 * wrapper's own base ServerSocket unbound.
		 */
		private final ServerSocket serverSocket;

		CompressedServerSocket(ServerSocket serverSocket) throws IOException {
			this.serverSocket = serverSocket;
		}

		@Override
		public Socket accept() throws IOException {
			// Blocks in the wrapped accept, then wraps each connection so the server side also
			// reads and writes compressed data.
			return new CompressedSocket(serverSocket.accept());
		}

		@Override
		public void close() throws IOException {
			serverSocket.close();
		}

		@Override
		public int getLocalPort() {
			return serverSocket.getLocalPort();
		}

		@Override
		public InetAddress getInetAddress() {
			return serverSocket.getInetAddress();
		}

		@Override
		public SocketAddress getLocalSocketAddress() {
			return serverSocket.getLocalSocketAddress();
		}

		@Override
		public boolean isBound() {
			return serverSocket.isBound();
		}

		@Override
		public boolean isClosed() {
			return serverSocket.isClosed();
		}

		@Override
		public void setSoTimeout(int timeout) throws SocketException {
			serverSocket.setSoTimeout(timeout);
		}

		@Override
		public String toString() {
			return "Compressed" + serverSocket;
		}
	}
}
