/*
 * Value getters for a messaging cluster's id, user name, password and owning cluster, plus an
 * id/name extractor. The cluster has no name property, so the extractor reports its id both as the
 * id and, converted to text, as the name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

/**
 * Messaging cluster fields getters and accessors.
 */
public abstract class MessagingClusterBeanFields {
    public static final FieldValueGetter<MessagingClusterLocal, Long> ID_VALUE_GETTER =
            new FieldValueGetter<MessagingClusterLocal, Long>() {
                @Override
                public Long getValue(MessagingClusterLocal object) {
                    return object.getId();
                }
            };

    public static final FieldValueGetter<MessagingClusterLocal, String> USERNAME_VALUE_GETTER =
            new FieldValueGetter<MessagingClusterLocal, String>() {
                @Override
                public String getValue(MessagingClusterLocal object) {
                    return object.getUserName();
                }
            };

    /**
     * Returns the password unchanged from the entity, unlike the logging project's access token
     * getter, which logs only a mask.
     */
    public static final FieldValueGetter<MessagingClusterLocal, String> USERPASSWORD_VALUE_GETTER =
            new FieldValueGetter<MessagingClusterLocal, String>() {
                @Override
                public String getValue(MessagingClusterLocal object) {
                    return object.getUserPassword();
                }
            };

    /**
     * Returns the cluster entity itself, not its id.
     */
    public static final FieldValueGetter<MessagingClusterLocal, ClusterLocal> CLUSTER_VALUE_GETTER =
            new FieldValueGetter<MessagingClusterLocal, ClusterLocal>() {
                @Override
                public ClusterLocal getValue(MessagingClusterLocal object) {
                    return object.getCluster();
                }
            };

    /**
     * Both methods read through ID_VALUE_GETTER, so the name is always the text that
     * StrUtils.valueOf gives for the same id that getId returns.
     */
    public static IdNameExtractor<MessagingClusterLocal, Long> ID_NAME_EXTRACTOR =
            new IdNameExtractor<MessagingClusterLocal, Long>() {
                @Override
                public Long getId(MessagingClusterLocal object) {
                    return ID_VALUE_GETTER.getValue(object);
                }

                @Override
                public String getName(MessagingClusterLocal object) {
                    return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
                }
            };

}
