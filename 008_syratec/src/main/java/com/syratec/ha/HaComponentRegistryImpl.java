package com.syratec.ha;

import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.KeyExtractor;
import com.syratec.util.MultiIndexMap;
import com.syratec.util.NonUniqueKey;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;
import org.saforum.ais.amf.ReadinessState;

/**
 * Implementation of registry of ACTIVE HA-enabled components, organized by SA 
 * service unit configurations
 */
class HaComponentRegistryImpl implements HaComponentRegistry 
{
	/**
	 * RCS identification string
	 */
	private static final String RCSID = "$Id$";
		
	/**
	 * Creates registry
	 */
	public HaComponentRegistryImpl(HaContext context)
	{
		m_context = context;
	}

	/* (non-Javadoc)
	 * @see com.syratec.ha.HaComponentRegistry#isRegistered(com.syratec.ha.HaServiceHandle)
	 */
	@Override
	public boolean isRegistered(HaServiceHandle component)
	{
		return (null != m_components.get(component));
	}

	/* (non-Javadoc)
	 * @see com.syratec.ha.HaComponentRegistry#registerHandle(com.syratec.ha.HaServiceHandle)
	 */
	@Override
	public void registerHandle(HaServiceHandle handle) 
	{
		// Adds one record for each service unit the component belongs to.
		for (String su : m_context.getDeployer().getComponentServiceUnits(
				handle.getComponentName()))
		{
			Collection<HaCompRecord> conflicts = 
				m_components.put(new HaCompRecord(su,handle));
			
			// put returns the existing records that clash with the new one; the new record is
			// added anyway.
			if (conflicts.size() > 0)
			{
				// This is not expected, but we can only log this fact and can't
				// do something good (remove some records if some will overlap).
				log.error("HaServiceHandle " + handle + 
					" conflicts with " + Arrays.toString(conflicts.toArray()));
			}				
		}
	}

