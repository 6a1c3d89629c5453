/*
 * Describes cluster property beans for the logging framework through one instance built at class
 * load. Its private constructor hands the internal and display names to MetaObject, then creates
 * six MetaFields from the reported meta name, a property name and a label from generateFieldName.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

@SuppressWarnings("all")
public class ClusterPropertiesBeanMetaObject extends MetaObject<ClusterPropertiesLocal> {

    public static final ClusterPropertiesBeanMetaObject META_OBJECT = new ClusterPropertiesBeanMetaObject();

    public final MetaField<ClusterPropertiesLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<ClusterPropertiesLocal> CLUSTER_META_FIELD;
    public final MetaField<ClusterPropertiesLocal> DATACENTER_META_FIELD;
    public final MetaField<ClusterPropertiesLocal> GROUP_META_FIELD;
    public final MetaField<ClusterPropertiesLocal> NAME_META_FIELD;
    public final MetaField<ClusterPropertiesLocal> ENCRYPTED_META_FIELD;

    /**
     * Set before the constructor body runs, since instance initializers follow super(), so each
     * label below receives null as its prefix.
     */
    final String fieldNamePrefix = null;

    private ClusterPropertiesBeanMetaObject() {
        super("ClusterProperties", "Cluster Properties");
        final String fullMetaName = getMetaName();

    ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
    CLUSTER_META_FIELD = createMetaField(fullMetaName, "cluster", generateFieldName(fieldNamePrefix, "Cluster"));
    DATACENTER_META_FIELD = createMetaField(fullMetaName, "dataCenter", generateFieldName(fieldNamePrefix, "Data Center"));
    GROUP_META_FIELD = createMetaField(fullMetaName, "group", generateFieldName(fieldNamePrefix, "Group"));
    NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
    ENCRYPTED_META_FIELD = createMetaField(fullMetaName, "encrypted", generateFieldName(fieldNamePrefix, "Encrypted"));
    }

}
