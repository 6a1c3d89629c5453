/*
 * Immutable serializable value pairing a DiffCollection of FTP destinations with a DiffCollection
 * of export rules; Lombok builds its constructor, getters, equals, hashCode and toString from both
 * fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.util.DiffCollection;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class FileExportConfigurationValue implements Serializable {
    private static final long serialVersionUID = 201901181208L;

    private final DiffCollection<FTPDestinationValue> destinations;
    private final DiffCollection<FileExportRuleValue> rules;

}
