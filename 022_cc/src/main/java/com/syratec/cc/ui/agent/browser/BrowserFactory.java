/*
 * Creates embedded browsers, both JxBrowser (Safari engine on macOS, IE otherwise) and JExplorer
 * IE browsers, and wraps JExplorer WebBrowser objects so their calls run with a timeout. Both
 * create methods are static synchronized, so they share the class lock and only one creation runs
 * at a time. JExplorer construction happens on the Swing event dispatch thread. From other threads
 * the work goes to the shared single-thread executor, which calls invokeAndWait. On the EDT the
 * browser is built directly while a watchdog thread stands by to interrupt it. Proxied WebBrowser
 * calls use the same executor, so they are serialized with creation on one WebBrowserThread.
 */
package com.syratec.cc.ui.agent.browser;

import com.syratec.util.Logger;
import com.syratec.util.Reference;
import com.jniwrapper.win32.ie.BrowserOptions;
import com.jniwrapper.win32.ie.Browsers;
import com.jniwrapper.win32.ie.InternetFeatures;
import com.jniwrapper.win32.ie.WebBrowser;
import com.teamdev.jxbrowser.BrowserType;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

public class BrowserFactory {

	public static final Logger LOG = new Logger(BrowserFactory.class);

	/**
	 * Lower-casing with Locale.ENGLISH keeps default-locale case rules from altering the letters
	 * matched. Any os.name containing "mac" counts as macOS.
	 */
	public static final boolean IS_MACOS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("mac") >= 0;

	/**
	 * A thread pool shared by all JExplorer instances created.
	 * <p/>
	 * It is used to time out browser instance creation as well as calls to IE.
	 */
	static ExecutorService executorService
			= Executors.newSingleThreadExecutor(new ThreadFactory());

	/**
	 * Any failure is logged and then rethrown unchanged to the caller.
	 */
	public synchronized static com.teamdev.jxbrowser.Browser createJxBrowser() throws Throwable {
		LOG.entering("createBrowser");
		com.teamdev.jxbrowser.Browser result = null;
		try {
			if (IS_MACOS) {
				LOG.debug("Attempting to create new JxBrowser(Safari) instance.");
				result = com.teamdev.jxbrowser.BrowserFactory.createBrowser(BrowserType.Safari);
			} else {
				LOG.debug("Attempting to create new JxBrowser(IE) instance.");
				result = com.teamdev.jxbrowser.BrowserFactory.createBrowser(BrowserType.IE);
			}
			LOG.debug("Successfully created new JxBrowser instance.");
		} catch (Throwable error) {
			LOG.error(error);
			throw error;
		}
		return result;
	}

    /**
     * Flattens every flag into one "name:value;name:value" string, for example
     * "isAddOnManagement:true;isBehaviors:false;...", so each feature set takes a single log line.
     */
    private static String internetFeaturesToString(InternetFeatures internetFeatures) {
        StringBuilder app = new StringBuilder();
        app.append("isAddOnManagement:").append(internetFeatures.isAddOnManagement())
                .append(";isBehaviors:").append(internetFeatures.isBehaviors())
                .append(";isBlockInputPrompts:").append(internetFeatures.isBlockInputPrompts())
                .append(";isDisableLegacyCompression:").append(internetFeatures.isDisableLegacyCompression())
                .append(";isDisableMkProtocol:").append(internetFeatures.isDisableMkProtocol())
                .append(";isDisableNavigationSounds:").append(internetFeatures.isDisableNavigationSounds())
                .append(";isDisableTelnetProtocol:").append(internetFeatures.isDisableTelnetProtocol())
                .append(";isFeeds:").append(internetFeatures.isFeeds())
                .append(";isForceAddAndStatus:").append(internetFeatures.isForceAddAndStatus())
                .append(";isGetUrlDomFilepathUnencoded:").append(internetFeatures.isGetUrlDomFilepathUnencoded())
                .append(";isHttpUsernamePasswordDisable:").append(internetFeatures.isHttpUsernamePasswordDisable())
                .append(";isLocalMachineLockDown:").append(internetFeatures.isLocalMachineLockDown())
                .append(";isMimeHandling:").append(internetFeatures.isMimeHandling())
                .append(";isMimeSniffing:").append(internetFeatures.isMimeSniffing())
                .append(";isObjectCaching:").append(internetFeatures.isObjectCaching())
                .append(";isPopupManagement:").append(internetFeatures.isPopupManagement())
                .append(";isProtocolLockDown:").append(internetFeatures.isProtocolLockDown())
                .append(";isRestrictActiveXInstall:").append(internetFeatures.isRestrictActiveXInstall())
                .append(";isRestrictFileDownload:").append(internetFeatures.isRestrictFileDownload())
                .append(";isSafeBindToObject:").append(internetFeatures.isSafeBindToObject())
                .append(";isSecurityBand:").append(internetFeatures.isSecurityBand())
                .append(";isSslux:").append(internetFeatures.isSslux())
                .append(";isUncSavedFileCheck:").append(internetFeatures.isUncSavedFileCheck())
                .append(";isValidateNavigateUrl:").append(internetFeatures.isValidateNavigateUrl())
                .append(";isWindowRestrictions:").append(internetFeatures.isWindowRestrictions())
                .append(";isXmlhttp:").append(internetFeatures.isXmlhttp())
                .append(";isZoneElevation:").append(internetFeatures.isZoneElevation())
        ;
        return app.toString();
    }

