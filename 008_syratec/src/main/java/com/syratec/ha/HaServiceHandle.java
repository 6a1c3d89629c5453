/*
 * Handle given to a component, implementing AmfHandle on top of the HA manager's CSI manager,
 * request dispatcher and component registry. The handle is valid only while all three references
 * are non-null. finalizeHandle clears them, after which registration and responses fail with
 * AisBadHandleException. Components register through the inner ComponentRegistryImpl, which
 * reports this handle to the registry, and answer requests through response, which forwards a
 * BasicResponse to the dispatcher. Other AmfHandle operations throw UnsupportedOperationException.
 */
package com.syratec.ha;

import java.nio.channels.SelectableChannel;

import org.apache.log4j.Logger;
import org.saforum.ais.AisBadHandleException;
import org.saforum.ais.AisInvalidParamException;
import org.saforum.ais.AisLibraryException;
import org.saforum.ais.AisStatus;
import org.saforum.ais.DispatchFlags;
import org.saforum.ais.amf.AmfHandle;
import org.saforum.ais.amf.ComponentRegistry;
import org.saforum.ais.amf.CsiManager;
import org.saforum.ais.amf.ErrorReporting;
import org.saforum.ais.amf.Healthcheck;
import org.saforum.ais.amf.ProcessMonitoring;
import org.saforum.ais.amf.ProtectionGroupManager;

public class HaServiceHandle implements AmfHandle {

	private static final String RCSID = "$Id$";

	protected final Logger log;
	
	/**
	 * These three fields are volatile so that clearing them in finalizeHandle on one thread is
	 * seen by validity checks on other threads.
	 */
	private volatile HaCsiManager m_csiManager;
	private volatile HaRequestDispatcher m_requestDispatcher;
	private volatile HaComponentRegistry m_componetRegistry;
	private String m_createdComponentName;
	private AmfHandle.Callbacks m_callbacks;
	private ComponentRegistryImpl m_compRegRecord;
	
	public HaServiceHandle(AmfHandle.Callbacks callbacks, String componentName, HaCsiManager csiManager, HaRequestDispatcher dispatcher, HaComponentRegistry componetRegistry) {
		m_callbacks = callbacks;
		m_createdComponentName = componentName;
		m_csiManager = csiManager;
		m_requestDispatcher = dispatcher;
		m_componetRegistry = componetRegistry;
		m_compRegRecord = new ComponentRegistryImpl();
		
		// The logger category ends with the component name and the callbacks' hash code, so
		// several handles for one component log separately; toString uses the same suffix.
		log=Logger.getLogger(HaServiceHandle.class.getName()+"."+m_createdComponentName+"."+m_callbacks.hashCode());
		log.debug("callbacks: setCsiCallback="+callbacks.setCsiCallback
			+", removeCsiCallback="+callbacks.removeCsiCallback
			);
	}
	
	/**
	 * An inner class, so it reads the outer handle's name, log and registry; of its methods only
	 * registerComponent is supported.
	 */
	class ComponentRegistryImpl implements ComponentRegistry {

		public String getComponentName() {
			return m_createdComponentName;
		}

		public void registerComponent() throws AisBadHandleException {
			if ( log.isDebugEnabled() )
				log.debug("registerComponent");
			checkHandleValid();
			// Passes the outer handle, not this registry object, so the registry records the
			// handle itself.
			m_componetRegistry.componentRegistered(HaServiceHandle.this);
		}

		public void registerProxiedComponent(String proxiedComponentName) {
			throw new UnsupportedOperationException();
		}

		public void unregisterComponent() {
			throw new UnsupportedOperationException();
		}

		public void unregisterProxiedComponent(String proxiedComponentName) {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Returns the same registry object on every call while the handle is valid.
	 */
	public ComponentRegistry getComponentRegistry() throws AisBadHandleException {
		checkHandleValid();
		return m_compRegRecord;
	}

	public ComponentRegistry getComponentRegistry(String componentName) {
		throw new UnsupportedOperationException();
	}

	public CsiManager getCsiManager() {
		throw new UnsupportedOperationException();
	}
	
	public ErrorReporting getErrorReporting() {
		throw new UnsupportedOperationException();
	}

	public Healthcheck getHealthcheck() {
		throw new UnsupportedOperationException();
	}

	public ProcessMonitoring getProcessMonitoring() {
		throw new UnsupportedOperationException();
	}

	public ProtectionGroupManager getProtectionGroupManager() {
		throw new UnsupportedOperationException();
	}

	public void response(long invocation, AisStatus error) throws AisLibraryException, AisBadHandleException, AisInvalidParamException {
		if ( log.isDebugEnabled() )
			log.debug("response to "+invocation+" : "+error);
		checkHandleValid();
		// The invocation id and status travel to the dispatcher as a BasicResponse.
		m_requestDispatcher.respond(new BasicResponse(invocation, error));
		
	}

	public void dispatch(DispatchFlags dispatchFlags) {
		throw new UnsupportedOperationException();
	}

	public void dispatchBlocking() {
		throw new UnsupportedOperationException();
	}

	public void dispatchBlocking(long timeout) {
		throw new UnsupportedOperationException();
	}

	public void finalizeHandle() throws AisLibraryException, AisBadHandleException {
		if ( log.isDebugEnabled() )
			log.debug("finalizeHandle");

		// Validity is read before clearing. A first call returns normally, while a repeated call
		// still clears and then throws "Uninitialized handle".
		boolean invalid = !isValid();

		m_csiManager = null;
		m_requestDispatcher = null;
		m_componetRegistry = null;
		
		if (invalid) {
			throw new AisBadHandleException("Uninitialized handle");
		}
	}

	public SelectableChannel getSelectableChannel() {
		throw new UnsupportedOperationException();
	}

	public boolean hasPendingCallback() {
		throw new UnsupportedOperationException();
	}

	public boolean hasPendingCallback(long timeout) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		return m_createdComponentName + "." +m_callbacks.hashCode();
	}

	AmfHandle.Callbacks getCallbacks() {
		return m_callbacks;
	}
	
	String getComponentName() {
		return m_createdComponentName;
	}

	private boolean isValid() {
		return null != m_csiManager && null != m_requestDispatcher && null != m_componetRegistry;
	}	
	
	/**
	 * The exception message is the handle's toString, the component name plus the callbacks' hash
	 * code.
	 */
	private void checkHandleValid() throws AisBadHandleException {
		if (!isValid()) {
			throw new AisBadHandleException(toString());
		}
	}
}
