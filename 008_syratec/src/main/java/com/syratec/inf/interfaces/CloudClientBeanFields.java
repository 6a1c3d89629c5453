/*
 * Provides static accessors for each field of a cloud client entity: id, entity version, client
 * id, client secret, cloud environment and client type. These feed an id-name extractor that
 * logging code can use. Because cloud clients have no name accessor here, the extractor reports
 * the id for both its id and its name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class CloudClientBeanFields {

    public static final FieldValueGetter<CloudClientLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<CloudClientLocal, Long>() {
        @Override
        public Long getValue(CloudClientLocal object) {
            return object.getId();
        }
    };

    public static final FieldValueGetter<CloudClientLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<CloudClientLocal, String>() {
        @Override
        public String getValue(CloudClientLocal object) {
            return object.getEntityVersion();
        }
    };

    public static final FieldValueGetter<CloudClientLocal, String> CLIENTID_VALUE_GETTER = new FieldValueGetter<CloudClientLocal, String>() {
        @Override
        public String getValue(CloudClientLocal object) {
            return object.getClientId();
        }
    };

    public static final FieldValueGetter<CloudClientLocal, String> CLIENTSECRET_VALUE_GETTER = new FieldValueGetter<CloudClientLocal, String>() {
        @Override
        public String getValue(CloudClientLocal object) {
            return object.getClientSecret();
        }
    };

    /**
     * Returns the related environment entity itself rather than its id, so any caller that wants a
     * scalar value must read it from that entity.
     */
    public static final FieldValueGetter<CloudClientLocal, CloudEnvLocal> CLOUDENV_VALUE_GETTER = new FieldValueGetter<CloudClientLocal, CloudEnvLocal>() {
        @Override
        public CloudEnvLocal getValue(CloudClientLocal object) {
            return object.getCloudEnv();
        }
    };

    public static final FieldValueGetter<CloudClientLocal, CloudClientTypeLocal> CLIENTTYPE_VALUE_GETTER = new FieldValueGetter<CloudClientLocal, CloudClientTypeLocal>() {
        @Override
        public CloudClientTypeLocal getValue(CloudClientLocal object) {
            return object.getClientType();
        }
    };

    /**
     * Not final, so the static field can be reassigned, unlike the six getters above.
     */
    public static IdNameExtractor<CloudClientLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<CloudClientLocal, Long>() {

        @Override
        public Long getId(CloudClientLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        // There is no name field, so the name is the id run through StrUtils.valueOf; an id of 42
        // gives a name derived from 42, not the client id string.
        @Override
        public String getName(CloudClientLocal object) {
            return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
        }
    };

}
