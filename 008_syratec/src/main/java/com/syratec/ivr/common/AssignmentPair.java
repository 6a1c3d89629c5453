package com.syratec.ivr.common;

import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.functions.JSFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One assignment of a SetVariable module: the variable on the left and, on the right, either a
 * constant or variable operand, or a function applied to arguments. A call of a script's own
 * JavaScript function also keeps the function itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class AssignmentPair implements Serializable {

    private static final long serialVersionUID = 1L;

    public String variableName;

    /**
     * Decides which right side applies: function and functionArgs when true, constant otherwise.
     */
    public boolean isFunction;

    public ValueHolder constant;

    @XmlElement
    public Signature function;

    @XmlElementWrapper
    public List<ValueHolder> functionArgs = new ArrayList<ValueHolder>();

    public JSFunction jsFunction;

    public AssignmentPair() {
    }

    /**
     * A copy that shares no list with this pair: editing the copy's arguments or JavaScript function
     * leaves this pair as it is. Operands and signatures are not changed in place, so they are
     * shared.
     */
    public AssignmentPair getDeepCopy() {
        AssignmentPair copy = new AssignmentPair();
        copy.variableName = variableName;
        copy.isFunction = isFunction;
        // The operands and signature are shared with the copy, not copied.
        copy.constant = constant;
        copy.function = function;
        // A new list with the same elements, so adding or removing arguments leaves this pair
        // unchanged.
        copy.functionArgs = new ArrayList<ValueHolder>(functionArgs);
        // A null JavaScript function stays null.
        copy.jsFunction = jsFunction == null ? null : jsFunction.getCopy();
        return copy;
    }

    @Override
    public String toString() {
        // A null constant prints as "null".
        return variableName + " = " + (isFunction ? function + "" + functionArgs : String.valueOf(constant));
    }
}
