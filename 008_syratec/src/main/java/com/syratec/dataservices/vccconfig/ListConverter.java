/*
 * Maps a list value to the Avro List record. The id becomes a string, name and size are copied,
 * and the created and modified times come from getTime(), or stay null when the value lacks them.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.list.List;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;

import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
class ListConverter extends ConfigChangeConverter<PDListValue, List> {
  @Override
  public List convert( @NonNull final PDListValue listValue ) {
    // A missing id fails here with this message instead of producing the string "null" as the
    // record id.
    Objects.requireNonNull(listValue.getId(), "listValue.id is null");
    return List.newBuilder()
            .setId(String.valueOf(listValue.getId()))
            .setName(listValue.getName())
            .setSize(listValue.getSize())
            .setCreated(
                    listValue.getCreated() != null ? listValue.getCreated().getTime() : null)
            .setModified(
                    listValue.getModified() != null ? listValue.getModified().getTime() : null)
    .build();
  }
}
