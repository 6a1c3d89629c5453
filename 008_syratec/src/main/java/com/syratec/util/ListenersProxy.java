package com.syratec.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

/**
 * Keeps listeners of type L and gives a {@link #proxy()} of type L that passes each call on to
 * all of them. A listener that throws is logged and the others are still called. Variants call
 * the listeners on the Swing event thread, through an executor, or hold them weakly (a listener
 * nobody else refers to is dropped).
 */
public class ListenersProxy<L> implements Listenable<L> {

	/**
	 * Decides where the call to all listeners runs: at once, on the Swing event thread, or in an
	 * executor.
	 */
	private interface Dispatcher {
		void dispatch(Runnable call);
	}

	private static final Dispatcher DIRECT = new Dispatcher() {
		@Override
		public void dispatch(Runnable call) {
			// Runs on the caller's thread, before the proxy call returns.
			call.run();
		}
	};

	private static final Dispatcher SWING = new Dispatcher() {
		@Override
		public void dispatch(Runnable call) {
			// On the event thread the call runs at once; elsewhere it is queued, and the proxy
			// call returns before any listener has run.
			if (SwingUtilities.isEventDispatchThread()) {
				call.run();
			} else {
				SwingUtilities.invokeLater(call);
			}
		}
	};

	/** Where failures (and, when asked, the calls) are logged. */
	private interface Log {
		void error(String message, Throwable t);

		void debug(String message);

		boolean isDebugEnabled();
	}

	private final Class<L> listenerClass;
	private final boolean weak;
	/**
	 * Only createLoggedSwingWeakProxy sets this.
	 */
	private final boolean logCalls;
	private final Dispatcher dispatcher;
	private final Log log;
	/**
	 * Holds either the listeners themselves or WeakReferences to them, depending on weak.
	 * Copy-on-write, so current() and removeListener can remove entries while looping.
	 */
	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();
	private final L proxy;

