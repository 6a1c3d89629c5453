/*
 * The single shared logging description of a partition group, with meta fields for its id, entity
 * version and name. PartitionGroupBeanLoggerFactory reads these fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class PartitionGroupBeanMetaObject extends MetaObject<PartitionGroupLocal>  {

    public static final PartitionGroupBeanMetaObject META_OBJECT = new PartitionGroupBeanMetaObject();

    public final MetaField<PartitionGroupLocal> ID_META_FIELD;
    public final MetaField<PartitionGroupLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<PartitionGroupLocal> NAME_META_FIELD;
    /**
     * Always null, so each label is passed without a prefix.
     */
    final String fieldNamePrefix = null;

    private PartitionGroupBeanMetaObject() {
        // The display name "Account Group" matches the label the partition meta object uses for
        // its partitionGroup field.
        super("PartitionGroup", "Account Group");
        String fullMetaName = getMetaName();

ID_META_FIELD = createMetaField(fullMetaName, "id", generateFieldName(fieldNamePrefix, "Id"));
ENTITYVERSION_META_FIELD = createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
NAME_META_FIELD = createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
    }

}
