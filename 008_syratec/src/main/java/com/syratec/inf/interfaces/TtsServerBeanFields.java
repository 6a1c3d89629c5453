/*
 * Adapts each TtsServerLocal property to a FieldValueGetter, a stateless object that reads one
 * value from a given server, and builds an IdNameExtractor from the id and name getters.
 * TtsServerBeanLoggerFactory pairs these getters with meta fields to build its field loggers, and
 * uses the extractor to identify a server in its creation, update and removal loggers. Every
 * instance is a shared static object with no fields of its own, so one instance can serve any
 * number of servers.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class TtsServerBeanFields {
    /**
     * Each getter here just forwards to one accessor of the server, so a null server makes the
     * call throw NullPointerException.
     */
    public static final FieldValueGetter<TtsServerLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, Long>() {
        public Long getValue(TtsServerLocal object) {
            return object.getId();
        }
    };
    public static final FieldValueGetter<TtsServerLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, String>() {
        public String getValue(TtsServerLocal object) {
            return object.getName();
        }
    };
    public static final FieldValueGetter<TtsServerLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, String>() {
        public String getValue(TtsServerLocal object) {
            return object.getEntityVersion();
        }
    };
    public static final FieldValueGetter<TtsServerLocal, String> ADDRESS_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, String>() {
        public String getValue(TtsServerLocal object) {
            return object.getAddress();
        }
    };
    public static final FieldValueGetter<TtsServerLocal, String> PROTO_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, String>() {
        public String getValue(TtsServerLocal object) {
            return object.getProto();
        }
    };
    /**
     * The entity declares this capacity as an Integer, so this getter can return null when no
     * value is set.
     */
    public static final FieldValueGetter<TtsServerLocal, Integer> MAXTTSCAPACITY_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, Integer>() {
        public Integer getValue(TtsServerLocal object) {
            return object.getMaxTtsCapacity();
        }
    };
    /**
     * The primitive int from getMaxRecgCapacity is autoboxed, so a stored 8 comes back as
     * Integer.valueOf(8), and this getter never returns null.
     */
    public static final FieldValueGetter<TtsServerLocal, Integer> MAXRECGCAPACITY_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, Integer>() {
        public Integer getValue(TtsServerLocal object) {
            return object.getMaxRecgCapacity();
        }
    };
    /**
     * The same boxing applies to the primitive boolean here, so the result is always Boolean.TRUE
     * or Boolean.FALSE. ACTIVEFLAG below reads a Boolean, which can be null.
     */
    public static final FieldValueGetter<TtsServerLocal, Boolean> MAINSERVERFLAG_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, Boolean>() {
        public Boolean getValue(TtsServerLocal object) {
            return object.getMainServerFlag();
        }
    };
    public static final FieldValueGetter<TtsServerLocal, Boolean> ACTIVEFLAG_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, Boolean>() {
        public Boolean getValue(TtsServerLocal object) {
            return object.getActiveFlag();
        }
    };
    /**
     * Returns the related DataCenterLocal entity itself, not its id. The logger factory pairs it
     * with DataCenterBeanFields' id/name extractor.
     */
    public static final FieldValueGetter<TtsServerLocal, DataCenterLocal> DATACENTER_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, DataCenterLocal>() {
        public DataCenterLocal getValue(TtsServerLocal object) {
            return object.getDataCenter();
        }
    };
    public static final FieldValueGetter<TtsServerLocal, ProviderLocal> PROVIDER_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, ProviderLocal>() {
        public ProviderLocal getValue(TtsServerLocal object) {
            return object.getProvider();
        }
    };

    /**
     * Uses the raw Collection type because getProviders declares no element type.
     */
    public static final FieldValueGetter<TtsServerLocal, Collection> PROVIDERS_VALUE_GETTER = new FieldValueGetter<TtsServerLocal, Collection>() {
        public Collection getValue(TtsServerLocal object) {
            return object.getProviders();
        }
    };

    /**
     * Identifies a server by delegating to the id and name getters above. Changing those getters
     * changes how a server is identified by every logger built with this extractor.
     */
    public static IdNameExtractor<TtsServerLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<TtsServerLocal, Long>() {
        public Long getId(TtsServerLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        public String getName(TtsServerLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };
}
