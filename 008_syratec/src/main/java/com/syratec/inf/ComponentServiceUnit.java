/*
 * Immutable record assigning a component to a service unit. Nested key extractors index it by the
 * pair, by component or by unit.
 */
package com.syratec.inf;

import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

class ComponentServiceUnit{
	
	private final String component;
	
	private final String serviceUnit;

	public String getComponent() {
		return component;
	}

	public String getServiceUnit() {
		return serviceUnit;
	}

	public ComponentServiceUnit(String component, String serviceUnitName) {
		this.component = component;
		this.serviceUnit = serviceUnitName;
	}
	
	/**
	 * Gives "serviceUnit.component"; for example, component "c" in unit "su" gives "su.c".
	 */
	static class UniqueKey  implements KeyExtractor<ComponentServiceUnit, String>{
			
		public UniqueKey() {	}

			@Override
			public String getKey(ComponentServiceUnit value) {
				return value.getServiceUnit() + "." + value.getComponent();
			}
		}
		
	/**
	 * Keys by component only; several records can share it.
	 */
	static class ComponentKey  implements KeyExtractor<ComponentServiceUnit, String>, NonUniqueKey{
			
		public ComponentKey() {	}

			@Override
			public String getKey(ComponentServiceUnit value) {
				return value.getComponent();
			}
		}
		
	static class ServiceUnitKey  implements KeyExtractor<ComponentServiceUnit, String>, NonUniqueKey{
			
		public ServiceUnitKey() {	}
		
		@Override
		public String getKey(ComponentServiceUnit value) {
			return value.getServiceUnit();
		}
	}
}
