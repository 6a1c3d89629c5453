/*
 * Meta object for a DNISInfo sub-record nested in an owner. It takes the root owner's names and
 * registers its E.164 field on the root owner, under the owner's meta name plus ".DNISInfo".
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class DNISInfoBeanMetaObject<T> extends MetaObject<T> {

    public final MetaField<T> E164NUMBER_META_FIELD;


    public DNISInfoBeanMetaObject(MetaObject<T> rootOwner, String directOwnerFullMetaName) {
        super(rootOwner.getMetaName(), rootOwner.getName());
        final MetaObject<T> metaObject = rootOwner;
        final String fullMetaName = directOwnerFullMetaName + "." + "DNISInfo";
        final String fieldNamePrefix = null;

        E164NUMBER_META_FIELD = metaObject.createMetaField(fullMetaName, "e164Number", generateFieldName(fieldNamePrefix, "E164 Number"));
    }


}
