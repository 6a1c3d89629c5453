/*
 * Provides one stateless getter object per replication entity property, each reading its value
 * straight from a NASFileReplicationLocal for the logging framework. ID_NAME_EXTRACTOR builds on
 * ID_VALUE_GETTER and reports the id both as identifier and, as text, as display name.
 * NASFileReplicationBeanLoggerFactory pairs several of these getters with meta fields to record
 * creation and updates, and uses the extractor for all three loggers.
 */
package com.syratec.filerepl.interfaces;

import com.syratec.inf.interfaces.NASLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

public abstract class NASFileReplicationBeanFields {
    /**
     * Raw Collection because the local interface declares getDomains without a type argument.
     */
    public final static FieldValueGetter<NASFileReplicationLocal, Collection> DOMAINS_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, Collection>() {
        @Override
        public Collection getValue(NASFileReplicationLocal object) {
            return object.getDomains();
        }
    };
    public final static FieldValueGetter<NASFileReplicationLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, Long>() {
        @Override
        public Long getValue(NASFileReplicationLocal object) {
            return object.getId();
        }
    };
    public final static FieldValueGetter<NASFileReplicationLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, String>() {
        @Override
        public String getValue(NASFileReplicationLocal object) {
            return object.getEntityVersion();
        }
    };
    /**
     * NAS relations come back as local objects; the logger factory turns them into ids and names
     * through NASBeanFields.ID_NAME_EXTRACTOR.
     */
    public final static FieldValueGetter<NASFileReplicationLocal, NASLocal> PRIMARYNAS_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, NASLocal>() {
        @Override
        public NASLocal getValue(NASFileReplicationLocal object) {
            return object.getPrimaryNAS();
        }
    };
    public final static FieldValueGetter<NASFileReplicationLocal, NASLocal> BACKUPNAS_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, NASLocal>() {
        @Override
        public NASLocal getValue(NASFileReplicationLocal object) {
            return object.getBackupNAS();
        }
    };
    /**
     * Boolean getters autobox the primitive flags that the local interface returns.
     */
    public final static FieldValueGetter<NASFileReplicationLocal, Boolean> ENABLED_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, Boolean>() {
        @Override
        public Boolean getValue(NASFileReplicationLocal object) {
            return object.getEnabled();
        }
    };
    public final static FieldValueGetter<NASFileReplicationLocal, Boolean> ISBDCREPLICATION_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, Boolean>() {
        @Override
        public Boolean getValue(NASFileReplicationLocal object) {
            return object.getIsBDCReplication();
        }
    };
    public final static FieldValueGetter<NASFileReplicationLocal, String> SCHEDULE_VALUE_GETTER = new FieldValueGetter<NASFileReplicationLocal, String>() {
        @Override
        public String getValue(NASFileReplicationLocal object) {
            return object.getSchedule();
        }
    };


    /**
     * The entity has no separate name, so the name is the id rendered by StrUtils.valueOf; getId
     * and getName both read through ID_VALUE_GETTER.
     */
    public static IdNameExtractor<NASFileReplicationLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<NASFileReplicationLocal, Long>() {
        @Override
        public Long getId(NASFileReplicationLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(NASFileReplicationLocal object) {
            return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
        }
    };

}
