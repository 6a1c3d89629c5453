package com.syratec.ivr.scheduler.domain;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ivr.variables.CurrencyEuroValue;
import com.syratec.ivr.variables.CurrencyPoundValue;
import com.syratec.ivr.variables.CurrencyValue;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.KVListValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A schedule of the domain that campaigns may share: the script it runs, the values passed to the
 * script's variables, and the events (days and hours, each with an optional tag the script gets)
 * during which it applies. The id, name, description and script are kept in their own columns;
 * the XML holds the events and the values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@XmlSeeAlso({StringValue.class, IntegerValue.class, NumericValue.class, CurrencyValue.class,
        CurrencyEuroValue.class, CurrencyPoundValue.class, KVListValue.class, ErrorCodeValue.class})
public class DomainScheduleValue implements NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    @XmlTransient
    private Long id;

    @XmlTransient
    private String name;

    @XmlTransient
    private String description;

    @XmlTransient
    private Long scriptId;

    @XmlElement(name = "event")
    private List<EventValue> events = new ArrayList<EventValue>();

    // It has no annotation, so field access maps it to the XML too. The XmlSeeAlso list lets JAXB
    // bind the Value subclasses kept here.
    private HashMap<String, Value> parameters = new HashMap<String, Value>();

    public DomainScheduleValue() {
    }

    public DomainScheduleValue(DomainScheduleValue other) {
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
        this.scriptId = other.scriptId;
        // Each event is copied, so changing the copy's events leaves the other schedule's events
        // as they are.
        for (EventValue event : other.events) {
            this.events.add(event.copy());
        }
        // The map is new, but the Value objects in it are shared with the other schedule.
        this.parameters = new HashMap<String, Value>(other.parameters);
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getScriptId() {
        return scriptId;
    }

    public void setScriptId(Long scriptId) {
        this.scriptId = scriptId;
    }

    /**
     * The events, in the order they are tried.
     */
    public List<EventValue> getEvents() {
        // Changes to the returned list change the schedule.
        return events;
    }

    public Map<String, Value> getParameters() {
        // This returns the live map, not a copy like the one setParameters makes.
        return parameters;
    }

    public void setParameters(Map<String, Value> parameters) {
        // Null gives an empty map. Later changes to the caller's map do not reach this one.
        this.parameters = parameters == null ? new HashMap<String, Value>() : new HashMap<String, Value>(parameters);
    }

    @Override
    public String toString() {
        // Description and parameters are left out.
        return "DomainScheduleValue{id=" + id + ", name=" + name + ", scriptId=" + scriptId + ", events=" + events + "}";
    }
}
