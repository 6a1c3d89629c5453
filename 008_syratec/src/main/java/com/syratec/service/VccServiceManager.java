package com.syratec.service;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.jmx.dynamic.DynamicMBeanAPI;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.enterprise.context.spi.CreationalContext;
import javax.management.ObjectName;

import org.jboss.logging.Logger;

/**
 * Finds the VCC services (the classes annotated {@code @VccService} in the packages it is given),
 * starts them after the services they depend on, calls their {@code @PostConstruct} and
 * {@code @PreDestroy}, registers those annotated {@code @MBean} with DynamicMBeanAPI and runs their
 * {@code @VccSchedule} methods. Services are created in a CDI container (VccServiceContainer), so
 * that they inject each other, their loggers, and their name and object name.
 * <p>
 * {@link #startServices()} starts the services that have no roles (they run on every host); one of
 * them, the HostRoleService, starts those of this host's roles with {@link #startService(String, Set)}.
 */
public class VccServiceManager {

	private static final Logger log = Logger.getLogger(VccServiceManager.class);

	private static final String DEFAULT_OBJECT_NAME_PREFIX = "five9:service=";

	/**
	 * Set by open and cleared by close, for VccServiceUtils; other threads read it without the
	 * lock.
	 */
	private static volatile VccServiceManager instance;

	private final ClassIndex index;
	private final ClassLoader loader;
	/**
	 * Sorted by name, so listings, startServices and lookups by class go in name order; status and
	 * lookup methods read it without the lock.
	 */
	private final Map<String, Entry> entries = new ConcurrentSkipListMap<>();
	private final List<Class<?>> serviceClasses = new ArrayList<>();
	/**
	 * Services in the order their start completed, dependencies before dependents; stopServices
	 * walks it backwards.
	 */
	private final List<Entry> startOrder = new CopyOnWriteArrayList<>();
	/**
	 * Reentrant: a service started under the lock may call startService or registerService from
	 * its own start.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * The service this thread creates, read by the container's name and object-name beans; saved
	 * and restored around nested creations.
	 */
	private final ThreadLocal<Entry> creating = new ThreadLocal<>();
	/**
	 * The start running on this thread, so an injection starts its service within the same Run.
	 */
	private final ThreadLocal<Run> running = new ThreadLocal<>();
	private final VccServiceContainer container;
	private ScheduledExecutorService scheduler;

	/**
	 * Finds the services in the packages (and their sub-packages) of the class path.
	 */
	public VccServiceManager(String... packages) throws IOException {
		loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader()
				: VccServiceManager.class.getClassLoader();
		index = ClassIndex.scan(loader, packages);
		container = new VccServiceContainer(index, loader);
		for (ClassIndex.Info info : index.all()) {
			if (!info.vccService) {
				continue;
			}
			Class<?> type;
			try {
				// Loaded without initializing the class.
				type = Class.forName(info.name, false, loader);
			} catch (ClassNotFoundException | LinkageError e) {
				log.warnf("VCC service class %s cannot be loaded: %s", info.name, e);
				continue;
			}
			VccService vccService = type.getAnnotation(VccService.class);
			if (vccService == null) {
				continue;
			}
			// Every annotated class goes into the container, also one without a name or with a
			// taken name; only named ones get an entry here.
			serviceClasses.add(type);
			if (!vccService.name().isEmpty()) {
				if (entries.containsKey(vccService.name())) {
					log.warnf("VCC service %s of %s is already defined by %s", vccService.name(), type.getName(),
							entries.get(vccService.name()).type.getName());
					continue;
				}
				entries.put(vccService.name(), new Entry(vccService.name(), type, null, null, false));
			}
		}
	}

	/** @return the service manager whose container is open, or null */
	static VccServiceManager getInstance() {
		return instance;
	}

	/**
	 * Opens the CDI container holding the services and the given classes (e.g. VccLifecycle).
	 */
	public void open(Class<?>... beanClasses) {
		List<Class<?>> roots = new ArrayList<>(serviceClasses);
		roots.addAll(Arrays.asList(beanClasses));
		container.open(this, roots);
		// One thread: the scheduled methods of all services run one at a time, and a long run
		// delays the others.
		scheduler = Executors.newScheduledThreadPool(1, F9ThreadFactoryFactory.newThreadFactory("VccSchedule"));
		// Set last, so VccServiceUtils sees the manager only once container and scheduler exist.
		instance = this;
	}