	/**
	 * Logs the IE version and every feature set, enables compatibility mode for that version, then
	 * retries creation, choosing the creation path by the current thread.
	 */
	public synchronized static com.jniwrapper.win32.ie.Browser createBrowser() throws Throwable {
		LOG.entering("createBrowser");

        String ieVersion = Browsers.getIEVersion();
        LOG.info("Internet Explorer version: " + ieVersion);

        LOG.info("IE getDisplayMixedContentSetting: " + Browsers.getDisplayMixedContentSetting());
        LOG.info("IE PROCESS_FEATURES: " + internetFeaturesToString(Browsers.PROCESS_FEATURES));
        LOG.info("IE THREAD_FEATURES: " + internetFeaturesToString(Browsers.THREAD_FEATURES));
        LOG.info("IE THREAD_INTERNET_FEATURES: " + internetFeaturesToString(Browsers.THREAD_INTERNET_FEATURES));
        LOG.info("IE THREAD_INTRANET_FEATURES: " + internetFeaturesToString(Browsers.THREAD_INTRANET_FEATURES));
        LOG.info("IE THREAD_LOCALMACHINE_FEATURES: " + internetFeaturesToString(Browsers.THREAD_LOCALMACHINE_FEATURES));
        LOG.info("IE THREAD_RESTRICTED_FEATURES: " + internetFeaturesToString(Browsers.THREAD_RESTRICTED_FEATURES));
        LOG.info("IE THREAD_TRUSTED_FEATURES: " + internetFeaturesToString(Browsers.THREAD_TRUSTED_FEATURES));

        Browsers.turnOnCompatibilityMode(ieVersion);

		com.jniwrapper.win32.ie.Browser result = null;

		// Retry initialization for few times, throw last error when all failed.
		int maxTries = 5;
		// With maxTries 5, the do-while makes a first attempt and then one more each time the
		// post-decrement test sees 5, 4, 3, 2 or 1. That allows up to six attempts, and the logged
		// attempt numbers run from 0 to 5.
		int leftTries = maxTries;

		Throwable x = null;
		do {
			try {
				// invokeAndWait throws if called on the EDT, so the EDT builds the browser
				// directly; any other thread hands the work over and waits with a timeout.
				if (!SwingUtilities.isEventDispatchThread()) {
					result = createFromNonEdtThread();
				} else {
					result = createFromEdtThread();
				}
			} catch (Throwable t) {
				LOG.warn("Attempt #" + (maxTries - leftTries) + " failed");
				// The stack trace is logged only while more than one try remains; every failure is
				// kept in x, so the last one is the one rethrown.
				if (leftTries > 1) {
					LOG.warn(t);
				}
				x = t;
			}
		} while (result == null && leftTries-- > 0);

		// An earlier failure followed by a success is discarded. If every attempt returned null
		// without throwing, x stays null and null is returned.
		if (x != null && result == null) {
			// give up, all attempts was failed
			throw x;
		}

		LOG.exiting("createBrowser", result);
		return result;
	}

	/**
	 * The returned proxy implements only WebBrowser. Its calls are serialized by running them on
	 * the single executor thread, not by locking.
	 */
	public static WebBrowser synchronizedWebBrowser(WebBrowser webBrowser) {
		return BrowserProxy.newInstance(webBrowser);
	}

	/**
	 * Routes every WebBrowser call either straight to the wrapped browser or through the executor
	 * with a timeout, and logs entry and exit of each call.
	 */
	private static class BrowserProxy implements InvocationHandler {

		public static WebBrowser newInstance(WebBrowser webBrowser) {
			return (WebBrowser) Proxy.newProxyInstance(webBrowser.getClass().getClassLoader(),
					new Class[] { WebBrowser.class },
					new BrowserProxy(webBrowser));
		}

		public BrowserProxy(WebBrowser webBrowser) {
			browser = webBrowser;
		}

		private final WebBrowser browser;
		private static final Logger BROWSER_LOG = new Logger(WebBrowser.class);

