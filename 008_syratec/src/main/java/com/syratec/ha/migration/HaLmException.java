package com.syratec.ha.migration;

/** Tells what error happen on HA level during local migration. */
public class HaLmException extends RuntimeException {
    /**
     * Stores the cause as its name; getRejectCause turns it back into the constant.
     */
    final String rejectCauseStr;

    /**
     * rejectCause must not be null, since its name is read here.
     */
    public HaLmException( String msg, DomainMigrationRejectCause rejectCause ) {
        super( msg );
        rejectCauseStr = rejectCause.name();
    }

    public DomainMigrationRejectCause getRejectCause() {
        return DomainMigrationRejectCause.valueOf( DomainMigrationRejectCause.class, rejectCauseStr );
    } 
}