	/* (non-Javadoc)
	 * @see com.syratec.ha.HaComponentRegistry#componentRegistered(com.syratec.ha.HaServiceHandle)
	 */
	@Override
	public void componentRegistered(HaServiceHandle handle) 
	{
		// registerHandle has to come first, and otherwise this throws.
		if (null == m_components.get(HandleIndex.class, handle))
			throw new HaRuntimeException("componentRegistered() before " +
					"registerHandle() " + handle);
		
		// putIfAbsent makes a second registration under the same component name fail.
		if (null != 
			m_registeredComponents.putIfAbsent(handle.getComponentName(), handle))
			throw new HaRuntimeException("Duplicate componentRegistered() " +
					handle);
		
		for (HaCompRecord rec : m_components.getCollection(
				HaComponentRegistryImpl.NameIndex.class, 
				handle.getComponentName()))
		{
			String suName = rec.suName;
			
			Collection<String> components = 
				m_context.getDeployer().getServiceUnitHaComponents(suName);
			
			// Check for empty HA-aware components collection: empty SUs are most 
			// likely misconfiguration.   
			if (components.size() == 0)
			{
				log.error("componentRegistered called, but SU " + suName + 
					" has no HA-aware components " + handle);
				// Stops checking any remaining service units for this component.
				return;
			}
			
			boolean suInService = true;
			for (String comp : components)
			{
				// A service unit is in service only when every HA component it lists has called
				// componentRegistered.
				if (!m_registeredComponents.containsKey(comp))
				{
					if (log.isDebugEnabled())
						log.debug("SU " + suName + " is " + 
							ReadinessState.OUT_OF_SERVICE + ", component " + 
							comp + " not registered yet.");
					suInService = false;
					break;
				}
			}
			if (suInService)
			{
				if (log.isInfoEnabled())
					log.info("SU " + suName + " is " + 
						ReadinessState.IN_SERVICE + ", all components registered");
				m_context.getSiManager().serviceUnitReadinessStateChanged(
					suName, ReadinessState.IN_SERVICE);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.ha.HaComponentRegistry#getComponent(java.lang.String)
	 */
	@Override
	public HaServiceHandle getComponent(String componentName)
	{
		// Returns null if no record exists for the name. When several service units
		// hold the component, it returns whichever record the map finds.
		HaCompRecord rec = m_components.get(
			HaComponentRegistryImpl.NameIndex.class, componentName);
		return (null == rec) ? null : rec.handle;
	}
	
	/* (non-Javadoc)
	 * @see com.syratec.ha.HaComponentRegistry#getServiceUnitComponents(java.lang.String)
	 */
	@Override
	public Collection<HaServiceHandle> getServiceUnitComponents(
			String suName)
	{
		// A view that maps each record to its handle.
		return CollectionDecorator.create(
			m_components.getCollection(
				HaComponentRegistryImpl.ServiceUnitIndex.class, suName),
			new Getter<HaCompRecord, HaServiceHandle>() {
				@Override
				public HaServiceHandle get(HaCompRecord rec)
				{
					return rec.handle;
				}
			});
	}


	/* (non-Javadoc)
	 * @see com.syratec.ha.HaComponentRegistry#getServiceUnitReadinessState(java.lang.String)
	 */
	@Override
	public ReadinessState getServiceUnitReadinessState(String suName) 
	{				
		// Check for empty HA-aware components collection: empty SUs are most 
		// likely misconfiguration. We should not mark such service as in ready  
		// state cause it's always most likely lead to application problems.   
		Collection<String> components =
			m_context.getDeployer().getServiceUnitHaComponents(suName);
		// An empty service unit is reported as out of service.
		if (components.size() == 0)
			return ReadinessState.OUT_OF_SERVICE;

		for (String comp : components)
		{
			// As in componentRegistered, a component counts as in service only once
			// componentRegistered has been called for it.
			if (!m_registeredComponents.containsKey(comp))
				return ReadinessState.OUT_OF_SERVICE;
		}
		
		return ReadinessState.IN_SERVICE;
	}

	@Override
	public String toString()
	{
		StringBuilder res = new StringBuilder(); 	
		res.append("Connected components:\n");
		
		for (String su : m_components.getKeys(
				HaComponentRegistryImpl.ServiceUnitIndex.class))
		{
			res.append("SU: ").append(su).append("\n");
			for (HaCompRecord r : m_components.getCollection(
				HaComponentRegistryImpl.ServiceUnitIndex.class, su))
			{
				res.append("\tcomponentName=").
				append(r.handle.getComponentName()).
				append(",handle=").
				append(r.handle).append("\n");
			}
		}
		
		res.append("\nRegistered components:\n");
		for (String name : m_registeredComponents.keySet())
			res.append("\t").append(name).append("\n");
	
		return res.toString();
	}
	
	private MultiIndexMap<HaCompRecord> initMap()
	{
		// The key extractor order defines the indexes. HaCompRecordUniqIdx is the only unique key,
		// and it forbids adding the same handle twice to the same service unit.
		return new MultiIndexMap<HaCompRecord>(
			new KeyExtractor[] {
				new NameIndex(),
				new HandleIndex(),
				new ServiceUnitIndex(),
				new HaCompRecordUniqIdx()
			});
	}
	
	private static class HaCompRecord
	{
		public HaCompRecord(String serviceUnitName, HaServiceHandle serviceHandle)
		{
			suName = serviceUnitName;
			handle = serviceHandle;
		}
	
		public String suName;
		public HaServiceHandle handle;
		
		public String toString()
		{
			return "su="+suName+", handle="+handle;
		}
	}
	
	private static class NameIndex implements 
		NonUniqueKey, KeyExtractor<HaCompRecord, String>
	{
		public String getKey(HaCompRecord val)
		{
			return val.handle.getComponentName();
		}
	}	
	
	private static class HandleIndex implements 
		NonUniqueKey, KeyExtractor<HaCompRecord, HaServiceHandle>
	{
		public HaServiceHandle getKey(HaCompRecord val)
		{
			return val.handle;
		}
	}	
	private static class ServiceUnitIndex implements 
		NonUniqueKey, KeyExtractor<HaCompRecord, String>
	{
		public String getKey(HaCompRecord val)
		{
			return val.suName;
		}
	}
	
	private static class HaCompRecordUniqIdx implements KeyExtractor<HaCompRecord, String>
	{
		public String getKey(HaCompRecord val)
		{
			// The key is the service unit name and the handle joined by a dot, for example "su1."
			// followed by the handle text.
			return val.suName + "." + val.handle;
		}
	}
	
	// Static members
	protected static final Logger log =
		Logger.getLogger(HaComponentRegistryImpl.class);
		
	// Instance members

	// Context
	private HaContext m_context;
	
	// All components registered by 'register' call
	private MultiIndexMap<HaCompRecord> m_components = initMap();
	
	// Actually active (registered) components
	private ConcurrentHashMap<String /*name*/, HaServiceHandle /*Component*/> 
		m_registeredComponents = 
			new ConcurrentHashMap<String, HaServiceHandle>();
	
}
