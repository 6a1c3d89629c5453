/*
 * Immutable id-and-names element of a UnifiedCommunication's field collection, with its
 * constructor, getters, equals and hashCode generated by Lombok.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

import lombok.Value;

@Value
public class UnifiedCommunicationField implements Serializable, IdObject<Long> {
	private static final long serialVersionUID = -8031373621906530146L;
	
	private final long id;
	private final String metaName;
	private final String uiName;

	@Override
	public Long getId() {
		return id;
	}
}
