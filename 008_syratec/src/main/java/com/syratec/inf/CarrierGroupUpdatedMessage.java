/*
 * Configuration update message announcing that one carrier group was created, removed or updated.
 * It lists which attributes changed and is identified by its group id.
 */
package com.syratec.inf;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class CarrierGroupUpdatedMessage extends ConfigUpdateMessage {

	private final static long serialVersionUID = 8124745977433276892L;
	public static String MSG_TYPE = "CarrierGroupUpdatedMessage";

	public enum CarrierGroupAction{
		Created,
		Removed,
		Updated
	}

	public enum CarrierGroupAttribute{
		Name,
		NetCauseMapping
	}

	private final long carrierGroupId;

	private final Set<CarrierGroupAttribute> attributes;

	private final CarrierGroupAction action;

	public CarrierGroupUpdatedMessage(Object source, long carrierGroupId, CarrierGroupAction action, Collection<CarrierGroupAttribute> changedAttributes) {
		super(source);
		this.carrierGroupId = carrierGroupId;
		// A null or empty input becomes an immutable empty set, which avoids EnumSet.copyOf
		// throwing on an empty collection. Otherwise the attributes are copied, so duplicates
		// collapse and later edits to the caller's collection have no effect.
		this.attributes = changedAttributes == null || changedAttributes.isEmpty() ? Collections.emptySet() : EnumSet.copyOf(changedAttributes);
		this.action = action;
	}

	public long getCarrierGroupId() {
		return carrierGroupId;
	}

	public CarrierGroupAction getAction(){
		return action;
	}

	public Collection<CarrierGroupAttribute> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[source=" + getSource() + ", carrierGroupId=" + carrierGroupId
				+ ", attributes=" + attributes + ", action=" + action + "]";
	}
}
