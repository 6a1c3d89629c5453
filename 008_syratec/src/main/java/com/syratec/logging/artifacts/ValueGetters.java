/*
 * Holds shared, stateless FieldValueGetter instances that each pull one display string out of an
 * entity: the host name of a domain host, an FTP entry or a replicator, or the schedule string of
 * an FTP schedule. Each getter checks the related value first. When it is null, the getter throws
 * an unchecked RuntimeException that names the entity id, so a missing related row shows up as an
 * error rather than as a null name.
 */
package com.syratec.logging.artifacts;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.FtpScheduleLocal;
import com.syratec.inf.interfaces.ReplicatorLocal;
import com.syratec.logging.FieldValueGetter;

public class ValueGetters {
    
    /**
     * Private so the class is never instantiated and serves only as a holder for the static
     * getters.
     */
    private ValueGetters(){
    }
    
    public static final FieldValueGetter<DomainHostLocal, String> DOMAIN_HOST_NAME_GETTER = new FieldValueGetter<DomainHostLocal, String>() {

        public String getValue(DomainHostLocal domainHost) {
            // A null host means the related host row is absent. Throwing here stops
            // getHost().getName() from failing with a bare NullPointerException, and it puts the
            // domain host id in the message.
            if (domainHost.getHost() == null)
                throw new RuntimeException("DB INCONSISTENCY DETECTED. Domain Host (id = " + domainHost.getId() + ") HAS NO RELATED HOST RECORD!");
            else
                return domainHost.getHost().getName();
        }
    };

    public static final FieldValueGetter<FtpLocal, String> FTP_NAME_GETTER = new FieldValueGetter<FtpLocal, String>() {

        public String getValue(FtpLocal ftp) {
            if (ftp.getHost() == null)
                throw new RuntimeException("DB INCONSISTENCY DETECTED. Ftp " + ftp.getId() + "HAS NO RELATED HOST RECORD!");
            else
                return ftp.getHost().getName();
        }
    };
    
    public static final FieldValueGetter<ReplicatorLocal, String> REPLICATOR_NAME_GETTER = new FieldValueGetter<ReplicatorLocal, String>() {

        public String getValue(ReplicatorLocal replicator) {
            if (replicator.getHost() == null)
                throw new RuntimeException("DB INCONSISTENCY DETECTED. Replicator " + replicator.getId() + "HAS NO RELATED HOST RECORD!");
            else
                return replicator.getHost().getName();
        }
    };

    public static final FieldValueGetter<FtpScheduleLocal, String> FTP_SCHEDULE_NAME_GETTER = new FieldValueGetter<FtpScheduleLocal, String>() {

        public String getValue(FtpScheduleLocal ftpSchedule) {
            if (ftpSchedule.getSchedule() == null)
                throw new RuntimeException("DB INCONSISTENCY DETECTED. FtpSchedule " + ftpSchedule.getId() + "HAS NULL SCHEDULE!");
            else
                return ftpSchedule.getSchedule();
        }
    };
}
