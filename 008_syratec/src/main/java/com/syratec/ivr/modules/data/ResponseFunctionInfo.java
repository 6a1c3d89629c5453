/*
 * Describes a function applied to a response and the variable it targets, along with a list of
 * argument holders. The function is given either as a JSFunction reference or as a bare Signature.
 * Lombok generates the accessors, equals and hashCode.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.functions.JSFunction;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ResponseFunctionInfo {

    /**
     * Marshalled as an ID reference to a function defined elsewhere in the XML, not written
     * inline.
     */
    @XmlIDREF
    private JSFunction function;
    private Signature signature;
    private String variable;
    private List<ValueHolder> functionArgs;

    public ResponseFunctionInfo(String variable, JSFunction function) {
        functionArgs = new ArrayList<>();
        this.function = function;
        this.variable = variable;
    }

    public ResponseFunctionInfo(String variable, Signature signature) {
        functionArgs = new ArrayList<>();
        this.variable = variable;
        this.signature = signature;
    }

    public ResponseFunctionInfo() {
        functionArgs = new ArrayList<>();
    }

    /**
     * Creates copy of object; function arguments are shared with the original
     *
     * @return copy of object
     */
    public ResponseFunctionInfo getCopy() {
        // The argument list is new, but its ValueHolder elements are the same objects as the
        // original's. The function is copied through its own getCopy, and the signature is rebuilt
        // with a copied argument list.
        ResponseFunctionInfo copy = new ResponseFunctionInfo();
        copy.variable = this.variable;
        copy.function = (this.function == null) ? null : this.function.getCopy();
        if (this.signature != null) {
            copy.signature = new Signature(this.signature.getReturnType(), this.signature.getName(),
                    new ArrayList<>(this.signature.getArguments()));
        }
        if (!this.functionArgs.isEmpty()) {
            copy.functionArgs.addAll(this.functionArgs);
        }
        return copy;
    }

    /**
     * A set function takes precedence and supplies its signature through toSignature. The stored
     * signature is used only when the function is null.
     */
    public Signature getResponseFunctionSignature() {
        if (getFunction() == null) {
            return getSignature();
        }

        return getFunction().toSignature();
    }
}
