/*
 * Read-only CalabrioEvent backed by BaseEvent's attribute lookup. Each getter asks for the
 * attribute named by a CalabrioEvent.Field constant, the same names CalabrioEventBuilderImpl
 * writes. The generic result is cast to the getter's return type, so a value stored under a field
 * with a different type fails with ClassCastException at that getter.
 */
package com.syratec.cti.calabrio.data.impl;

import com.syratec.cti.calabrio.data.CalabrioEvent;
import com.syratec.cti.calabrio.data.Call;
import com.syratec.cti.calabrio.data.EventType;
import com.syratec.cti.calabrio.data.MetadataName;
import com.syratec.cti.calabrio.data.Party;
import com.syratec.cti.event.Attribute;
import com.syratec.cti.event.base.BaseEvent;

import java.util.HashMap;
import java.util.Map;

final class CalabrioEventImpl extends BaseEvent implements CalabrioEvent {

	public CalabrioEventImpl(Map<String, Attribute<?>> attributes) {
		// Copying the map means later changes to the caller's map cannot add, remove or replace
		// attributes of an event that was already created.
		super(new HashMap<String, Attribute<?>>(attributes)); // Defensive copy
	}

	@Override
	public String getId() {
		return getAttributeValue(Field.id.toString());
	}

	@Override
	public long getTimestamp() {
		return getAttributeValue(Field.timestamp.toString());
	}

	@Override
	public EventType getEventType() {
		return getAttributeValue(Field.eventType.toString());
	}

	@Override
	public long getTenantId() {
		return getAttributeValue(Field.tenantId.toString());
	}

	@Override
	public Party getParty() {
		return getAttributeValue(Field.party.toString());
	}

	@Override
	public Call getCall() {
		return getAttributeValue(Field.call.toString());
	}

	@Override
	public Map<MetadataName, String> getMetadata() {
		return getAttributeValue(Field.metadata.toString());
	}
}
