/*
 * Wraps another factory. Each createSocket variant passes its call to the delegate, then hands the
 * result to configure, which puts the current suite list on SSL sockets. The list starts as the
 * delegate's defaults and can be replaced at any time. Sockets made before a change keep the
 * suites they were given.
 */
package com.syratec.ivr.common.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory that makes its sockets with the cipher suites it is given instead of the
 * defaults, e.g. to leave out suites a server handles badly.
 */
public class NonDefaultSSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;
    /**
     * Volatile, so a list set on one thread is seen by sockets made on another. The setter stores
     * a clone, so later edits to the caller's array do not reach it.
     */
    private volatile String[] enabledCipherSuites;

    public NonDefaultSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
        this.enabledCipherSuites = delegate.getDefaultCipherSuites();
    }

    public void setEnabledCipherSuites(String[] cipherSuites) {
        this.enabledCipherSuites = cipherSuites.clone();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Reports the chosen suites as the defaults, and returns a copy so callers cannot change
        // the stored list.
        return enabledCipherSuites.clone();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        // Still the delegate's list. SSLSocket.setEnabledCipherSuites throws
        // IllegalArgumentException for a name not in it, and configure passes that on to the
        // caller.
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return configure(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is not connected yet, so the suites are set before any handshake.
        return configure(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configure(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configure(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configure(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return configure(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket configure(Socket socket) {
        // A delegate may return a socket that is not an SSLSocket; such a socket is returned
        // unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledCipherSuites(enabledCipherSuites);
        }
        return socket;
    }
}
