package com.syratec.ivr.common.speechreco;

/**
 * One method per kind of grammar that needs its own handling.
 */
public interface GrammarVisitor {

    /**
     * Each grammar class calls the method for its own class from accept.
     */
    void visit(Alphanum grammar);

    void visit(External grammar);

    void visit(Currency grammar);

    void visit(Phone grammar);
}
