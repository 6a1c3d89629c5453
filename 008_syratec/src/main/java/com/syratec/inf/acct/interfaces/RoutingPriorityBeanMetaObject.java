/*
 * Describes the routing priority entity for audit logging: one shared instance registers a meta
 * field per logged property under the meta name "RoutingPriority" with the label "Routing Rule".
 * Each meta field pairs the property name with a display label. Several labels differ from the
 * property: partition shows as "Account", host as "Server" and dialPlan as "Rate Plan".
 * RoutingPriorityBeanLoggerFactory reads these fields to build its field loggers.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

/** @noinspection UnusedDeclaration*/
public class RoutingPriorityBeanMetaObject extends MetaObject<RoutingPriorityLocal> {

    /**
     * The only instance; the constructor is private, so all users share this one.
     */
    public static final RoutingPriorityBeanMetaObject META_OBJECT = new RoutingPriorityBeanMetaObject();

    public final MetaField<RoutingPriorityLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<RoutingPriorityLocal> NAME_META_FIELD;
    public final MetaField<RoutingPriorityLocal> CARRIERGROUP_META_FIELD;
    public final MetaField<RoutingPriorityLocal> LOCATION_META_FIELD;
    public final MetaField<RoutingPriorityLocal> PARTITION_META_FIELD;
    public final MetaField<RoutingPriorityLocal> HOST_META_FIELD;
    public final MetaField<RoutingPriorityLocal> DIALPLAN_META_FIELD;
    public final MetaField<RoutingPriorityLocal> PRIORITY_META_FIELD;
    public final MetaField<RoutingPriorityLocal> SOURCE_META_FIELD;
    public final MetaField<RoutingPriorityLocal> DESTINATION_META_FIELD;
    public final MetaField<RoutingPriorityLocal> ISFINAL_META_FIELD;

    /**
     * Initialized after the super call returns and before the constructor body runs, so it is
     * already null when passed to generateFieldName below.
     */
    final String fieldNamePrefix = null;

    private RoutingPriorityBeanMetaObject() {
        super("RoutingPriority", "Routing Rule");

        // Read after super so it reflects the name handed to MetaObject; every field below is
        // registered under it.
        String fullMetaName = getMetaName();
        // Property names match the getters on RoutingPriorityLocal, for example "entityVersion"
        // for getEntityVersion.
        ENTITYVERSION_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
        CARRIERGROUP_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "carrierGroup", generateFieldName(fieldNamePrefix, "Carrier Group"));
        LOCATION_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "location", generateFieldName(fieldNamePrefix, "Location"));
        PARTITION_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "partition", generateFieldName(fieldNamePrefix, "Account"));
        HOST_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "host", generateFieldName(fieldNamePrefix, "Server"));
        DIALPLAN_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "dialPlan", generateFieldName(fieldNamePrefix, "Rate Plan"));
        PRIORITY_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "priority", generateFieldName(fieldNamePrefix, "Priority"));
        SOURCE_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "source", generateFieldName(fieldNamePrefix, "Source"));
        DESTINATION_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "destination", generateFieldName(fieldNamePrefix, "Destination"));
        ISFINAL_META_FIELD = this.<RoutingPriorityLocal>createMetaField(fullMetaName, "isFinal", generateFieldName(fieldNamePrefix, "Final"));
    }
}
