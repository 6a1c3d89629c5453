/*
 * Describes trunk beans for audit logging. One shared instance holds meta fields for entity
 * version and name, created under the meta name set up by the super constructor.
 * ITSPTrunkBeanLoggerFactory pairs these fields with the value getters in ITSPTrunkBeanFields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class  ITSPTrunkBeanMetaObject extends MetaObject<ITSPTrunkLocal>
{
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    public static final ITSPTrunkBeanMetaObject META_OBJECT = new ITSPTrunkBeanMetaObject();

    public final MetaField<ITSPTrunkLocal> ENTITYVERSION_META_FIELD;
    public final MetaField<ITSPTrunkLocal> NAME_META_FIELD;


    /**
     * Passed to generateFieldName for both display names.
     */
    final String fieldNamePrefix = null;

    private ITSPTrunkBeanMetaObject()
    {
        super("ITSPTrunk", "Novatel SIP Trunk Group");
        MetaObject<ITSPTrunkLocal> metaObject = this;
        String fullMetaName = getMetaName();

        ENTITYVERSION_META_FIELD = metaObject.createMetaField(fullMetaName, "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));
        NAME_META_FIELD = metaObject.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "Name"));
    }
}
