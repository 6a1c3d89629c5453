/*
 * Keeps a service active on at most one host at a time. A listener registered at startup receives
 * each host view and picks one host: the first host from the view that is in the allow-list, or
 * the coordinator when there is no allow-list. It then activates the service if this host was
 * picked and deactivates it otherwise. Activation and deactivation, including binding under
 * getActiveName, run as tasks on a single-thread executor. The m_activated flag is changed on the
 * listener thread before the task is queued, so it shows the latest decision rather than completed
 * work. Subclasses supply activateService and deactivateService, and may limit the hosts or react
 * to changes of the expected host.
 */
package com.syratec.inf;

import com.syratec.binding.BindingProvider;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComViewListener;
import com.syratec.dccom.DCComViewProvider;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.util.LoggingRunnable;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

public abstract class VccServiceDCSingletonSupport extends VccServiceSupport {
	private static final String RCSID = "$Id$";

	@Inject
	private Logger log;

	@Inject
	private DCComViewProvider dcComViewProvider;

	@Inject
	private BindingProvider bindingProvider;

	private String m_thisHostName;

	/**
	 * Volatile because the MBean getters read these fields on threads other than the one
	 * delivering views.
	 */
	private volatile boolean m_activated = false;
	private volatile String m_expectedActiveOnHost = null;
	
	private ViewChangeListener dcComViewListener;

	/**
	 * Read and written only inside executor tasks; it records the name that was actually bound, so
	 * deactivation unbinds that name even if getActiveName later returns another.
	 */
	private String boundActiveName = null;

	private ExecutorService m_executor;

	@MBeanAttribute(description = "Service active status")
	public boolean getIsActive() {
		return m_activated;
	}

	@MBeanAttribute(description = "Host where service should be active")
	public String getExpectedActiveOnHost() {
		return m_expectedActiveOnHost;
	}

	// null means no restriction: the coordinator host is selected
	protected Collection<String> getListOfAllowedHostsForActivating() {
		return null;
	}

	protected String getActiveName() {
		return null;
	}
	
	protected void onExpectedHostChanged(String oldHostName, String newHostName) {
	}

	protected abstract void activateService() throws Exception;

	protected abstract void deactivateService();

	@PostConstruct
	private void startService() throws Exception {
		// Resolved once and compared with the selected host on every view.
		m_thisHostName = PropUtil.getThisHostNameEx();
		// One worker thread, so activation and deactivation never overlap and run in the order
		// they were submitted.
		m_executor = Executors.newSingleThreadExecutor(F9ThreadFactoryFactory.newThreadFactory(getClass().getSimpleName()));
		dcComViewListener = new ViewChangeListener();
		// Registered only after the executor exists, because a view callback may submit a task
		// straight away.
		dcComViewProvider.addListener(dcComViewListener);
	}

	@PreDestroy
	protected void stopService() throws Exception {
		// The listener is removed first, so no later view can queue an activation during shutdown.
		dcComViewProvider.removeListener(dcComViewListener);
		if (m_activated) {
			internalDeactivateService();
		}
		// Queued tasks still run after shutdown, including a deactivation submitted just above;
		// the wait is capped at 300 seconds.
		m_executor.shutdown();
		m_executor.awaitTermination(300, TimeUnit.SECONDS);
	}
	
	private class ViewChangeListener implements DCComViewListener {

		@Override
		public void viewDataCenters(Set<String> dataCenterIds) {
			// Do nothing.
		}

		@Override
		public void viewHosts(String coordinator, Set<String> hostNames) {
			// Stays null when an allow-list is given but none of its hosts is in the view.
			String selected = null;
			Collection<String> allowedHosts;
			try {
				// If this call fails, the whole view is skipped, and both the activation state and
				// the expected host stay as they were.
				allowedHosts = getListOfAllowedHostsForActivating();
			} catch (Exception e) {
				log.error("Exception when getting list of allowed host for activating", e);
				return;
			}
			if (allowedHosts != null) {
				// Uses the first allowed host that the set's iterator yields, so with several
				// allowed hosts present the choice follows the set's iteration order.
				for (String hostName : hostNames) {
					if (hostName != null && allowedHosts.contains(hostName)) {
						selected = hostName;
						break;
					}
				}
			} else {
				selected = coordinator;
			}		
			if (log.isTraceEnabled()) {
				log.trace("Active hosts: " + hostNames +
						", allowedHosts: " + allowedHosts +
						", coordinator: " + coordinator +
						", selected: " + selected +
						", we: " + m_thisHostName +
						", activated: " + m_activated);
			}
			log.debug("ID of selected host for this service is " + selected + ", our ID is " + m_thisHostName);
			// A null selection never equals this host name, so having no eligible host deactivates
			// a running service.
			if (m_thisHostName.equals(selected)) {
				if (!m_activated) {
					// activating
					m_activated = true;
					internalActivateService();
				}
			} else {
				if (m_activated) {
					// deactivating
					m_activated = false;
					internalDeactivateService();
				}
			}
			String oldHostName = m_expectedActiveOnHost;
			if (selected != null) {
				m_expectedActiveOnHost = selected;
				// avoid duplicate notifications
				if (!selected.equals(oldHostName)) {
					onExpectedHostChanged(oldHostName, selected);
				}
			} else {
				m_expectedActiveOnHost = null;
				if (oldHostName != null) {
					onExpectedHostChanged(oldHostName, null);
				}
			}
		}

	}

	private void internalActivateService() {
		log.info("Activating service");
		m_executor.submit(new LoggingRunnable(log) {
			@Override
			public void runLogged() throws Exception {
				setErrorLogMessage("While activating");
				String name = getActiveName();
				// A null or empty name means nothing is bound, and only activateService runs.
				if (name != null && name.length() > 0) {
					bindingProvider.bind(name, VccServiceDCSingletonSupport.this);
					boundActiveName = name;
				} else {
					boundActiveName = null;
				}
				activateService();
				log.info("Activated service");
			}
		});
	}

	private void internalDeactivateService() {
		log.info("Deactivating service");
		m_executor.submit(new LoggingRunnable(log) {
			@Override
			public void runLogged() throws Exception {
				setErrorLogMessage("While deactivating");
				// A failed unbind is only logged, so boundActiveName is still cleared and
				// deactivateService still runs.
				try {
					if (boundActiveName != null) {
						bindingProvider.unbind(boundActiveName);
					}
				} catch (Exception e) {
					// just log it, do not rethrow exception to allow deactivation
					log.warn("While deactivating", e);
				}
				boundActiveName = null;
				deactivateService();
				log.info("Deactivated service");
			}
		});
	}
}
