/*
 * Mutable serializable bean for one export pattern: its pattern XML, a flags bitfield and id links
 * to an export rule and an FTP destination. The three-argument constructor leaves id and
 * fileExportRuleId null. Flags is a primitive long, so it defaults to 0.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class FileExportPatternValue implements IdObject<Long>, Serializable {
    private static final long serialVersionUID = 201812081509L;

    @Getter
    @Setter
    private Long id;

    @Getter
    @Setter
    private long flags;

    @Getter
    @Setter
    private Long fileExportRuleId;

    @Getter
    @Setter
    private Long ftpDestinationId;

    @Getter
    @Setter
    private String patternXml;

    public FileExportPatternValue() {
    }

    public FileExportPatternValue(long flags, String patternXml, Long ftpDestinationId) {
        this.flags = flags;
        this.patternXml = patternXml;
        this.ftpDestinationId = ftpDestinationId;
    }
}
