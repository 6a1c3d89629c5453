/*
 * Mutable holder that pairs a stored export pattern's id, flags, rule id and FTP destination id
 * with a FilenamePattern supplied separately; Lombok generates accessors, equals, hashCode,
 * toString and a no-arg constructor.
 */
package com.syratec.cc.rec;

import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.recording.export.interfaces.FilenamePattern;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FileExportPatternHolder {
    private Long id;
    private long flags;
    private Long fileExportRuleId;
    private Long ftpDestinationId;
    private FilenamePattern filenamePattern;

    /**
     * Fields are copied from the value once, so later changes to that value are not reflected
     * here.
     */
    public FileExportPatternHolder(FileExportPatternValue fileExportPatternValue, FilenamePattern filenamePattern) {
        this.id = fileExportPatternValue.getId();
        this.flags = fileExportPatternValue.getFlags();
        this.fileExportRuleId = fileExportPatternValue.getFileExportRuleId();
        this.ftpDestinationId = fileExportPatternValue.getFtpDestinationId();
        this.filenamePattern = filenamePattern;
    }
}
