/*
 * Holds a communication entry's names and its fields. Lombok generates the constructor and
 * getters, and the enabled flag is the only field that can change after construction.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;
import java.util.Collection;

import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class UnifiedCommunication implements Serializable, IdObject<Long> {
	private static final long serialVersionUID = 8878038506785334331L;
	
	private final long id;
    private final String metaName;
    private final String uiName;
    @NonFinal
    @Setter
    private boolean enabled;
    private final Collection<UnifiedCommunicationField> fields;

	@Override
	public Long getId() {
		return id;
	}
}
