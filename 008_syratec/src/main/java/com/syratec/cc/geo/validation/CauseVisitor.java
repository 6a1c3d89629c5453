package com.syratec.cc.geo.validation;

/**
 * The interface of class implementing visitor pattern for {@link Cause} and its extensions.
 */
public interface CauseVisitor {
    /**
     * Visit method for instances of {@link Cause}.
     *
     * @param cause a cause instance to visit.
     */
    void visit(Cause cause);

    /**
     * Visit method for instances of {@link PrefixLengthOutOfRangeCause}.
     *
     * @param cause a cause instance to visit.
     */
    void visit(PrefixLengthOutOfRangeCause cause);

    /**
     * Visit method for instances of {@link TimeZoneMissingCause}.
     *
     * @param cause a cause instance to visit.
     */
    void visit(TimeZoneMissingCause cause);

    /**
     * Visitor method for instances of {@link DataCompressionErrorCause}.
     *
     * @param cause a cause instance to visit.
     */
    void visit(DataCompressionErrorCause cause);
}
