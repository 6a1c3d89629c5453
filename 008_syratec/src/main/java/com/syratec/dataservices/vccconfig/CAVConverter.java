/*
 * Converts a CAVFullValue into the Avro AttachedVariable record, mapping the value's type and each
 * field restriction's type into Avro enums through the base converter's toEnum. The variable's
 * group is turned into a NamedReference. A null default value is replaced with an empty string.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.av.AttachedVariable;
import com.syratec.avro.config.datatype.DataType;
import com.syratec.avro.config.datatype.Restriction;
import com.syratec.avro.config.datatype.RestrictionType;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;

import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

public class CAVConverter extends ConfigChangeConverter<CAVFullValue, AttachedVariable> {

    @Override
    public AttachedVariable convert(@NonNull CAVFullValue cavValue) {
        // Checks the id explicitly because Lombok's @NonNull covers only the value itself.
        Objects.requireNonNull(cavValue.getId(), "cavFullValue.id is null");
        return AttachedVariable.newBuilder()
                .setId(cavValue.getId())
                .setName(cavValue.getName())
                .setSystemId(cavValue.getSystemId())
                .setType(toEnum(DataType.class, cavValue.getType()))
                .setCavGroup(NamedReference.newBuilder()
                        .setId(Long.toString(cavValue.getCavGroup().getId()))
                        .setName(cavValue.getCavGroup().getName())
                        .build())
                .setDefaultValue(cavValue.getDefaultValue() == null ? "" : cavValue.getDefaultValue())
                .setDescription(cavValue.getDescription())
                .setIsCcf(cavValue.isCCF())
                .setSecure(cavValue.isSecure())
                .setFieldRestrictions(cavValue.getFieldRestrictions().stream()
                        .map(r -> Restriction.newBuilder()
                                .setValue(r.getValue())
                                .setType(toEnum(RestrictionType.class, r.getRestrictionType()))
                                .build())
                        .collect(Collectors.toList()))
                .build();
    }
}
