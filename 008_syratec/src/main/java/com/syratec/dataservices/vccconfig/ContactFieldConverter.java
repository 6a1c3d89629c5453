/*
 * Maps a CRM field description to the Avro ContactField record, translating each enum-like
 * attribute with the inherited toEnum helper for the matching Avro enum class and copying the
 * plain values. The numeric id becomes its decimal string, and each restriction becomes a
 * Restriction record holding its value and converted type.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.contact.field.ContactField;
import com.syratec.avro.config.contact.field.MappedContentType;
import com.syratec.avro.config.contact.field.SetType;
import com.syratec.avro.config.contact.field.Type;
import com.syratec.avro.config.contact.field.ViewType;
import com.syratec.avro.config.datatype.DataType;
import com.syratec.avro.config.datatype.Restriction;
import com.syratec.avro.config.datatype.RestrictionType;
import com.syratec.cc.utils.converter.ConfigChangeConverter;
import com.syratec.inf.interfaces.CRMFieldInfoLight;

import java.util.stream.Collectors;

public class ContactFieldConverter extends ConfigChangeConverter<CRMFieldInfoLight, ContactField> {

    @Override
    public ContactField convert(CRMFieldInfoLight crmField) {
        // Restrictions keep their source order because the stream is collected into a list, and an
        // empty source list yields an empty list. String.valueOf turns an id such as 15 into "15".
        return ContactField.newBuilder()
                .setId(String.valueOf(crmField.getId()))
                .setName(crmField.getName())
                .setType(toEnum(Type.class, crmField.getFieldType()))
                .setMappedContentType(toEnum(MappedContentType.class, crmField.getMappedContentType()))
                .setViewType(toEnum(ViewType.class, crmField.getViewType()))
                .setDataType(toEnum(DataType.class, crmField.getDataType()))
                .setSetType(toEnum(SetType.class, crmField.getFieldSetType()))
                .setPermanent(crmField.isPermanent())
                .setRestrictions(crmField.getRestrictions().stream().map(
                        r -> Restriction.newBuilder()
                                .setValue(r.getValue())
                                .setType(toEnum(RestrictionType.class, r.getRestrictionType()))
                                .build())
                        .collect(Collectors.toList()))
                .build();
    }

}
