/*
 * Mutable value object for a file export rule. Lombok @Data generates getters, setters, equals,
 * hashCode and toString from every instance field, and flags is a long bit word.
 */
package com.syratec.inf.interfaces;

import java.util.List;

import lombok.Data;

@Data
public final class FileExportRuleValue implements NamedIdObjectWithFlags<Long> {

    private static final long serialVersionUID = -1968064795163981526L;

    private Long id;

    private long flags;

    private String name;

    private long modifiedTs;

    private String filterXml;

    private List<FileExportPatternValue> patterns;

    private FileExportRuleRunValue lastRun;

}