	private ListenersProxy(Class<L> listenerClass, boolean weak, boolean logCalls, Dispatcher dispatcher, Log log) {
		this.listenerClass = listenerClass;
		this.weak = weak;
		this.logCalls = logCalls;
		this.dispatcher = dispatcher;
		this.log = log;
		// The proxy implements listenerClass only; Proxy requires it to be an interface visible
		// from its own class loader.
		this.proxy = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(),
				new Class<?>[] { listenerClass }, new Handler()));
	}

	private static Log log(final org.apache.log4j.Logger logger) {
		// A null logger falls back to the log4j logger of this class.
		final org.apache.log4j.Logger l = logger != null ? logger : org.apache.log4j.Logger.getLogger(ListenersProxy.class);
		return new Log() {
			@Override
			public void error(String message, Throwable t) {
				l.error(message, t);
			}

			@Override
			public void debug(String message) {
				l.debug(message);
			}

			@Override
			public boolean isDebugEnabled() {
				return l.isDebugEnabled();
			}
		};
	}

	private static Log log(final org.jboss.logging.Logger l) {
		return new Log() {
			@Override
			public void error(String message, Throwable t) {
				l.error(message, t);
			}

			@Override
			public void debug(String message) {
				l.debug(message);
			}

			@Override
			public boolean isDebugEnabled() {
				return l.isDebugEnabled();
			}
		};
	}

	public static <L> ListenersProxy<L> create(Class<L> listenerClass) {
		return create(listenerClass, null);
	}

	public static <L> ListenersProxy<L> create(Class<L> listenerClass, org.apache.log4j.Logger logger) {
		return new ListenersProxy<L>(listenerClass, false, false, DIRECT, log(logger));
	}

	/** The listeners are called on the Swing event thread. */
	public static <L> ListenersProxy<L> createSwingProxy(Class<L> listenerClass, org.apache.log4j.Logger logger) {
		return new ListenersProxy<L>(listenerClass, false, false, SWING, log(logger));
	}

	/** The listeners are held weakly. */
	public static <L> ListenersProxy<L> createWeakProxy(Class<L> listenerClass, org.apache.log4j.Logger logger) {
		return new ListenersProxy<L>(listenerClass, true, false, DIRECT, log(logger));
	}

	/** The listeners are held weakly and called on the Swing event thread. */
	public static <L> ListenersProxy<L> createSwingWeakProxy(Class<L> listenerClass, org.apache.log4j.Logger logger) {
		return new ListenersProxy<L>(listenerClass, true, false, SWING, log(logger));
	}

	/** Like {@link #createSwingWeakProxy}, and each call is logged at debug level. */
	public static <L> ListenersProxy<L> createLoggedSwingWeakProxy(Class<L> listenerClass, org.apache.log4j.Logger logger) {
		return new ListenersProxy<L>(listenerClass, true, true, SWING, log(logger));
	}

	/** Each call to the proxy is passed to the listeners by the executor. */
	public static <L> ListenersProxy<L> createAsyncProxy(Class<L> listenerClass, final Executor executor, org.jboss.logging.Logger logger) {
		return new ListenersProxy<L>(listenerClass, false, false, new Dispatcher() {
			@Override
			public void dispatch(Runnable call) {
				executor.execute(call);
			}
		}, log(logger));
	}

	/** The object that passes its calls on to all listeners. */
	public L proxy() {
		return proxy;
	}

	@Override
	public void addListener(L listener) {
		// No duplicate check: a listener added twice is called twice. When weak, the caller must
		// keep its own reference, or the listener may be collected and silently dropped.
		listeners.add(weak ? new WeakReference<L>(listener) : listener);
	}

	@Override
	public void removeListener(L listener) {
		for (Object held : listeners) {
			// Compared by identity, not equals; every holding of the listener is removed.
			if (resolve(held) == listener) {
				listeners.remove(held);
			}
		}
	}

	public boolean isEmpty() {
		// Calling current() also drops weak listeners that have been collected.
		return current().isEmpty();
	}

	private Object resolve(Object held) {
		// A WeakReference is unwrapped only in weak mode, so a listener that is itself a
		// WeakReference is called as it is otherwise.
		return held instanceof WeakReference && weak ? ((WeakReference<?>) held).get() : held;
	}

	/** The listeners still held (weak ones that are gone are dropped). */
	private List<Object> current() {
		List<Object> result = new ArrayList<Object>();
		// The iterator is over a snapshot, so removing a collected reference here does not upset
		// the loop.
		for (Iterator<Object> it = listeners.iterator(); it.hasNext();) {
			Object held = it.next();
			Object listener = resolve(held);
			if (listener == null) {
				listeners.remove(held);
			} else {
				result.add(listener);
			}
		}
		return result;
	}

	private final class Handler implements InvocationHandler {

		@Override
		public Object invoke(Object self, final Method method, final Object[] args) throws Throwable {
			// equals, hashCode and toString of the proxy are answered here and never reach the
			// listeners.
			if (method.getDeclaringClass() == Object.class) {
				return invokeObjectMethod(self, method, args);
			}
			// The targets are fixed at call time. A queued dispatch still calls them, even if they
			// were removed or would have been collected before it runs.
			final List<Object> targets = current();
			if (logCalls && log.isDebugEnabled()) {
				log.debug(listenerClass.getSimpleName() + "." + method.getName() + " to " + targets.size() + " listener(s)");
			}
			dispatcher.dispatch(new Runnable() {
				@Override
				public void run() {
					for (Object target : targets) {
						try {
							method.invoke(target, args);
						} catch (InvocationTargetException e) {
							// The listener's own exception is logged unwrapped; any other failure
							// means the method could not be called on it.
							log.error("Listener " + target + " failed in " + method.getName(), e.getCause());
						} catch (Exception e) {
							log.error("Listener " + target + " could not be called: " + method.getName(), e);
						}
					}
				}
			});
			// The listeners' return values are discarded, because with queued dispatch they have
			// not run yet. The caller gets null, false or zero.
			return defaultValue(method.getReturnType());
		}

		private Object invokeObjectMethod(Object self, Method method, Object[] args) {
			if ("equals".equals(method.getName())) {
				// The proxy equals only itself.
				return self == args[0];
			}
			if ("hashCode".equals(method.getName())) {
				return System.identityHashCode(self);
			}
			// toString is the only other Object method a proxy passes to its handler.
			return "ListenersProxy<" + listenerClass.getSimpleName() + ">";
		}
	}

	/**
	 * The boxed zero of a primitive return type. A null for a primitive return would make the
	 * proxy call throw NullPointerException.
	 */
	private static Object defaultValue(Class<?> type) {
		if (!type.isPrimitive() || type == void.class) {
			return null;
		}
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == char.class) {
			return Character.valueOf((char) 0);
		}
		if (type == long.class) {
			return 0L;
		}
		if (type == float.class) {
			return 0f;
		}
		if (type == double.class) {
			return 0d;
		}
		if (type == byte.class) {
			return (byte) 0;
		}
		if (type == short.class) {
			return (short) 0;
		}
		// The only primitive left is int.
		return 0;
	}
}
