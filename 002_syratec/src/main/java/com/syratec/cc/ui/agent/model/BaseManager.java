package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.LongRequestListener;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.ui.UIUtils;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The common part of the agent's managers: the connection, the listeners and the error listeners
 * (called on the event thread), requests run off the event thread with their answer given on it,
 * and the hooks the connection calls as the session goes.
 *
 * @param <L> the listener of the manager
 * @param <EL> the error listener of the manager
 */
public abstract class BaseManager<L, EL> {

    /**
     * One pool serves every manager. It adds threads as needed, so requests do not wait for each
     * other and may finish in any order.
     */
    private static final ExecutorService REQUESTS = Executors.newCachedThreadPool(new NamedThreadFactory("Agent requests"));

    protected final Logger log;
    private final AgentConnection connection;
    private final ListenersProxy<L> listeners;
    /**
     * This calls listeners on the calling thread. The now-notifier uses it from inside the event
     * thread.
     */
    private final ListenersProxy<L> directListeners;
    private final ListenersProxy<EL> errorListeners;
    private final L nowNotifier;

    protected BaseManager(AgentConnection connection, String name, Class<L> listenerClass, Class<EL> errorListenerClass) {
        this.log = new Logger(name);
        this.connection = connection;
        this.listeners = ListenersProxy.createSwingProxy(listenerClass, log.getImpl());
        this.directListeners = ListenersProxy.create(listenerClass, log.getImpl());
        // A null error listener class means this manager tells no errors: adding one throws,
        // removing one does nothing.
        this.errorListeners = errorListenerClass == null ? null : ListenersProxy.createSwingProxy(errorListenerClass, log.getImpl());
        this.nowNotifier = createNowNotifier(listenerClass);
        connection.addManager(this);
    }

    public AgentConnection getConnection() {
        return connection;
    }

    protected CCAgentSession getAgentSession() throws RemoteException {
        return connection.getAgentSession();
    }

    protected AgentData getAgentData() {
        return connection.getAgentData();
    }

    /**
     * Each listener goes into both sets so that it hears the queued notifier and the waiting one
     * alike.
     */
    public void addListener(L listener) {
        listeners.addListener(listener);
        directListeners.addListener(listener);
    }

    public void removeListener(L listener) {
        listeners.removeListener(listener);
        directListeners.removeListener(listener);
    }

    public void addErrorListener(EL listener) {
        if (errorListeners == null) {
            throw new UnsupportedOperationException(getClass().getSimpleName() + " tells no errors");
        }
        errorListeners.addListener(listener);
    }

    public void removeErrorListener(EL listener) {
        if (errorListeners != null) {
            errorListeners.removeListener(listener);
        }
    }

    /** Tells the listeners on the event thread, later when called from another thread. */
    protected L notifier() {
        return listeners.proxy();
    }

    /** Tells the listeners on the event thread and returns when they have heard it. */
    protected L nowNotifier() {
        return nowNotifier;
    }

    /** Tells the error listeners on the event thread. */
    protected EL errorNotifier() {
        if (errorListeners == null) {
            throw new UnsupportedOperationException(getClass().getSimpleName() + " tells no errors");
        }
        return errorListeners.proxy();
    }

    /**
     * Runs the request off the event thread; its listener hears the answer (or the failure) on the
     * event thread. A long request's listener also hears when it starts and ends.
     */
    protected <T> void execute(final BaseRequestCommand<T> command) {
        final RequestListener<T> listener = command.getListener();
        // "started" is queued on the event thread before the request is even handed to the pool.
        // It therefore always runs before "done" or "failed".
        if (listener instanceof LongRequestListener) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    ((LongRequestListener<T>) listener).started();
                }
            });
        }
        REQUESTS.execute(new Runnable() {
            public void run() {
                log.debug("request " + command.getName());
                final T result = command.process();
                // With no listener, the request still runs and its result is dropped.
                if (listener == null) {
                    return;
                }
                UIUtils.swingInvokeLater(new Runnable() {
                    public void run() {
                        try {
                            // Success is told by the missing error, not by the result, so a null
                            // result still counts as done.
                            if (command.getError() == null) {
                                listener.done(result);
                            } else {
                                listener.failed(command.getError(), command.getDetails());
                            }
                        } finally {
                            // "ended" is in a finally block so a long request's listener hears it
                            // even when "done" or "failed" throws.
                            if (listener instanceof LongRequestListener) {
                                ((LongRequestListener<T>) listener).ended();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The command for a message of the agent topic, or null when this manager does not take the
     * message. The connection runs the command in the order the messages came.
     */
    protected Runnable getMessageCommand(int messageCode, Message message, Object body) throws JMSException {
        return null;
    }

    /** The session has been created and the agent starts working. */
    void startWork() {
    }

    /** The connection to the server is lost. */
    void connectionLost() {
    }

    /** The session is there again after the connection was lost. */
    void postReconnect(LoginType loginType) {
    }

    private L createNowNotifier(Class<L> listenerClass) {
        return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                new InvocationHandler() {
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        // Calls like equals, hashCode and toString are answered by the manager and
                        // never reach the listeners.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(BaseManager.this, args);
                        }
                        Runnable call = new Runnable() {
                            public void run() {
                                try {
                                    method.invoke(directListeners.proxy(), args);
                                } catch (IllegalAccessException e) {
                                    log.error("cannot notify " + method.getName(), e);
                                } catch (InvocationTargetException e) {
                                    // A listener's exception is logged with its own cause and is
                                    // not passed back to the caller.
                                    log.error("notification " + method.getName() + " failed", e.getCause());
                                }
                            }
                        };
                        UIUtils.swingInvokeAndWait(call);
                        // Returning null means listener methods must return void or an object. For
                        // a primitive return type, the proxy call would throw.
                        return null;
                    }
                }));
    }
}
