package com.syratec.cc.workflow;

import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * What a workflow rule does when its condition is met.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Action implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Calls the visit overload for the concrete class; E lets each visitor declare its own checked
     * exception.
     */
    public abstract <E extends Exception> void accept(ActionVisitor<E> visitor) throws E;

    /**
     * @return whether the action refers to the object, so that the object may not be removed
     */
    public boolean isObjectInUse(NamedValue object) throws RemoveException {
        // Actions that name no object never block its removal; subclasses holding an id override
        // this.
        return false;
    }
}
