package com.syratec.inf.analytics.event;

import java.util.Collection;

/**
 * Analytics Event.
 * 
 *
 */
public interface Event {

	/**
	 * Provides Event timestamp.
	 * 
	 * @return Event timestamp in milliseconds since January 1, 1970 UTC
	 * @throws TimestampFormatException Failed to retrieve Timestamp, Invalid Timestamp format
	 */
    long getTimestamp() throws TimestampFormatException;
    
    /**
     * Provides Event source instance.
     * 
     * @return source of Event
     * @throws SourceFormatException Failed to retrieve source, Invalid source format
     */
    Source getSource() throws SourceFormatException;
    
    /**
     * Provides Event {@link Attribute}s.
     * 
     * @return non null collection of {@link Attribute}s
     */
    Collection<Attribute> getAttributes();
    
    /**
     * Predefined {@link Attribute} names. 
     * However it is possible to use arbitrary string for {@link Attribute} name. 
     */
    public enum AttributeName {
        /**
         * The enum constant names double as the attribute names that BaseEvent looks up.
         */
        Timestamp,
        Source;
    }
}
