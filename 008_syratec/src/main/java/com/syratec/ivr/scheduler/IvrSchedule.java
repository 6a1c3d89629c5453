package com.syratec.ivr.scheduler;

import com.syratec.ivr.common.ArgumentMismatchException;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.TypeMismatchException;
import com.syratec.ivr.common.VariableAbsentException;
import com.syratec.ivr.common.VariableNotInputException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.Getter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The IVR schedule of a campaign: entries tried from the last to the first, the first entry being
 * the default that runs when no other applies, and the time zone the hours of all entries are read
 * in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IvrSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "entry")
    private List<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();

    /**
     * Kept as an ID string, so it is serialized and written as text. The entries get the resolved
     * zone from it.
     */
    private String timeZoneId;

    private boolean autodial;

    public IvrSchedule() {
    }

    public List<ScheduleEntry> getEntries() {
        return entries;
    }

    public void addEntry(ScheduleEntry entry) {
        // A new entry takes the schedule's current zone and autodial flag, so it agrees with the
        // rest.
        entry.setTimeZone(getTimeZone());
        entry.setAutodial(autodial);
        entries.add(entry);
    }

    public int getSize() {
        return entries.size();
    }

    /**
     * The entry that runs when no other one applies: the first one.
     *
     * @throws IllegalStateException when the schedule has no entries
     */
    public ScheduleEntry getDefaultEntry() {
        // An empty schedule has no default, so this throws instead of returning null.
        if (entries.isEmpty()) {
            throw new IllegalStateException("The IVR schedule has no entries");
        }
        return entries.get(0);
    }

    /**
     * The time zone of the schedule; the server's when none is set.
     */
    public TimeZone getTimeZone() {
        // Resolved on every call. With no ID set, a change to the JVM default is followed. An ID
        // the JVM does not know resolves to GMT.
        return timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
    }

    /**
     * Sets the time zone of the schedule and of all its entries.
     */
    public void setTimeZone(TimeZone timeZone) {
        // Null clears the ID. The entries then get the server's zone, never null.
        this.timeZoneId = timeZone == null ? null : timeZone.getID();
        applyTimeZone();
    }

    public boolean isAutodial() {
        return autodial;
    }

    /**
     * Marks the schedule and all its entries as belonging to an outbound (autodial) campaign or
     * not.
     */
    public void setAutodial(boolean autodial) {
        this.autodial = autodial;
        // Only the entries already present change here. addEntry gives later ones the flag.
        for (ScheduleEntry entry : entries) {
            entry.setAutodial(autodial);
        }
    }

    /**
     * Checks the values the entries running the given script pass to it (directly, or through
     * their domain schedule): each must go to an input variable of the script of the same type.
     * Every mismatch found is added to the list.
     */
    public void checkArgumentsMatch(IVRScript script, Long scriptId, String scriptName,
            List<ArgumentMismatchException> exceptions, Getter<Long, DomainScheduleValue> domainSchedules) {
        for (ScheduleEntry entry : entries) {
            // Entries running another script, or whose domain schedule cannot be found, are
            // skipped.
            Long usedScriptId = entry.getUsedIvrScriptId(domainSchedules);
            if (usedScriptId == null || !usedScriptId.equals(scriptId)) {
                continue;
            }
            Map<String, Value> parameters;
            if (entry.isDomainSchedule()) {
                DomainScheduleValue schedule = domainSchedules.get(entry.getDomainScheduleId());
                parameters = schedule == null ? Collections.<String, Value>emptyMap() : schedule.getParameters();
            } else {
                parameters = entry.getParameters();
            }
            for (Map.Entry<String, Value> parameter : parameters.entrySet()) {
                String varName = parameter.getKey();
                Variable var;
                try {
                    var = script.getVariable(varName);
                } catch (VariableException e) {
                    exceptions.add(new VariableAbsentException(varName, entry.getName(), scriptName));
                    continue;
                }
                if (!var.isInput()) {
                    exceptions.add(new VariableNotInputException(varName, entry.getName(), scriptName));
                } else if (parameter.getValue() != null && parameter.getValue().getType() != var.getType()) {
                    exceptions.add(new TypeMismatchException(varName, entry.getName(), scriptName,
                            parameter.getValue().getType()));
                }
            }
        }
    }

    private void applyTimeZone() {
        TimeZone timeZone = getTimeZone();
        for (ScheduleEntry entry : entries) {
            entry.setTimeZone(timeZone);
        }
    }

    /**
     * The time zone is kept once for the schedule; the entries get it when read.
     */
    @SuppressWarnings("unused")
    private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        // JAXB calls this once the schedule is read. It pushes the schedule's zone into every
        // entry.
        applyTimeZone();
    }

    @Override
    public String toString() {
        return "IvrSchedule{timeZone=" + timeZoneId + ", entries=" + entries + "}";
    }
}
