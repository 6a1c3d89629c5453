package com.syratec.inf.maintenance;

import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.maintenance.distributed.ConnectionListener;
import com.syratec.inf.maintenance.distributed.Invocation;
import com.syratec.inf.maintenance.distributed.Pinger;
import com.syratec.util.Pair;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;

import org.jboss.remoting.Client;
import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.ServerInvocationHandler;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.callback.InvokerCallbackHandler;
import org.jboss.remoting.transport.Connector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements remote object invocation mechanism used by Switchover
 * system to invoke actions on services such as database and webservice.
 *
 * <p>
 * The basic contract is: <br>
 *
 * on a server side call {@link #start(String)} method <br>
 * when peer server is found call {@link #connect(String, String, com.syratec.inf.maintenance.distributed.ConnectionListener)} <br>
 * obtain a proxy by calling {@link #createRemoteClient(String, Class, String)} method <br>
 * invoke operations on this proxy <br>
 *
 * on a client API:
 * <br>
 * when the server knows about the client it continues to
 * {@link #connect(String, String, com.syratec.inf.maintenance.distributed.ConnectionListener)} <br>
 */
public class RemoteCallsManager {
    private final static Logger log = LoggerFactory.
            getLogger(RemoteCallsManager.class);
    private Connector serverConnector = null;
    /**
     * Keyed by peer locator, each entry holds the shared client and the number of domains using
     * it. All domains connected to the same locator share one client, which is disconnected only
     * when the count drops to zero.
     */
    private final ConcurrentHashMap<String, Pair<Client, Integer>>
            invocationClientsByLocator = new ConcurrentHashMap<String, Pair<Client, Integer>>();
    /**
     * Maps each domain to at most one client. Proxies look up their client here on every call.
     */
    ConcurrentHashMap<String, Client> invocationClientsByDomain = new ConcurrentHashMap<String, Client>();
    /**
     * Can be overridden with a system property. A non-numeric value fails class initialization
     * with NumberFormatException, and the same holds for the timeout below.
     */
    private final static int PING_PERIOD_MS = Integer.valueOf(System.
            getProperty("com.syratec.inf.maintenance.pingPeriodMs", "4000"));
    private final static int CONNECTION_TIMEOUT_MS = Integer.valueOf(System.
            getProperty("com.syratec.inf.maintenance.connectionTimeoutMs",
            "15000"));
    private final static String SUBSYSTEM = "_remote_calls_manager";
    /**
     * Maps a service id to the object that executes its calls on this server.
     */
    private final ConcurrentHashMap<String, Object> handlers =
            new ConcurrentHashMap<String, Object>();

    /**
     * Register a remote call handler.
     *
     * @param id handler id
     * @param handler object implementing the method calls for the id
     */
    public void registerRemoteCallHandler(final String id,
                                          final Object handler) {
        // A duplicate id is rejected instead of replacing the handler already registered.
        if (handlers.containsKey(id)) {
            throw new IllegalArgumentException("Service " + id + " is " +
                    "already registered");
        }
        handlers.put(id, handler);
    }

    /**
     * Unregister a remote call handler.
     *
     * @param id handler id
     * @return the removed handler or null if none was registered
     */
    public Object unregisterRemoteCallHandler(final String id) {
        return handlers.remove(id);
    }

    /**
     * Create a proxy for a remote maintenance service.
     *
     * @param <T> service interface
     * @return proxy delegating calls to the service connected for the domain
     */
    public <T> T createRemoteClient(final String id,
                                    final Class<T> clazz,
                                    final String domain) {
        log.debug("create a client for " + id);
        // The proxy keeps only the id and domain and resolves the client on each call. It can be
        // created before connect, and after a reconnect it uses the new client.
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(),
                new Class[] {clazz}, new RemoteCallClient(id, domain));
    }

    Pinger pinger = null;

    /**
     * Start a server on the specified locator.
     *
     * @param serverLocator server locator
     * @throws RuntimeInfException
     */
    public synchronized void start(final String serverLocator) throws
            RuntimeInfException {
        log.info("start");
        // Calling start again while the connector is running does nothing.
        if (serverConnector != null && serverConnector.isStarted()) {
            return;
        }
        try {
            // The pinger is created only here, so connect and disconnect rely on start having run
            // first. Each start that gets past the check above builds a new pinger with its own
            // 4-thread scheduler.
            pinger = new Pinger(serverLocator, PING_PERIOD_MS,
                    CONNECTION_TIMEOUT_MS,
                    Executors.newScheduledThreadPool(4));
            InvokerLocator locator = new InvokerLocator(serverLocator);
            serverConnector = new Connector(locator);
            serverConnector.create();
            serverConnector.addInvocationHandler(SUBSYSTEM,
                    new RemoteCallServerHandler());
            serverConnector.start();
            log.info("started at: " + locator);
        } catch (Exception e) {
            throw new MaintenanceRemoteCommunicationException("start failed",
                    e);
        }
    }

    /**
     * Make this manager a client to the peerLocator.
     *
     * @param peerLocator peer server locator
     * @param domain
     * @param listener listener to report errors
     * @throws RuntimeInfException
     */
    public synchronized void connect(final String peerLocator,
                                     final String domain,
                                     final ConnectionListener listener)
            throws RuntimeInfException {
        log.info("connect: domain=" + domain + " locator=" + peerLocator);
        // A domain may be connected only once and must be disconnected before connecting again.
        if (invocationClientsByDomain.get(domain) != null) {
            throw new RuntimeInfException("This domain is already connected" +
                    ".");
        }
        try {
            Pair<Client, Integer> invocationDesc =
                    invocationClientsByLocator.get(peerLocator);
            // Reuse the client already open for this locator and count one more domain on it.
            if (invocationDesc != null) {
                // already exists in a cache
                if (!invocationDesc.first.isConnected()) {
                    invocationDesc.first.connect();
                }
                if (listener != null) {
                    pinger.addListener(peerLocator, listener, domain);
                }
                pinger.startClient(invocationDesc.first, peerLocator);
                // The cached pair is changed in place, so the map entry sees the new count.
                invocationDesc.second++;
                invocationClientsByDomain.put(domain, invocationDesc.first);
                return;
            }
            InvokerLocator locator = new InvokerLocator(peerLocator);
            Client invocationClient = new Client(locator);
            invocationClient.connect();
            // For a new client, pinging starts only when a listener is given.
            if (listener != null) {
                pinger.addListener(peerLocator, listener, domain);
                pinger.startClient(invocationClient, peerLocator);
            }
            invocationDesc = new Pair<Client, Integer>(invocationClient, 1);
            invocationClientsByLocator.put(peerLocator, invocationDesc);
            invocationClientsByDomain.put(domain, invocationClient);
        } catch (Exception e) {
            throw new MaintenanceRemoteCommunicationException(
                    "connect failed.", e);
        }
    }

    /**
     * Disconnect server at the peerLocator.
     *
     * @param peerLocator peer server locator
     * @param domain
     */
    public synchronized void disconnect(final String peerLocator,
                                        final String domain) {
        log.info("disconnect doamin=" + domain + " locator=" +
                peerLocator);
        // For an unknown domain there is nothing to release, and the locator count is left
        // untouched.
        if (invocationClientsByDomain.remove(domain) == null) {
            return;
        }
        final Pair<Client, Integer> invocationDesc =
                invocationClientsByLocator.get(peerLocator);
        if (invocationDesc != null) {
            try {
                // When the last domain on this locator leaves, the client is closed, removed from
                // the cache and no longer pinged. Otherwise only this domain's listener is
                // removed.
                invocationDesc.second--;
                if (invocationDesc.second <= 0) {
                    invocationDesc.first.disconnect();
                    invocationClientsByLocator.remove(peerLocator);
                    pinger.stop(peerLocator);
                } else {
                    pinger.removeListener(domain);
                }
            } catch (Exception e) {
                log.warn("Can't disconnect", e);
            }
        } else {
            log.warn("not connected. " + peerLocator);
        }
    }

    public class RemoteCallClient implements InvocationHandler {
        private final String id;
        private final String domain;

        RemoteCallClient(final String id, final String domain) {
            this.id = id;
            this.domain = domain;
        }

        /**
         * Fails with IllegalStateException until connect has registered a client for the domain.
         */
        @Override
        public Object invoke(final Object proxy,
                             final Method method,
                             final Object[] args) throws Throwable {
            final Client invocationClient =
                    invocationClientsByDomain.get(domain);
            if (invocationClient == null) {
                throw new IllegalStateException("not connected yet");
            }
            try {
                return invocationClient.invoke(new Invocation(method, args, id));
            } catch (Throwable e) {
                // look for an I/O failure in the first few causes
                int i = 0;
                // Checks the exception and up to four of its causes. If an IOException is among
                // them, the original exception is reported to the pinger as a dropped connection.
                // The exception is rethrown unchanged either way.
                for (Throwable t = e;
                     t != null && i < 5;
                     t = t.getCause(), i++) {
                    if (t instanceof IOException) {
                        pinger.onConnectionDropped(domain, e);
                        break;
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Handler of all invocations received by the server. Delegates calls to
     * corresponding services.
     */
    class RemoteCallServerHandler implements ServerInvocationHandler {
        @Override
        public void addListener(final InvokerCallbackHandler callbackHandler) {
        }

        @Override
        public void removeListener(final InvokerCallbackHandler callbackHandler) {
        }

        @Override
        public void setInvoker(final ServerInvoker invoker) {
        }

        @Override
        public void setMBeanServer(final MBeanServer server) {
        }

        @Override
        public Object invoke(final InvocationRequest req) throws Throwable {
            // Ping requests are answered with null and never reach a handler. Any other parameter
            // must be an Invocation, or the cast fails.
            if (pinger.ping(req.getParameter())) {
                return null;
            }
            final Invocation invocation = (Invocation) req.getParameter();
            final Object handler =
                    handlers.get(invocation.getServiceId());
            if (handler == null) {
                throw new MaintenanceRemoteCommunicationException("Invalid " +
                        "service id: " + invocation.getServiceId());
            }
            // Unwrap the reflection wrapper so the caller receives the service's own exception.
            try {
                return invocation.invokeOn(handler);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /**
     * Only the connector is stopped; clients, handlers and the pinger are left as they are.
     */
    public void stop() {
        log.info("stop");
        if (serverConnector == null) {
            log.warn("not started");
            return;
        }
        serverConnector.stop();
    }

    @Override
    public String toString() {
        // Prints the client cache by locator, then one registered handler id per line.
        final StringBuilder sb = new StringBuilder();
        sb.append(invocationClientsByLocator);
        for (final String id : handlers.keySet()) {
            sb.append("\n").append(id);
        }
        return sb.toString();
    }
}
