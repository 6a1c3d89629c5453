/*
 * Assembles CalabrioEvent instances by wrapping a BaseEventBuilder that was given a
 * CalabrioEventFactory and an empty HashMap. Each typed setter wraps its argument in a
 * BaseAttribute named after the matching CalabrioEvent.Field constant, passes it to the wrapped
 * builder and returns this for chaining. build and create go straight to the wrapped builder. The
 * Field names are the same keys CalabrioEventImpl's getters read back, so a setter and its getter
 * must use the same constant.
 */
package com.syratec.cti.calabrio.data.impl;

import com.syratec.cti.calabrio.data.CalabrioEvent;
import com.syratec.cti.calabrio.data.CalabrioEventBuilder;
import com.syratec.cti.calabrio.data.Call;
import com.syratec.cti.calabrio.data.EventType;
import com.syratec.cti.calabrio.data.MetadataName;
import com.syratec.cti.calabrio.data.Party;
import com.syratec.cti.event.Attribute;
import com.syratec.cti.event.EventBuilder;
import com.syratec.cti.event.base.BaseAttribute;
import com.syratec.cti.event.base.BaseEventBuilder;

import java.util.HashMap;
import java.util.Map;

public final class CalabrioEventBuilderImpl implements CalabrioEventBuilder {

	/**
	 * This is the only state. This class keeps no attributes of its own, so every setter call and
	 * build work on whatever the wrapped builder has accumulated.
	 */
	private final EventBuilder<CalabrioEvent> builder;

	public CalabrioEventBuilderImpl() {
		builder = new BaseEventBuilder<>(new CalabrioEventFactory(), new HashMap<String, Attribute<?>>());
	}

	@Override
	public <T> CalabrioEventBuilder set(Attribute<T> attribute) {
		builder.set(attribute);
		return this;
	}

	@Override
	public CalabrioEvent build() {
		return builder.build();
	}

	@Override
	public CalabrioEvent create(Map<String, Attribute<?>> attributes) {
		return builder.create(attributes);
	}

	@Override
	public CalabrioEventBuilder setId(String id) {
		builder.set(new BaseAttribute<>(CalabrioEvent.Field.id.toString(), id));
		return this;
	}

	@Override
	public CalabrioEventBuilder setTimestamp(long timestamp) {
		// The primitive long is boxed to Long here, which is the type getTimestamp in
		// CalabrioEventImpl unboxes on read.
		builder.set(new BaseAttribute<>(CalabrioEvent.Field.timestamp.toString(), timestamp));
		return this;
	}

	@Override
	public CalabrioEventBuilder setEventType(EventType eventType) {
		builder.set(new BaseAttribute<>(CalabrioEvent.Field.eventType.toString(), eventType));
		return this;
	}

	@Override
	public CalabrioEventBuilder setTenantId(long tenantId) {
		builder.set(new BaseAttribute<>(CalabrioEvent.Field.tenantId.toString(), tenantId));
		return this;
	}

	@Override
	public CalabrioEventBuilder setParty(Party party) {
		builder.set(new BaseAttribute<>(CalabrioEvent.Field.party.toString(), party));
		return this;
	}

	@Override
	public CalabrioEventBuilder setCall(Call call) {
		builder.set(new BaseAttribute<>(CalabrioEvent.Field.call.toString(), call));
		return this;
	}

	@Override
	public CalabrioEventBuilder setMetadata(Map<MetadataName, String> metadata) {
		builder.set(new BaseAttribute<>(CalabrioEvent.Field.metadata.toString(), metadata));
		return this;
	}

}
