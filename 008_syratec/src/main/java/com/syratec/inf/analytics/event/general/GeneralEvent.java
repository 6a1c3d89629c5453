/*
 * An event whose source and timestamp attributes are looked up once at construction and cached.
 */
package com.syratec.inf.analytics.event.general;

import com.syratec.inf.analytics.event.Attribute;
import com.syratec.inf.analytics.event.base.BaseEvent;

import java.util.Collection;

/**
 * Event that implements general look-up logic for source and timestamp Attribute.
 * 
 *
 */
final class GeneralEvent extends BaseEvent {

	private final Attribute source;
	private final Attribute timestamp;

	public GeneralEvent(Collection<? extends Attribute> attributes) {
        super(attributes);
        // Runs after super has copied the attributes, so later changes to the caller's collection
        // don't alter these; null is cached when absent, which makes getSource and getTimestamp
        // throw.
        this.source = super.getSourceAttribute();
        this.timestamp = super.getTimestampAttribute();
    }
	
	@Override
	protected Attribute getSourceAttribute() {
		return source;
	}

	@Override
	protected Attribute getTimestampAttribute() {
		return timestamp;
	}
}
