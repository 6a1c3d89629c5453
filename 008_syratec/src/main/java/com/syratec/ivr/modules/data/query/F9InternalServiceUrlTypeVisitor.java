package com.syratec.ivr.modules.data.query;

/**
 * One method per internal service whose address a Query module may use.
 */
public interface F9InternalServiceUrlTypeVisitor {

    void visitNlp();

    void visitRuleEngine();
}