	/** @return an instance of a class given to {@link #open(Class...)}, injected by the container */
	public <T> T createBean(Class<T> type) {
		return container.select(type);
	}

	/** Closes the container; stop the services before. */
	public void close() {
		// Cleared only if it is still this manager, so closing an older manager keeps a newer one
		// reachable.
		if (instance == this) {
			instance = null;
		}
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		container.close();
	}

	// ---- registry

	/**
	 * Registers a service made at run time from a {@code @VccService} class without a name.
	 *
	 * @param callback called with the new instance before its {@code @PostConstruct}; may be null
	 */
	public void registerService(String name, String objectName, VccServiceCallback<?> callback, Class<?> type) {
		lock.lock();
		try {
			// Names of scanned services count as taken too.
			if (entries.containsKey(name)) {
				throw new VccServiceException("VCC service \"" + name + "\" is already registered");
			}
			entries.put(name, new Entry(name, type, objectName, callback, true));
		} finally {
			lock.unlock();
		}
	}

	/** Stops the service if it runs and forgets it. */
	public void unregisterService(String name) {
		lock.lock();
		try {
			Entry e = entries.get(name);
			if (e == null) {
				return;
			}
			// A running service is stopped first, so its schedules, MBean and instance end.
			if (e.instance != null) {
				stop(e);
			}
			entries.remove(name);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @param role a host role, or null for the services without roles
	 * @return the names of the services of that role
	 */
	public Collection<String> getServicesForRole(String role) {
		Set<String> names = new TreeSet<>();
		for (Entry e : entries.values()) {
			// null selects the services without roles; a role selects those listing it.
			if (role == null ? e.roles.isEmpty() : e.roles.contains(role)) {
				names.add(e.name);
			}
		}
		return names;
	}

	public Collection<String> getServiceDependencies(String name) {
		return Collections.unmodifiableList(entry(name).dependsOn);
	}

	/** @return the object name of the service's MBean, or null */
	public String getServiceObjectName(String name) {
		Entry e = name == null ? null : entries.get(name);
		return e == null ? null : e.objectName;
	}

	public boolean isServiceHaAware(String name) {
		return entry(name).haAware;
	}

	/** @return the status of the service; STOPPED for a name that is not registered */
	public VccServiceStatus getStatus(String name) {
		Entry e = entries.get(name);
		return e == null ? VccServiceStatus.STOPPED : e.status;
	}

	/**
	 * @return the instance of the service
	 * @throws VccServiceNotFoundException when it is not registered or not running
	 */
	public Object getService(String name) {
		Entry e = entries.get(name);
		Object service = e == null ? null : e.instance;
		if (service == null) {
			throw new VccServiceNotFoundException("VCC service \"" + name + "\" "
					+ (e == null ? "is not registered" : "is not running (" + e.status + ")"));
		}
		return service;
	}

	private Entry entry(String name) {
		Entry e = entries.get(name);
		if (e == null) {
			throw new VccServiceNotFoundException("VCC service \"" + name + "\" is not registered");
		}
		return e;
	}

	/** The running instance of a service class, for the VccServiceContext. */
	Object getRunningInstance(Class<?> type) {
		// With several running entries of one class, registered from one template, the first by
		// name is returned.
		for (Entry e : entries.values()) {
			if (e.type == type && e.instance != null) {
				return e.instance;
			}
		}
		return null;
	}

	/**
	 * Starts the service of a class that the service being created injects: an injection is a
	 * dependency too. The same host roles are checked; null when no start runs on this thread.
	 */
	Object startInjected(Class<?> type) {
		Run run = running.get();
		if (run != null) {
			for (Entry e : entries.values()) {
				// Registered entries are skipped: one class may back several of them, so an
				// injection cannot choose; their owner starts them.
				if (e.type == type && !e.registered) {
					return start(e.name, run.hostRoles, run);
				}
			}
		}
		return null;
	}

	/** The name of the service that this thread creates, for the container's injections. */
	String getCreatingServiceName() {
		Entry e = creating.get();
		return e == null ? null : e.name;
	}

	// ---- start

	/**
	 * Starts every service without roles, each after the services it depends on. A service that
	 * cannot start (its start fails, a dependency is not in the build, failed, or makes a cycle)
	 * is logged with the reason, and the others go on.
	 */
	public void startServices() {
		lock.lock();
		try {
			Run run = new Run(null);
			// A Run without host roles: roles of dependencies are not checked here.
			for (String name : getServicesForRole(null)) {
				Entry e = entries.get(name);
				if (e == null || e.registered) {
					continue; // registered at run time by its owner, who starts it
				}
				try {
					start(name, null, run);
				} catch (VccServiceException x) {
					log.errorf("VCC service %s not started: %s", name, x.getMessage());
				}
			}
			StringBuilder out = new StringBuilder();
			out.append("VCC services started: ").append(run.started);
			if (!run.failed.isEmpty()) {
				out.append("; not started: ").append(run.failed.keySet());
			}
			log.info(out);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Starts a service after the services it depends on.
	 *
	 * @param hostRoles the roles of this host: the service and its dependencies must have none or
	 *                  one of them; null checks no roles
	 * @return the running instance
	 */
	public Object startService(String name, Set<String> hostRoles) {
		lock.lock();
		try {
			return start(name, hostRoles, new Run(hostRoles));
		} finally {
			lock.unlock();
		}
	}

	private Object start(String name, Set<String> hostRoles, Run run) {
		Entry e = entries.get(name);
		if (e == null) {
			throw new VccServiceNotFoundException("VCC service \"" + name + "\" is not in this build");
		}
		// STARTING with an instance means its own callback or @PostConstruct asks for it again;
		// STARTING without one means its creation asked for itself, which the path check reports
		// as a cycle.
		if (e.status == VccServiceStatus.STARTED || (e.status == VccServiceStatus.STARTING && e.instance != null)) {
			return e.instance; // starting: by this thread (which holds the lock), from the service's own start
		}
		if (hostRoles != null && !e.roles.isEmpty() && Collections.disjoint(e.roles, hostRoles)) {
			throw new VccServiceException("VCC service \"" + name + "\" runs on roles " + e.roles
					+ ", this host has " + hostRoles);
		}
		// A service that already failed in this run fails again with the same message instead of
		// being retried, e.g. a dependency shared by several services.
		String failure = run.failed.get(name);
		if (failure != null) {
			throw new VccServiceException(failure);
		}
		// path holds the services being started on this run's stack, in order; e.g. path A, B, C
		// and B again gives "B -> C -> B".
		if (!run.path.add(name)) {
			List<String> cycle = new ArrayList<>(run.path);
			cycle = cycle.subList(cycle.indexOf(name), cycle.size());
			cycle.add(name);
			throw new VccServiceException("cyclic dependency " + String.join(" -> ", cycle));
		}
		try {
			// Dependencies start first; a failed one fails this service with "depends on" and its
			// reason.
			for (String dep : e.dependsOn) {
				try {
					start(dep, hostRoles, run);
				} catch (VccServiceException x) {
					throw new VccServiceException("depends on " + dep + ": " + x.getMessage(), x);
				}
			}
			// Restored afterwards, so a start nested in an injection leaves the outer start's run
			// in place.
			Run outer = running.get();
			running.set(run);
			Object service;
			try {
				service = create(e);
			} finally {
				running.set(outer);
			}
			run.started.add(name);
			return service;
		} catch (VccServiceException x) {
			// A start that completed keeps STARTED even if an OnStart observer threw.
			if (e.status != VccServiceStatus.STARTED) {
				e.status = VccServiceStatus.FAIL_STOPPED;
				e.failure = x.getMessage();
			}
			run.failed.put(name, x.getMessage());
			throw x;
		} finally {
			// Leaves the path on success and on failure, so a later dependent reaching it again
			// sees no false cycle.
			run.path.remove(name);
		}
	}

	private Object create(Entry e) {
		log.infof("Starting VCC service %s", e.name);
		// Cleared so a retry after an earlier failure shows only the new outcome.
		e.status = VccServiceStatus.STARTING;
		e.failure = null;
		Entry outer = creating.get();
		creating.set(e);
		boolean constructed = false;
		try {
			CreationalContext<?>[] context = new CreationalContext<?>[1];
			Object service = container.produce(e.type, context);
			e.context = context[0];
			// Set before the callback and @PostConstruct, so a start asked for from within them
			// returns this instance.
			e.instance = service;
			if (e.callback != null) {
				e.callback.call(service);
			}
			container.postConstruct(service);
			// Only a service whose @PostConstruct completed gets its @PreDestroy on clean-up.
			constructed = true;
			if (e.type.isAnnotationPresent(MBean.class)) {
				e.mbeanName = DynamicMBeanAPI.get().registerMBean(service, new ObjectName(e.objectName));
			}
			schedule(e);
			e.status = VccServiceStatus.STARTED;
			startOrder.add(e);
			log.infof("Started VCC service %s", e.name);
		} catch (Exception | LinkageError x) {
			e.status = VccServiceStatus.FAIL_STOPPING;
			log.errorf(x, "VCC service %s failed to start", e.name);
			cleanUp(e, constructed);
			Throwable reason = x;
			// Stops at the first VccServiceException, keeping its message, or at the root cause;
			// the self-cause check ends the loop.
			while (!(reason instanceof VccServiceException) && reason.getCause() != null && reason.getCause() != reason) {
				reason = reason.getCause(); // the container's and reflection's wrappers tell nothing
			}
			throw new VccServiceException("VCC service \"" + e.name + "\" failed to start: " + reason, x);
		} finally {
			creating.set(outer);
		}
		// Fired after the creating service is reset, so an observer's injections are not taken for
		// this service's.
		container.fire(new VccServiceEvents.OnStart(e.name));
		return e.instance;
	}

	private void schedule(Entry e) throws ParseException {
		// Methods of superclasses, private ones included, are scheduled too.
		for (Class<?> c = e.type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				VccSchedule s = m.getAnnotation(VccSchedule.class);
				if (s == null) {
					continue;
				}
				// startDate 10:00 and a period of one hour: at 12:30 the first run is at 13:00, at
				// exactly 12:00 it is at once. A period of zero or less fails the start.
				long period = s.unit().toMillis(s.period());
				// Parsed in the default time zone; a date that does not parse fails the start.
				long first = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.startDate()).getTime();
				long now = System.currentTimeMillis();
				if (first < now) {
					first += ((now - first + period - 1) / period) * period;
				}
				m.setAccessible(true);
				Object service = e.instance;
				// An exception escaping the task would suppress its later runs, so each failure is
				// only logged.
				e.schedules.add(scheduler.scheduleAtFixedRate(() -> {
					try {
						m.invoke(service);
					} catch (Exception x) {
						log.errorf(x, "Scheduled %s of VCC service %s failed", m.getName(), e.name);
					}
				}, first - now, period, TimeUnit.MILLISECONDS));
			}
		}
	}

	// ---- stop

	/** Stops the running services, each before the services it depends on. */
	public void stopServices() {
		lock.lock();
		try {
			// A copy, as cleanUp removes each entry from startOrder; reversed so dependents stop
			// before their dependencies.
			List<Entry> order = new ArrayList<>(startOrder);
			Collections.reverse(order);
			for (Entry e : order) {
				stop(e);
			}
		} finally {
			lock.unlock();
		}
	}

	private void stop(Entry e) {
		if (e.instance == null) {
			return;
		}
		log.infof("Stopping VCC service %s", e.name);
		e.status = VccServiceStatus.STOPPING;
		// A failed clean-up leaves FAIL_STOPPED; when destroying failed, the reason stays in
		// failure.
		if (cleanUp(e, true)) {
			e.status = VccServiceStatus.STOPPED;
			log.infof("Stopped VCC service %s", e.name);
		} else {
			e.status = VccServiceStatus.FAIL_STOPPED;
		}
	}

	/** Ends the schedules, the MBean and the instance of the service; false if a step failed. */
	private boolean cleanUp(Entry e, boolean destroy) {
		boolean clean = true;
		for (ScheduledFuture<?> f : e.schedules) {
			// false lets a run in progress finish.
			f.cancel(false);
		}
		e.schedules.clear();
		if (e.mbeanName != null) {
			try {
				DynamicMBeanAPI.get().unregisterMBean(e.mbeanName);
			} catch (Exception x) {
				log.warnf(x, "Cannot unregister MBean %s", e.mbeanName);
				clean = false;
			}
			e.mbeanName = null;
		}
		// Instance and context are dropped even when @PreDestroy or dispose failed, so the service
		// can start again.
		if (e.instance != null) {
			try {
				if (destroy) {
					container.preDestroy(e.instance);
				}
				container.dispose(e.instance, e.context);
			} catch (Exception x) {
				log.errorf(x, "VCC service %s failed to stop", e.name);
				e.failure = "failed to stop: " + x;
				clean = false;
			}
			e.instance = null;
			e.context = null;
		}
		startOrder.remove(e);
		// A failed start ends in FAIL_STOPPED once cleaned up.
		if (e.status == VccServiceStatus.FAIL_STOPPING) {
			e.status = VccServiceStatus.FAIL_STOPPED;
		}
		return clean;
	}

	// ---- status

	/** Writes every registered service with its status, roles, dependencies and problems. */
	public void dumpStatus(StringBuilder out) {
		out.append("VCC services (").append(entries.size()).append("):\n");
		for (Entry e : entries.values()) {
			out.append("  ").append(e.name).append(": ").append(e.status);
			out.append(" [").append(e.type.getName()).append(']');
			if (!e.roles.isEmpty()) {
				out.append(" roles=").append(e.roles);
			}
			if (!e.dependsOn.isEmpty()) {
				out.append(" dependsOn=").append(e.dependsOn);
			}
			if (e.objectName != null) {
				out.append(" objectName=").append(e.objectName);
			}
			String problem = container.getProblem(e.type);
			if (problem != null) {
				out.append("\n      cannot be created: ").append(problem);
			}
			if (e.failure != null) {
				out.append("\n      ").append(e.failure);
			}
			out.append('\n');
		}
	}

	/** The definition and state of a registered service. */
	private static final class Entry {
		final String name;
		final Class<?> type;
		final String objectName;
		final Set<String> roles;
		final List<String> dependsOn;
		final boolean haAware;
		final VccServiceCallback<?> callback;
		final boolean registered;
		/**
		 * volatile: getStatus, getService and dumpStatus read these without the lock.
		 */
		volatile VccServiceStatus status = VccServiceStatus.STOPPED;
		volatile Object instance;
		volatile String failure;
		CreationalContext<?> context;
		ObjectName mbeanName;
		final List<ScheduledFuture<?>> schedules = new ArrayList<>();

		Entry(String name, Class<?> type, String objectName, VccServiceCallback<?> callback, boolean registered) {
			VccService vccService = type.getAnnotation(VccService.class);
			MBean mbean = type.getAnnotation(MBean.class);
			this.name = name;
			this.type = type;
			this.callback = callback;
			this.registered = registered;
			// An @MBean service without a given object name takes its @MBean's, else the default
			// prefix followed by the service name.
			if (objectName == null && mbean != null) {
				objectName = mbean.objectName().isEmpty() ? DEFAULT_OBJECT_NAME_PREFIX + name : mbean.objectName();
			}
			this.objectName = objectName;
			// No roles and no dependencies when the class has no @VccService.
			this.roles = vccService == null ? Collections.emptySet() : new LinkedHashSet<>(Arrays.asList(vccService.roles()));
			this.dependsOn = vccService == null ? Collections.emptyList() : Arrays.asList(vccService.dependsOn());
			this.haAware = vccService != null && vccService.haAware();
		}
	}

	/** One start: the host roles it checks, the services on the way (for cycles), started and failed. */
	private static final class Run {
		final Set<String> hostRoles;
		/**
		 * Insertion order gives a reported cycle its order.
		 */
		final Set<String> path = new LinkedHashSet<>();
		final List<String> started = new ArrayList<>();
		/**
		 * Service name to failure message, in order of failure.
		 */
		final Map<String, String> failed = new LinkedHashMap<>();

		Run(Set<String> hostRoles) {
			this.hostRoles = hostRoles;
		}
	}
}
