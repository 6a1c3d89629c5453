/*
 * Immutable record stating that a component depends on another component within a service unit.
 * Key extractors index these records by different fields.
 */
package com.syratec.inf;

import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

class ComponentDep{
	
	/**
	 * Combines all three fields; for example, component "a", dependency "b" and unit "su" give
	 * "su.a.b".
	 */
	public static class UniqueKey  implements KeyExtractor<ComponentDep, String> {
		
		public UniqueKey(){	}

		@Override
		public String getKey(ComponentDep value) {
			return value.getServiceUnit() + "." + value.getComponent() + "."
                     + value.getDepComponent();
		}
	}
	
	/**
	 * Keys by component alone. This and the next two keys implement NonUniqueKey, since one value
	 * can appear in many records.
	 */
	public static class ComponentKey  implements KeyExtractor<ComponentDep, String>, NonUniqueKey{
		
		public ComponentKey(){	}

		@Override
		public String getKey(ComponentDep value) {
			return value.getComponent();
		}
	}

	public static class ServiceUnitKey  implements KeyExtractor<ComponentDep, String>, NonUniqueKey{
		
		public ServiceUnitKey(){	}

		@Override
		public String getKey(ComponentDep value) {
			return value.getServiceUnit();
		}
	}

	/**
	 * Keys by the dependency's name, so records can be found by what they depend on.
	 */
	public static class DependencyComponentKey  implements KeyExtractor<ComponentDep, String>, NonUniqueKey{
		
		public DependencyComponentKey(){	}

		@Override
		public String getKey(ComponentDep value) {
			return value.getDepComponent();
		}
	}
	
	private final String component;
	
	private final String depComponent;
	
	private final String serviceUnit;

	public String getComponent() {
		return component;
	}

	public String getDepComponent() {
		return depComponent;
	}

	public String getServiceUnit() {
		return serviceUnit;
	}

	public ComponentDep(String component, String depComponent, String serviceUnitName) {
		this.component = component;
		this.depComponent = depComponent;
		this.serviceUnit = serviceUnitName;
	}	

}
