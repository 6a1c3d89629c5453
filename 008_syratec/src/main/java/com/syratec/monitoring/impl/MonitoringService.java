/*
 * Publishes JVM, OS, memory and thread information through MBean attributes and info-only MBean
 * operations. startService runs after injection and sets up shared state: the start-time string,
 * the ThreadMXBean, and reflective handles to ThreadGroup's private nthreads and ngroups counters.
 * If a handle can't be obtained, it stays null and counting falls back to activeCount or
 * activeGroupCount. showThreadDump starts at the root thread group and recurses through
 * appendThreadGroup, which adds to a shared Counter. The dump and the deadlock operations read
 * threadMXBean, so they need startService to have run first.
 */
package com.syratec.monitoring.impl;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = MonitoringService.SERVICE_NAME)
@MBean(objectName = MonitoringService.OBJECT_NAME, description = "Monitoring Service.")
public class MonitoringService {

	public static final String SERVICE_NAME = "Monitoring";

	/**
	 * Built from SERVICE_NAME, so the JMX name and the service name stay in step.
	 */
	public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

	@Inject
	private Logger log;

	/**
	 * Set once in startService as "yyyy/MM/dd HH:mm:ss" local time; exposed read-only.
	 */
	@MBeanFieldAttribute(description = "Service start time", writable = false)
	private String startTime;

	/**
	 * Null until startService assigns it; every thread-inspection operation dereferences it.
	 */
	private ThreadMXBean threadMXBean;
	/**
	 * Null when reflective access failed; getNumThreadsInGroups then uses activeCount instead.
	 */
	private Field threadGroupNumThreadsField;
	private Field threadGroupNumGroupsField;

	public MonitoringService() {
	}

	@MBeanAttribute(description = "Java Version")
	public String getJavaVersion() {
		return System.getProperty("java.version");
	}

	@MBeanAttribute(description = "Java VM")
	public String getJavaVM() {
		return System.getProperty("java.vm.name");
	}

	@MBeanAttribute(description = "OS")
	public String getOS() {
		// A missing property is rendered as the text "null" by string concatenation.
		return "" + System.getProperty("os.name") + ", " + System.getProperty("os.version") + ", " + System.getProperty("os.arch");
	}

	@MBeanAttribute(description = "Total Memory (bytes)")
	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	@MBeanAttribute(description = "Free Memory (bytes)")
	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	@MBeanAttribute(description = "Max Memory (bytes)")
	public long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	@MBeanAttribute(description = "Available Processors")
	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	@MBeanAttribute(description = "Active Thread Count")
	public int getActiveThreadCount() {
		// Counts from the root group, so the estimate covers the whole JVM rather than only the
		// caller's group.
		return getRootThreadGroup().activeCount();
	}

	@MBeanAttribute(description = "Active Thread Group Count")
	public int getActiveThreadGroupCount() {
		return getRootThreadGroup().activeGroupCount();
	}

	@MBeanOperation(description = "Show system properties", impactType = MBeanOperation.ImpactType.INFO)
	public String showSystemProperties() {
		Properties props = System.getProperties();
		Map<Object, Object> copied;
		// Properties is a Hashtable that locks on itself, so holding its lock during the copy
		// keeps other threads from changing it mid-copy; the TreeMap also sorts the output by key.
		synchronized (props) {
			copied = new TreeMap<Object, Object>(props);
		}
		StringBuilder out = new StringBuilder(2048);
		for (Map.Entry<Object, Object> entry : copied.entrySet()) {
			out.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
		}
		return out.toString();
	}

	@MBeanOperation(description = "Show thread dump", impactType = MBeanOperation.ImpactType.INFO)
	public String showThreadDump() {
		StringBuilder out = new StringBuilder(8192);
		ThreadGroup group = getRootThreadGroup();
		Counter counter = new Counter();
		appendThreadGroup(out, 0, group, counter);
		// The totals are known only after the traversal, so the header goes in front of the built
		// text.
		return "Total Threads: " + counter.threadCount + "\nTotal Thread Groups: " + counter.groupCount + "\n" + out;
	}

