/*
 * Lists internal service URL variables as placeholder types. Each constant keeps its raw variable
 * name and a placeholder built by IvrVariableUtils.escapeValue, and accept sends it to its own
 * visitor method, so callers handle every service without a switch. toString leaves out the
 * placeholder.
 */
package com.syratec.ivr.modules.data.query;

import com.syratec.cc.ivr.IvrVariableUtils;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public enum F9InternalServiceUrlType implements PlaceholderType {

    NLP("__Five9_NLP_URL__") {
        public void accept(F9InternalServiceUrlTypeVisitor visitor) {
            visitor.visitNlp();
        }
    },
    RULE_ENGINE("__Five9_RulesEngine_URL__") {
        public void accept(F9InternalServiceUrlTypeVisitor visitor) {
            visitor.visitRuleEngine();
        }
    };

    @ToString.Exclude
    private final String placeholder;
    private final String varName;

    F9InternalServiceUrlType(String varName) {
        this.varName = varName;
        this.placeholder = IvrVariableUtils.escapeValue(varName);
    }

    /**
     * Each constant must override this. Adding a constant therefore also needs a matching visitor
     * method.
     */
    abstract public void accept(final F9InternalServiceUrlTypeVisitor visitor);
}
