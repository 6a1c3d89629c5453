/*
 * Base class for RMI remote objects that picks its export port and socket factories from a socket
 * type string, where only "secure" selects SSL and anything else, null included, is treated as
 * plain. The static helpers read configured properties (compression flag, per-type port, optional
 * accept backlog) and build matching client and server socket factories. The protected
 * constructors hand these to UnicastRemoteObject, so an object is exported as soon as it is built.
 * testPorts builds one object of each type and logs a fatal error for any export that fails,
 * keeping them in static fields.
 */
package com.syratec.net;

import com.syratec.util.SystemPropertiesOrganizer;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Optional;

import javax.rmi.ssl.SslRMIClientSocketFactory;

import org.apache.log4j.Logger;

public class Five9RemoteObject extends UnicastRemoteObject {

    public static final String SOCKET_SECURE = "secure";
    public static final String SOCKET_PLAIN = "plain";

    /**
     * Port 0 lets RMI export on any free anonymous port, so no fixed port is needed unless the
     * property sets one.
     */
    private static final int DEFAULT_RMI_SERVER_PORT_PLAIN = 0;
    private static final int DEFAULT_RMI_SERVER_PORT_SSL = 0;

    /**
     * Only the secure branches check this flag, so plain sockets are never wrapped in
     * CompressedRMISocketFactory.
     */
    private static SystemPropertiesOrganizer.BooleanProperty rmiCompressed = new SystemPropertiesOrganizer.BooleanProperty(
            "five9.rmi.compressed", false);

    private static final Logger log = Logger.getLogger(Five9RemoteObject.class);

    public static final SystemPropertiesOrganizer.IntegerProperty serverRmiPortPlain = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.rmi.serverPort.plain", DEFAULT_RMI_SERVER_PORT_PLAIN);

    public static final SystemPropertiesOrganizer.IntegerProperty serverRmiPortSsl = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.rmi.serverPort.secure", DEFAULT_RMI_SERVER_PORT_SSL);

    /**
     * Read once when the class loads; Integer.getInteger yields null, so the Optional is empty,
     * when the property is unset or not a decimal integer.
     */
    public static final Optional<Integer> backlog = Optional
            .ofNullable(Integer.getInteger("five9.rmi.serverBacklog"));

    private static Five9RemoteObject plain;

    private static Five9RemoteObject secure;

    /**
     * Returning null for plain sockets makes UnicastRemoteObject fall back to RMI's default client
     * socket factory.
     */
    public static RMIClientSocketFactory getClientSocketFactory(String socketType) {
        if (socketType != null && socketType.equals(SOCKET_SECURE)) {
            if (rmiCompressed.get()) {
                return new CompressedRMISocketFactory(new SslRMIClientSocketFactory(),
                        new Five9SslRmiServerSocketFactory());
            }
            return new SslRMIClientSocketFactory();
        } else {
            return null;
        }
    }

    /**
     * Plain sockets get a custom server factory only when a backlog is configured; otherwise null
     * selects RMI's default.
     */
    public static RMIServerSocketFactory getServerSocketFactory(String socketType) {
        if (socketType != null && socketType.equals(SOCKET_SECURE)) {
            if (rmiCompressed.get()) {
                return new CompressedRMISocketFactory(new SslRMIClientSocketFactory(),
                        new Five9SslRmiServerSocketFactory(backlog));
            }
            return new Five9SslRmiServerSocketFactory();
        } else if (backlog.isPresent()) {
            return new Five9RmiServerSocketFactory(backlog);
        }
        return null;
    }

    /**
     * With no port properties set both branches give 0, so each socket type exports on an
     * anonymous port.
     */
    public static int getServerRmiPort(String socketType) {
        if (socketType != null && socketType.equals(SOCKET_SECURE)) {
            return serverRmiPortSsl.get();
        }
        return serverRmiPortPlain.get();
    }

    public static void testPorts() {
        // its only purpose is to force a "Failed to export object" exception
        // if a port is taken
        try {
            // Each export is tried on its own and failures are only logged, so this method never
            // throws and the secure export runs even if the plain one failed.
            plain = new Five9RemoteObject(SOCKET_PLAIN);
        } catch (Exception e) {
            log.fatal("Failed to export test RMI object on plain socket ", e);
        }
        try {
            secure = new Five9RemoteObject(SOCKET_SECURE);
        } catch (Exception e) {
            log.fatal("Failed to export test RMI object on secure socket ", e);
        }
    }

    /**
     * Protected constructors allow subclasses to link into the host RMI system (enabling passing of args as proper
     * distributed objects via RMI).
     *
     * @throws java.rmi.RemoteException if initialization or communication fails.
     */
    protected Five9RemoteObject() throws RemoteException {
        this(SOCKET_PLAIN);
    }

    protected Five9RemoteObject(String socketType) throws RemoteException {
        // The port and both factories are derived from the same socketType, so they always
        // describe one transport; a taken port or factory failure surfaces here as
        // RemoteException.
        super(Five9RemoteObject.getServerRmiPort(socketType), getClientSocketFactory(socketType),
                getServerSocketFactory(socketType));
    }

    /**
     * Returns stub for the remote object.
     *
     * @return implementation of "T" interface, specific to object.
     */
    protected <T> T getRemoteStub() {
        try {
            // toStub throws NoSuchObjectException when this object is not currently exported; it
            // is rethrown unchecked, and the cast to T is unchecked, so a wrong T fails at the
            // caller.
            return (T) toStub(this);
        } catch (NoSuchObjectException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        // ObjectOutputStream calls this private hook, so serializing an instance directly always
        // fails; exported objects sent through RMI are normally replaced by their stubs before
        // this point.
        throw new NotSerializableException();
    }

}
