/*
 * Gives the builder its event construction step: each call wraps the given attribute map in a new
 * CalabrioEventImpl, which copies it.
 */
package com.syratec.cti.calabrio.data.impl;

import com.syratec.cti.calabrio.data.CalabrioEvent;
import com.syratec.cti.event.Attribute;
import com.syratec.cti.event.EventFactory;

import java.util.Map;

final class CalabrioEventFactory implements EventFactory<CalabrioEvent> {

	@Override
	public CalabrioEvent create(final Map<String, Attribute<?>> attributes) {
		return new CalabrioEventImpl(attributes);
	}

}