		public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {

			BROWSER_LOG.entering(method.getName(), args);
			Object result = null;

			// Calls already on a WebBrowserThread or on the jniwrapper message loop thread run
			// directly. A call made on the executor's own thread and then waited on would block
			// until the timeout, because the pool has only one thread.
			if (!(Thread.currentThread() instanceof WebBrowserThread
					|| Thread.currentThread().getClass().getName().contains("com.jniwrapper.win32.MessageLoopThread"))) {

				Callable<Object> doInvoke = new DoInvoke(browser, method, args, BROWSER_LOG);
				Future<Object> f = executorService.submit(doInvoke);
				try {
					// The wait is capped at 8000 ms. On timeout, interruption or cancellation the
					// error is logged and null is returned to the caller.
					result = f.get(8000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					BROWSER_LOG.error("", e);
				} catch (CancellationException e) {
					BROWSER_LOG.error("", e);
				} catch (ExecutionException e) {
					Throwable cause = e.getCause();
					// Method.invoke wraps the browser's exception in InvocationTargetException,
					// and Future.get wraps that in ExecutionException. Unwrapping both lets the
					// caller see the browser's own exception.
					if (cause instanceof InvocationTargetException) {
						throw ((InvocationTargetException) cause).getCause();
					} else {
						BROWSER_LOG.error("unexpected invocation exception: " + e.getMessage(), e);
						throw new RuntimeException("unexpected invocation exception: " + e.getMessage(), e);
					}
				} catch (TimeoutException e) {
					BROWSER_LOG.error("JExplorer operation timed out: " + method.getName(), e);
					BROWSER_LOG.info("TimeoutException, threads dump:\n" + getThreadDump());

					// cancel(true) interrupts the executor thread. Later queued calls start only
					// once that thread leaves the stuck call.
					f.cancel(true);
				}
			} else {
				try {
					result = method.invoke(browser, args);
				} catch (InvocationTargetException e) {
					// The direct path also rethrows the browser's own exception unwrapped; any
					// other reflection failure becomes a RuntimeException.
					throw e.getTargetException();
				} catch (Exception e) {
					BROWSER_LOG.error("unexpected invocation exception: " + e.getMessage(), e);
					throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
				}
			}

			BROWSER_LOG.exiting(method.getName(), result);
			return result;
		}
	}

	/**
	 * Performs the reflective call on the executor thread and logs it. Anything it throws reaches
	 * Future.get as the cause of an ExecutionException.
	 */
	private static class DoInvoke implements Callable<Object> {
		private final Object object;
		private final Method method;
		private final Object[] args;
		private final Logger log;

		DoInvoke(Object object, Method method, Object[] args, Logger log) {
			this.object = object;
			this.method = method;
			this.args = args;
			this.log = log;
		}

		public Object call() throws Exception {
			log.entering(method.getName(), args);
			Object result = method.invoke(object, args);
			log.exiting(method.getName(), result);
			return result;
		}
	}

	/**
	 * Uses the security manager's thread group when there is one, otherwise the creating thread's
	 * group, and numbers thread names from 1.
	 */
	private static class ThreadFactory implements java.util.concurrent.ThreadFactory {
		final ThreadGroup group;
		final AtomicInteger threadNumber = new AtomicInteger(1);
		final String namePrefix;

		ThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() :
					Thread.currentThread().getThreadGroup();
			namePrefix = "WebBrowserThread-";
		}

		public Thread newThread(Runnable r) {
			// A stack size of 0 tells the Thread constructor to use the default size. Each thread
			// is made non-daemon and given the lowest priority.
			Thread t = new WebBrowserThread(group, r,
					namePrefix + threadNumber.getAndIncrement(),
					0);
			if (t.isDaemon())
				t.setDaemon(false);
			if (t.getPriority() != Thread.MIN_PRIORITY)
				t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}
	}

	/**
	 * A marker type: BrowserProxy.invoke checks for it to recognise calls already running on the
	 * executor thread.
	 */
	private static class WebBrowserThread extends Thread {
		public WebBrowserThread(ThreadGroup group, Runnable target, String name, long stackSize) {
			super(group, target, name, stackSize);
		}
	}

