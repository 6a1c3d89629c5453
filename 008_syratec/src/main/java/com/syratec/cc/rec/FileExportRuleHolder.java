/*
 * Mutable Lombok holder for one file export rule: id, flags, name and modified timestamp copied
 * from a FileExportRuleValue, plus the upload filter, its pattern holders and whether the rule has
 * recording variables.
 */
package com.syratec.cc.rec;

import com.syratec.cc.ui.admin.config.export.advancedrecordings.UploadRuleFilter;
import com.syratec.inf.interfaces.FileExportRuleValue;

import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class FileExportRuleHolder {
    private Long id;
    private long flags;
    private String name;
    /**
     * Neither constructor sets this field, so it stays null until its setter is called.
     */
    private Set<Long> ftpDestinationIds;
    private List<FileExportPatternHolder> fileExportPatterns;
    private UploadRuleFilter filter;
    private boolean hasRecordingVariables;
    private long modifiedTs;

    public FileExportRuleHolder(FileExportRuleValue fileExportRuleValue, UploadRuleFilter uploadRuleFilter, boolean hasRecordingVariables, List<FileExportPatternHolder> fileExportPatterns) {
        this.id = fileExportRuleValue.getId();
        this.flags = fileExportRuleValue.getFlags();
        this.name = fileExportRuleValue.getName();
        this.filter = uploadRuleFilter;
        this.hasRecordingVariables = hasRecordingVariables;
        this.fileExportPatterns = fileExportPatterns;
        this.modifiedTs = fileExportRuleValue.getModifiedTs();
    }

    /**
     * This constructor is declared explicitly because declaring the other constructor removes the
     * implicit default one.
     */
    public FileExportRuleHolder() {
    }
}