	@MBeanOperation(description = "Show deadlocked threads", impactType = MBeanOperation.ImpactType.INFO)
	public String showDeadlockedThreads() {
		long[] ids = threadMXBean.findDeadlockedThreads();
		// findDeadlockedThreads returns null, not an empty array, when no thread is deadlocked.
		if (ids == null) {
			return "Not found";
		}
		StringBuilder out = new StringBuilder(2048);
		// A depth of Integer.MAX_VALUE asks for full stack traces; an entry is null if that thread
		// is no longer alive, hence the check below.
		ThreadInfo[] infos = threadMXBean.getThreadInfo(ids, Integer.MAX_VALUE);
		out.append("Found threads: ").append(infos.length).append('\n');
		for (int i = 0; i < infos.length; i++) {
			ThreadInfo ti = infos[i];
			if (ti != null) {
				out.append(ti);
			}
		}
		return out.toString();
	}

	@MBeanOperation(description = "Show monitor deadlocked threads", impactType = MBeanOperation.ImpactType.INFO)
	public String showMonitorDeadlockedThreads() {
		// Detects cycles on object monitors only, while showDeadlockedThreads also covers ownable
		// synchronizers.
		long[] ids = threadMXBean.findMonitorDeadlockedThreads();
		if (ids == null) {
			return "Not found";
		}
		StringBuilder out = new StringBuilder(2048);
		ThreadInfo[] infos = threadMXBean.getThreadInfo(ids, Integer.MAX_VALUE);
		out.append("Found threads: ").append(infos.length).append('\n');
		for (int i = 0; i < infos.length; i++) {
			ThreadInfo ti = infos[i];
			if (ti != null) {
				out.append(ti);
			}
		}
		return out.toString();
	}

	@PostConstruct
	private void startService() {
		log.info("Starting Monitoring");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		startTime = dateFormat.format(Calendar.getInstance().getTime());
		threadMXBean = ManagementFactory.getThreadMXBean();
		try {
			// Reaching a private JDK field can fail, either because the field is absent or because
			// the runtime denies access, so any exception is caught and the fallback is used.
			threadGroupNumThreadsField = ThreadGroup.class.getDeclaredField("nthreads");
			threadGroupNumThreadsField.setAccessible(true);
		} catch (Exception e) {
			log.warn("Exception when getting field 'nthreads' from ThreadGroup class", e);
			threadGroupNumThreadsField = null;
		}
		try {
			threadGroupNumGroupsField = ThreadGroup.class.getDeclaredField("ngroups");
			threadGroupNumGroupsField.setAccessible(true);
		} catch (Exception e) {
			log.warn("Exception when getting field 'ngroups' from ThreadGroup class", e);
			threadGroupNumGroupsField = null;
		}
	}

	@PreDestroy
	private void stopService() {
		log.info("Stopping Monitoring");
	}

	/**
	 * Walks parent links up to the group with no parent, which is the root of the whole tree.
	 */
	private static ThreadGroup getRootThreadGroup() {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		while (group.getParent() != null) {
			group = group.getParent();
		}
		return group;
	}

	/**
	 * Returns the same builder so calls can be chained; an indent of zero or less appends nothing.
	 */
	private static StringBuilder appendIndent(StringBuilder out, int indent) {
		while (indent-- > 0) {
			out.append(' ');
		}
		return out;
	}

	/**
	 * A single mutable instance is passed down the recursion so every level adds to the same
	 * totals.
	 */
	private static class Counter {
		int threadCount = 0;
		int groupCount = 0;
	}

	private int getNumThreadsInGroups(ThreadGroup group) {
		if (threadGroupNumThreadsField != null) {
			try {
				// The counter is read while holding the group's monitor; any reflective or cast
				// failure drops to the public estimate below.
				synchronized (group) {
					return Integer.class.cast(threadGroupNumThreadsField.get(group)).intValue();
				}
			} catch (Exception e) {
				// ignoring
			}
		}
		return group.activeCount();
	}

