/*
 * Serializable connector value built through a Lombok builder, whose toBuilder copies an instance
 * so single fields can be changed. The builder rejects a null name or advancedSettings. Every
 * field is final except cavIds, which can be replaced after construction.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.DiffCollection;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@Builder(toBuilder=true)
public class AdvancedConnectorValue implements Serializable{
	
	private final Long id;
	
	private final long flags;
	
	@NonNull
	private final String name;
	
	private final String description;
	
	@Builder.Default
	private final DiffCollection<Long> pdDispositions = new DiffCollection<>();
	
	@NonNull
	private final String advancedSettings;
	
	/**
	 * Transient, so it is not serialized, and Lombok leaves it out of equals and hashCode. A
	 * deserialized copy holds null here until setCavIds or resetCavIds is called.
	 */
	@Setter
	@Builder.Default
	private transient Set<Long> cavIds = new HashSet<Long>();
	/**
	 * Assigns a new empty set instead of clearing the old one, so a set already returned by
	 * getCavIds keeps its contents.
	 */
	public void resetCavIds() {
		cavIds = new HashSet<Long>();
	}
	
	private final Long authProfileId;
	

}