	/**
	 * Submits a task to the executor that creates the browser through invokeAndWait on the EDT,
	 * then waits for that task with a timeout.
	 */
	private static com.jniwrapper.win32.ie.Browser createFromNonEdtThread() throws Exception {
		com.jniwrapper.win32.ie.Browser result;
		// Filled in by the EDT when the runnable starts, so the timeout handler can interrupt it.
		// It stays null if the runnable never started, and then nothing is interrupted.
		final Reference<Thread> edtThreadRef = new Reference<Thread>();
		Callable<com.jniwrapper.win32.ie.Browser> cr = new Callable<com.jniwrapper.win32.ie.Browser>() {
			public com.jniwrapper.win32.ie.Browser call() throws Exception {
				final Reference<com.jniwrapper.win32.ie.Browser> browserRef = new Reference<>();
				try {
					LOG.debug("going to invokeAndWait() on the EDT thread to create JExplorer instance");
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							edtThreadRef.set(Thread.currentThread());
							browserRef.set(BrowserFactory.createBrowserInstance());
						}
					});
				} catch (InterruptedException e) {
					LOG.error("JExplorer operation timed out");
					LOG.info("InterruptedException, threads dump:\n" + getThreadDump());
				} catch (InvocationTargetException e) {
					LOG.error("JExplorer operation threw an exception.", e);
				}
				// Null here means invokeAndWait was interrupted or creation threw;
				// InvocationTargetException carries the exception thrown on the EDT.
				return browserRef.get();
			}
		};

		Future<com.jniwrapper.win32.ie.Browser> f = executorService.submit(cr);
		try {
			LOG.debug("Waiting for WebBrowserThread to create an instance of JExplorer.");
			// The wait is capped at 8192 ms.
			result = f.get(8192, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LOG.error("", e);
			LOG.info("InterruptedException, threads dump:\n" + getThreadDump());
			result = null;
		} catch (CancellationException e) {
			LOG.error("", e);
			result = null;
		} catch (ExecutionException e) {
			// RuntimeException causes reach the retry loop unchanged. Any other cause gives null,
			// so createBrowser retries without recording an error.
			final Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			result = null;
		} catch (TimeoutException e) {
			LOG.info("TimeoutException, threads dump:\n" + getThreadDump());
			// Now edt thread is blocked! Try to interrupt it.
			Thread edtThread = edtThreadRef.get();
			if (edtThread != null) {
				edtThread.interrupt();
			}
			f.cancel(true);
			throw e;
		}
		return result;
	}

	/**
	 * Builds the browser on the current EDT while a separate thread waits up to 8000 ms on the
	 * latch and interrupts the EDT if creation has not finished.
	 */
	private static com.jniwrapper.win32.ie.Browser createFromEdtThread() {
		final CountDownLatch latch = new CountDownLatch(1);
		final Thread edtThread = Thread.currentThread();
		// Watchdog thread: interrupts the edt thread if browser instance creation
		// does not finish in time.
		new Thread() {
			public void run() {
				try {
					LOG.debug("Going to wait for an instance of JExplorer to be created and interrupt creator thread if timed out.");
					if (!latch.await(8000, TimeUnit.MILLISECONDS)) {
						LOG.debug("JExplorer creation timed out. Going to interrupt creator thread.");
						edtThread.interrupt();
					}
					LOG.debug("Wait succeeded.");
				} catch (InterruptedException e) {
					LOG.warn("", e);
				}
			}
		}.start();

		com.jniwrapper.win32.ie.Browser result;
		try {
			result = createBrowserInstance();
		} finally {
			// Counting down in finally releases the watchdog whether creation succeeds or throws,
			// so it does not interrupt the EDT after creation has ended.
			latch.countDown();
		}
		return result;
	}

	/**
	 * Runs in doPrivileged, so reading the environment and creating the native browser use this
	 * code's permissions rather than the callers'. Boolean.valueOf is true only for "true" in any
	 * letter case, so an unset variable means a non-isolated instance.
	 */
	static com.jniwrapper.win32.ie.Browser createBrowserInstance() {
		return AccessController.doPrivileged(new PrivilegedAction<com.jniwrapper.win32.ie.Browser>() {
			public com.jniwrapper.win32.ie.Browser run() {
				boolean isolated = Boolean.valueOf(System.getenv(ENV_VARIABLE_NAME_FOR_BROWSER));
				LOG.debug("Attempting to create new JExplorer instance (isolated process: " + isolated + ").");
				final com.jniwrapper.win32.ie.Browser browser = new com.jniwrapper.win32.ie.Browser(new BrowserOptions(isolated));
				LOG.debug("Successfully created new JExplorer instance.");
				return browser;
			}
		});
	}

	private static final String ENV_VARIABLE_NAME_FOR_BROWSER = "FIVE9_JEXPLORER_ISOLATED";

	/**
	 * Includes locked monitors and synchronizers so the timeout logs show which threads hold which
	 * locks. Arrays.toString joins every ThreadInfo string into one bracketed list.
	 */
	private static String getThreadDump() {
		return Arrays.toString(ManagementFactory.getThreadMXBean().dumpAllThreads(true, true));
	}

}
