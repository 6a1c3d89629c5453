/*
 * Describes a contact field: its named id plus its kind, visibility, mapped content, data type and
 * restrictions.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CRMFieldRestrictionValue;

import java.util.Collection;

/**
 * What every description of a contact field tells.
 */
public interface CRMFieldInfoBase extends NamedIdObject<Long> {

    CRMFieldType getFieldType();

    CRMFieldViewType getViewType();

    CrmMappedContentType getMappedContentType();

    CRMFieldDataType getDataType();

    Collection<CRMFieldRestrictionValue> getRestrictions();
}
