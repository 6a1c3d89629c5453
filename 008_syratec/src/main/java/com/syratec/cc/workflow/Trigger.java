package com.syratec.cc.workflow;

import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A part of a rule's condition; it is triggered or not as events arrive. Two triggers are equal
 * when they are configured alike, whatever their state.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Trigger implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Runtime state only. Transient and XmlTransient keep it out of the serialized and XML forms,
     * so it is false after reading back, and subclasses leave it out of equals. Volatile, so a
     * value set on one thread is seen by others.
     */
    @XmlTransient
    private transient volatile boolean triggered;

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public abstract void accept(TriggerVisitor visitor);

    /**
     * @return the events the trigger needs subscribing to; campaign events reach every rule
     * anyway, so by default none
     */
    public Collection<Event> getNeededEvens() {
        return Collections.emptyList();
    }

    /**
     * @return whether the trigger refers to the object, so that the object may not be removed
     */
    public boolean isObjectInUse(NamedValue object) throws RemoveException {
        return false;
    }
}
