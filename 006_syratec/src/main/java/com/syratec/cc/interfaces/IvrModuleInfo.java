/*
 * Immutable IVR module record exposed as a named object: getId returns scriptId and getName
 * returns moduleName. moduleId is reachable only through its own getter.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class IvrModuleInfo implements NamedIdObject<Long> {

	private final Long scriptId;
	private final String moduleId;
	private final String moduleName;
	
	@Override
	public Long getId() {
		return scriptId;
	}

	@Override
	public String getName() {
		return moduleName;
	}

}