	private int getNumGroupsInGroups(ThreadGroup group) {
		if (threadGroupNumGroupsField != null) {
			try {
				synchronized (group) {
					return Integer.class.cast(threadGroupNumGroupsField.get(group)).intValue();
				}
			} catch (Exception e) {
				// ignoring
			}
		}
		return group.activeGroupCount();
	}

	private void appendThreadGroup(StringBuilder out, int indent, ThreadGroup group, Counter counter) {
		// The array is sized from the current count, and enumerate fills at most its length, so
		// threads started in between are left out; the returned count is used rather than the
		// array length.
		Thread[] threads = new Thread[getNumThreadsInGroups(group)];
		// false limits enumeration to direct members, since subgroups are covered by recursion;
		// otherwise threads would be counted twice.
		int threadCount = group.enumerate(threads, false);
		counter.threadCount += threadCount;
		ThreadGroup[] groups = new ThreadGroup[getNumGroupsInGroups(group)];
		int groupCount = group.enumerate(groups, false);
		// Only subgroups are added, so the root group itself is not in the total: a root with two
		// subgroups reports 2.
		counter.groupCount += groupCount;
		appendIndent(out, indent).append("Thread Group: \"").append(group.getName());
		out.append("\", threads:").append(threadCount);
		out.append(", groups:").append(groupCount);
		out.append(", max priority:").append(group.getMaxPriority());
		out.append(", daemon:").append(group.isDaemon()).append('\n');
		indent += 4;
		for (int i = 0; i < threadCount; i++) {
			Thread t = threads[i];
			// Null when the thread died after enumeration; such a thread is then left out of the
			// dump.
			ThreadInfo ti = threadMXBean.getThreadInfo(t.getId(), Integer.MAX_VALUE);
			if (ti != null) {
				appendIndent(out, indent).append("Thread: \"").append(ti.getThreadName());
				out.append("\", priority:").append(t.getPriority());
				out.append(", daemon:").append(t.isDaemon());
				out.append(", id:").append(ti.getThreadId());
				out.append(", state:").append(ti.getThreadState());
				if (ti.getLockName() != null) {
					out.append(" on ").append(ti.getLockName());
				}
				if (ti.getLockOwnerName() != null) {
					out.append(" owned by \"").append(ti.getLockOwnerName()).append('"');
				}
				if (ti.isSuspended()) out.append(" (suspended)");
				if (ti.isInNative()) out.append(" (in native)");
				out.append('\n');
				StackTraceElement[] stackTrace = ti.getStackTrace();
				for (int j = 0; j < stackTrace.length; j++) {
					StackTraceElement e = stackTrace[j];
					appendIndent(out, indent).append("    at ").append(e).append('\n');
					// Lock details follow only the top frame, and only for BLOCKED, WAITING or
					// TIMED_WAITING; other states print nothing here.
					if (j == 0 && ti.getLockInfo() != null) {
						Thread.State ts = ti.getThreadState();
						switch (ts) {
							case BLOCKED:
								appendIndent(out, indent).append("    -  blocked on " + ti.getLockInfo()).append('\n');
								break;
							case WAITING:
							case TIMED_WAITING:
								appendIndent(out, indent).append("    -  waiting on " + ti.getLockInfo()).append('\n');
								break;
						}
					}
					for (MonitorInfo mi : ti.getLockedMonitors()) {
						if (mi.getLockedStackDepth() == j) {
							appendIndent(out, indent).append("    -  locked ").append(mi).append('\n');
						}
					}
				}
			}
		}
		// A blank line separates a group's threads from its subgroups.
		out.append('\n');
		for (int i = 0; i < groupCount; i++) {
			ThreadGroup g = groups[i];
			// indent was already raised by 4, so a root header sits at 0, its threads at 4, a
			// child header at 4 and that child's threads at 8.
			appendThreadGroup(out, indent, g, counter);
		}
	}

}
