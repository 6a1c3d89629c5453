package com.syratec.inf.analytics.event.base;

import com.syratec.inf.analytics.event.Attribute;
import com.syratec.inf.analytics.event.Event;
import com.syratec.inf.analytics.event.Source;
import com.syratec.inf.analytics.event.SourceFormatException;
import com.syratec.inf.analytics.event.TimestampFormatException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Base implementation of {@link Event}.
 * 
 * @implSpec In case if another lookup logic of source and timestamp attributes is required, the following methods must be overridden:
 * <ul>
 * <li>getSourceAttribute()</li>
 * <li>getTimestampAttribute()</li>
 * </ul>
 * 
 *
 */
public abstract class BaseEvent implements Event {

    protected final Collection<Attribute> attributes;

    public BaseEvent(Collection<? extends Attribute> attributes) 
            throws NullPointerException {        
        // Copies the attributes, so later changes to the caller's collection do not affect this
        // event; a null argument throws NullPointerException.
        this.attributes = new ArrayList<Attribute>(Objects.requireNonNull(attributes));
    }

    @Override
    public long getTimestamp() throws TimestampFormatException {
        try {         
            // This lookup is overridable, so subclasses decide which attribute counts as the
            // timestamp.
            Attribute timestamp = getTimestampAttribute();
            
            if (timestamp == null) {
                throw new TimestampFormatException("No timestamp attribute present");
            }
            
            // Must be a plain decimal long such as "1700000000000"; any other text becomes a
            // TimestampFormatException.
            return Long.parseLong(timestamp.getValue());
        }
        catch (NumberFormatException e) {
            throw new TimestampFormatException(e);
        }
    }

    @Override
    public Source getSource() throws SourceFormatException {
        Attribute source = getSourceAttribute();
              
        if (source != null) {
            // The source value is parsed on every call rather than cached.
            return BaseSource.from(source.getValue());
        }
        else {
            throw new SourceFormatException("No source attribute present");
        }
    }

    @Override
    public Collection<Attribute> getAttributes() {
        // Returns a fresh copy so callers cannot change the event's attributes.
        return new ArrayList<Attribute>(attributes);
    }

    /**
     * Gets name of Timestamp Attribute.
     */ 
    protected String getTimestampName() {
        return AttributeName.Timestamp.toString();
    }

    /**
     * Gets name of Source Attribute.
     */ 
    protected String getSourceName() {
        return AttributeName.Source.toString();
    }

    /**
     * Gets Timestamp Attribute. Override this method to provide another lookup logic.
     * @return {@link Attribute} or null if absent  
     */ 
    protected Attribute getTimestampAttribute() {
        // findFirst keeps encounter order even on a parallel stream, so with duplicate names the
        // earliest one wins.
        return attributes
                .parallelStream()
                .filter( a -> getTimestampName().equals(a.getName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Gets Source Attribute. Override this method to provide another lookup logic.
     * @return {@link Attribute} or null if absent  
     */ 
    protected Attribute getSourceAttribute() {
        // As with the timestamp, the first matching attribute in list order wins.
        return attributes
                .parallelStream()
                .filter( a -> getSourceName().equals(a.getName()))
                .findFirst()
                .orElse(null);
    }
}
