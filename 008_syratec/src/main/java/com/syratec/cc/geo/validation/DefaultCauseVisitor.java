package com.syratec.cc.geo.validation;

/**
 * A {@link com.syratec.cc.geo.validation.CauseVisitor} implementation which redirects all visit
 * calls by default to {@link #visitByDefault(Cause)}.
 */
public abstract class DefaultCauseVisitor implements CauseVisitor {
    @Override
    public void visit(Cause cause) {
        // Every overload funnels to one method, so subclasses override only the cause types they
        // care about.
        visitByDefault(cause);
    }

    @Override
    public void visit(PrefixLengthOutOfRangeCause cause) {
        visitByDefault(cause);
    }

    @Override
    public void visit(TimeZoneMissingCause cause) {
        visitByDefault(cause);
    }

    @Override
    public void visit(DataCompressionErrorCause cause) {
        visitByDefault(cause);
    }
    
    /**
     * Redirect method called by default for all visit methods.
     *
     * @param cause a cause being visited by any visit method.
     */
    protected abstract void visitByDefault(Cause cause);
}
