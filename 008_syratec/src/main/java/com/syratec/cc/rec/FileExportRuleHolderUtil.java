/*
 * Turns a stored file export rule and its filename patterns into a FileExportRuleHolder, or
 * returns null when the rule cannot be used. The rule's filter XML is unmarshalled into an
 * UploadRuleFilter, which must have conditions and a grouping type, plus a non-empty filter
 * expression when the grouping is CUSTOM. Each pattern's XML is parsed by one FilenamePatternXml
 * built from the CRM field and CAV storages. Patterns with empty XML or no items are skipped, and
 * the rule is usable only if at least one pattern remains.
 */
package com.syratec.cc.rec;

import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.QueryCavFieldAlias;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.admin.config.export.advancedrecordings.UploadRuleFilter;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.interfaces.FileExportRuleValue;
import com.syratec.inf.recording.export.interfaces.FilenamePattern;
import com.syratec.inf.recording.export.interfaces.jaxb.FilenamePatternXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

public class FileExportRuleHolderUtil {

    private FileExportRuleHolderUtil() {}

    /**
     * Unusable input gives null rather than an exception; only the declared JAXBException from
     * parsing reaches the caller.
     */
    public static FileExportRuleHolder getFileExportRuleHolder(FileExportRuleValue rule, List<FileExportPatternValue> patterns, ObjectStorage<? extends CRMFieldInfoLight> crmStorage, ObjectStorage<? extends CAVValue> cavStorage) throws JAXBException {
        if (rule == null) return null;
        if (patterns == null) return null;
        if (patterns.isEmpty()) return null;
        if (rule.getFilterXml() == null) return null;
        if (rule.getFilterXml().isEmpty()) return null;
        UploadRuleFilter uploadRuleFilter = new UploadRuleFilter();
        uploadRuleFilter.unmarshall(rule.getFilterXml());
        if (uploadRuleFilter.getConditions() == null) return null;
        if (uploadRuleFilter.getConditions().isEmpty()) return null;
        if (uploadRuleFilter.getGroupingType() == null) return null;
        if (uploadRuleFilter.getGroupingType() == ConditionGrouping.CUSTOM) {
            if (uploadRuleFilter.getFilterExpression() == null) return null;
            if (uploadRuleFilter.getFilterExpression().isEmpty()) return null;
        }
        boolean hasRecordingVariables = false;
        for (CrmCriteriaCondition condition : uploadRuleFilter.getConditions()) {
            // One condition whose left value is not a QueryCavFieldAlias is enough to set the
            // flag: conditions [alias, other] give true, [alias, alias] give false.
            if (!(condition.leftValue instanceof QueryCavFieldAlias)) {
                hasRecordingVariables = true;
                break;
            }
        }
        ArrayList<FileExportPatternHolder> patternHolders = new ArrayList<>(patterns.size());
        // One parser, bound to the two storages, serves every pattern of this rule.
        FilenamePatternXml filenamePatternXml = new FilenamePatternXml(crmStorage, cavStorage);
        for (FileExportPatternValue pattern : patterns) {
            String patternXml = pattern.getPatternXml();
            if (patternXml == null || patternXml.isEmpty()) {
                continue;
            }
            FilenamePattern filenamePattern = filenamePatternXml.unmarshal(pattern.getPatternXml());
            if (filenamePattern.getItems() == null || filenamePattern.getItems().isEmpty()) {
                continue;
            }
            patternHolders.add(
                    new FileExportPatternHolder(pattern, filenamePattern)
            );
        }
        // Example: two patterns, one with empty XML and one whose parsed items list is empty,
        // leave no holders, so the whole rule is dropped.
        if (patternHolders.isEmpty()) return null;
        return new FileExportRuleHolder(rule, uploadRuleFilter, hasRecordingVariables, patternHolders);
    }
}
