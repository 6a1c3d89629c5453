/*
 * Holds the settings of a System Info module and the fixed catalogue of fields it can read.
 * SystemInfoAttr ties each field to the kind of record it belongs to, its name in those records,
 * the variable type it fills and how the records store it. Helper turns that catalogue once into a
 * shared read-only map. An instance picks a kind of record, filter conditions combined by an
 * optional expression, sort conditions, and the variables that receive each field and the record
 * count. Validation requires a Skill Transfer module for SKILL_TRANSFER reads, checks the
 * expression against the number of conditions and then looks up every variable in the owning
 * script.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.util.systeminfo.DataTypes;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.variables.Type;
import com.syratec.util.BooleanExpressionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a System Info module: what kind of facts it reads (users, skills, voicemails,
 * recordings, queue or campaign statistics, the wait of a Skill Transfer module, web analytics),
 * which records (criteria joined by an expression over their numbers, and their order) and which
 * variable each field goes to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SystemInfoModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * validate treats SKILL_TRANSFER alone specially, requiring a module reference for it.
     */
    public enum SystemInfoType {
        USERS,
        SKILLS,
        VOICEMAILS,
        RECORDINGS,
        ACD_STATS,
        CAMPAIGN_STATS,
        SKILL_TRANSFER,
        WEB_ANALYTICS,
    }

    /**
     * The time the statistics cover.
     */
    public enum StatsTimeRange {
        LIFETIME,
        ROLLING_HOUR,
        CURRENT_DAY,
        CURRENT_WEEK,
        CURRENT_MONTH,
    }

    /**
     * A field a System Info module reads or filters by: its name among the fields of its records,
     * the type of the variable it goes to and how the records hold it.
     */
    public enum SystemInfoAttr {
        /**
         * Field names repeat across kinds of record, for example "skill", "campaign" and
         * "time_range", so a name is unique only together with its SystemInfoType. The variable
         * type and the storage type can differ: role ids are stored as a long array but go to an
         * INTEGER variable.
         */
        USER_FIRST_NAME(SystemInfoType.USERS, "fname", Type.STRING, DataTypes.STRING),
        USER_LAST_NAME(SystemInfoType.USERS, "lname", Type.STRING, DataTypes.STRING),
        USER_EXTENSION(SystemInfoType.USERS, "ext", Type.STRING, DataTypes.STRING),
        USER_SKILL(SystemInfoType.USERS, "skill", Type.STRING, DataTypes.SKILLS),
        USER_ROLE_ID(SystemInfoType.USERS, "role_id", Type.INTEGER, DataTypes.LONG_ARRAY),
        USER_ROLE_NAME(SystemInfoType.USERS, "role_name", Type.STRING, DataTypes.STRING_ARRAY),
        USER_PERMISSION_ID(SystemInfoType.USERS, "permission_id", Type.INTEGER, DataTypes.LONG_ARRAY),
        USER_PIN(SystemInfoType.USERS, "PIN", Type.STRING, DataTypes.STRING),
        USER_GREETING(SystemInfoType.USERS, "greeting", Type.STRING, DataTypes.STRING),
        USER_SAVED_VM_NUM(SystemInfoType.USERS, "saved_vm_num", Type.INTEGER, DataTypes.LONG),
        USER_NEW_VM_NUM(SystemInfoType.USERS, "new_vm_num", Type.INTEGER, DataTypes.LONG),
        USER_IS_ACTIVE(SystemInfoType.USERS, "is_active", Type.STRING, DataTypes.STRING),

        SKILL_ID(SystemInfoType.SKILLS, "skill_id", Type.INTEGER, DataTypes.LONG),
        SKILL_NAME(SystemInfoType.SKILLS, "skill_name", Type.STRING, DataTypes.STRING),
        SKILL_DESCRIPTION(SystemInfoType.SKILLS, "skill_description", Type.STRING, DataTypes.STRING),

        VM_USER_EXTENSION(SystemInfoType.VOICEMAILS, "user_ext", Type.STRING, DataTypes.STRING),
        VM_NUMBER(SystemInfoType.VOICEMAILS, "number", Type.STRING, DataTypes.STRING),
        VM_IS_NEW(SystemInfoType.VOICEMAILS, "is_new", Type.INTEGER, DataTypes.LONG),
        VM_IS_DELETED(SystemInfoType.VOICEMAILS, "is_deleted", Type.INTEGER, DataTypes.LONG),
        VM_CAMPAIGN(SystemInfoType.VOICEMAILS, "campaign", Type.STRING, DataTypes.STRING),
        VM_CREATION_DATE(SystemInfoType.VOICEMAILS, "creation_date", Type.DATE, DataTypes.DATE),
        VM_CREATION_TIME(SystemInfoType.VOICEMAILS, "creation_time", Type.TIME, DataTypes.TIME),
        VM_FILE(SystemInfoType.VOICEMAILS, "file", Type.STRING, DataTypes.STRING),

        /**
         * getSkillsInUse scans the conditions on this field for constant ids.
         */
        ACD_STATS_SKILL(SystemInfoType.ACD_STATS, "skill", Type.STRING, DataTypes.STRING),
        ACD_STATS_TIME_RANGE(SystemInfoType.ACD_STATS, "time_range", Type.STRING, DataTypes.STRING),
        ACD_STATS_CALLS_IN_QUEUE(SystemInfoType.ACD_STATS, "calls_in_queue", Type.INTEGER, DataTypes.LONG),
        ACD_STATS_LOGGED_IN(SystemInfoType.ACD_STATS, "logged_in", Type.INTEGER, DataTypes.LONG),
        ACD_STATS_ON_CALL(SystemInfoType.ACD_STATS, "on_call", Type.INTEGER, DataTypes.LONG),
        ACD_STATS_QUEUE_CB(SystemInfoType.ACD_STATS, "queue_callbacks", Type.INTEGER, DataTypes.LONG),
        ACD_STATS_READY_FOR_CALLS(SystemInfoType.ACD_STATS, "ready_for_calls", Type.INTEGER, DataTypes.LONG),
        ACD_STATS_LONGEST_QT(SystemInfoType.ACD_STATS, "longest_queue_time", Type.INTEGER, DataTypes.LONG),

        /**
         * The only field of the SKILL_TRANSFER kind; choosing that kind makes validate require
         * skillTransferModule.
         */
        SKILL_TRANSFER_EWT(SystemInfoType.SKILL_TRANSFER, "ewt", Type.INTEGER, DataTypes.LONG),

        /**
         * getCampaignsInUse scans the conditions on this field for constant ids.
         */
        CPG_STATS_CAMPAIGN(SystemInfoType.CAMPAIGN_STATS, "campaign", Type.STRING, DataTypes.STRING),
        CPG_STATS_TIME_RANGE(SystemInfoType.CAMPAIGN_STATS, "time_range", Type.STRING, DataTypes.STRING),
        CPG_STATS_TOTAL_CALLS(SystemInfoType.CAMPAIGN_STATS, "total_calls", Type.INTEGER, DataTypes.LONG),
        CPG_STATS_CALLS_ABANDONED(SystemInfoType.CAMPAIGN_STATS, "calls_abandoned", Type.INTEGER, DataTypes.LONG),
        CPG_STATS_AVG_HANDLE_TIME(SystemInfoType.CAMPAIGN_STATS, "avg_handle_time", Type.INTEGER, DataTypes.LONG),
        CPG_STATS_AVG_SPEED_OF_ANSWER(SystemInfoType.CAMPAIGN_STATS, "avg_speed_of_answer", Type.INTEGER, DataTypes.LONG),
        CPG_STATS_DROP_CALL_PERCENTAGE(SystemInfoType.CAMPAIGN_STATS, "drop_call_percentage", Type.NUMERIC, DataTypes.NUMBER),
        CPG_STATS_FIRST_CALL_RESOLUTION(SystemInfoType.CAMPAIGN_STATS, "first_call_resolution", Type.NUMERIC, DataTypes.NUMBER),
        CPG_STATS_SERVICE_LEVEL(SystemInfoType.CAMPAIGN_STATS, "service_level", Type.NUMERIC, DataTypes.NUMBER),

        WEB_ANALYTICS_PARTNER(SystemInfoType.WEB_ANALYTICS, "partner", Type.STRING, DataTypes.STRING),
        WEB_ANALYTICS_CLIENT_ID(SystemInfoType.WEB_ANALYTICS, "client_id", Type.STRING, DataTypes.STRING),
        WEB_ANALYTICS_CLIENT_SECRET(SystemInfoType.WEB_ANALYTICS, "client_secret", Type.STRING, DataTypes.STRING),
        ;

        private final SystemInfoType systemInfoType;
        private final String fieldName;
        private final Type type;
        private final DataTypes dataType;

        SystemInfoAttr(SystemInfoType systemInfoType, String fieldName, Type type, DataTypes dataType) {
            this.systemInfoType = systemInfoType;
            this.fieldName = fieldName;
            this.type = type;
            this.dataType = dataType;
        }

        public SystemInfoType getSystemInfoType() {
            return systemInfoType;
        }

        public String getFieldName() {
            return fieldName;
        }

        /**
         * The type of the variable the field goes to.
         */
        public Type getType() {
            return type;
        }

        public DataTypes getDataType() {
            return dataType;
        }
    }

    /**
     * A field and how the records hold it.
     */
    public static final class FieldExtraInfo {
        /**
         * Helper always fills this with the attribute's own getDataType.
         */
        public final SystemInfoAttr name;
        public final DataTypes attrType;

        FieldExtraInfo(SystemInfoAttr name, DataTypes attrType) {
            this.name = name;
            this.attrType = attrType;
        }
    }

    /**
     * The fields of every kind of record.
     */
    public static final class Helper {
        private final Map<SystemInfoAttr, FieldExtraInfo> fullSystemInfo;

        private Helper() {
            // EnumMap keeps enum declaration order, so iterating the map walks the fields grouped
            // by kind, as declared above. Wrapping the map as unmodifiable lets the single HELPER
            // be shared by every module without copying.
            Map<SystemInfoAttr, FieldExtraInfo> map = new EnumMap<SystemInfoAttr, FieldExtraInfo>(SystemInfoAttr.class);
            for (SystemInfoAttr attr : SystemInfoAttr.values()) {
                map.put(attr, new FieldExtraInfo(attr, attr.getDataType()));
            }
            fullSystemInfo = Collections.unmodifiableMap(map);
        }

        public Map<SystemInfoAttr, FieldExtraInfo> getFullSystemInfo() {
            return fullSystemInfo;
        }
    }

    /**
     * Built once when the class loads; getHelper returns this same instance from every module.
     */
    private static final Helper HELPER = new Helper();

    public SystemInfoType systemInfoType = SystemInfoType.USERS;

    /**
     * LinkedHashMap keeps the targets in the order they were added, and the copy constructor keeps
     * that order.
     */
    public Map<SystemInfoAttr, VariableSelection> targetResultVariableNames = new LinkedHashMap<SystemInfoAttr, VariableSelection>();

    /**
     * validate checks the expression's placeholders against the size of this list, so adding or
     * removing a condition can change whether an expression is accepted.
     */
    public List<SystemInfoFilterParam> conditions = new ArrayList<SystemInfoFilterParam>();

    /**
     * A null or blank expression skips the expression check in validate.
     */
    public String expression;

    public List<SystemInfoSortParam> sortConditions = new ArrayList<SystemInfoSortParam>();

    public VariableSelection numberRecordsVariableName = new VariableSelection();

    public boolean raiseExceptionWhenManyRecordsFound;

    @XmlIDREF
    private Module skillTransferModule;

    public SystemInfoModuleData() {
    }

    public SystemInfoModuleData(SystemInfoModuleData other) {
        super(other);
        this.systemInfoType = other.systemInfoType;
        // The copy gets a new map and new lists, but the conditions, sort conditions and target
        // selections inside them are the same objects as in the source. Only the record-count
        // selection gets a new object, and skillTransferModule points at the same module.
        this.targetResultVariableNames = new LinkedHashMap<SystemInfoAttr, VariableSelection>(other.targetResultVariableNames);
        this.conditions = new ArrayList<SystemInfoFilterParam>(other.conditions);
        this.expression = other.expression;
        this.sortConditions = new ArrayList<SystemInfoSortParam>(other.sortConditions);
        this.numberRecordsVariableName = new VariableSelection(other.numberRecordsVariableName);
        this.raiseExceptionWhenManyRecordsFound = other.raiseExceptionWhenManyRecordsFound;
        this.skillTransferModule = other.skillTransferModule;
    }

    public Helper getHelper() {
        return HELPER;
    }

    /**
     * The Skill Transfer module whose skills the wait time is read for.
     */
    public SkillTransfer getSkillTransferModule() {
        // The setter accepts only a SkillTransfer, which is what this cast relies on.
        return (SkillTransfer) skillTransferModule;
    }

    public void setSkillTransferModule(SkillTransfer module) {
        this.skillTransferModule = module;
    }

    @Override
    public boolean isModuleInUse(Module module) {
        // An identity comparison: only the exact module object referenced counts, and null is
        // never in use.
        return module != null && module == skillTransferModule;
    }

    /**
     * The skills the criteria name by id.
     */
    public Collection<ExternalObject> getSkillsInUse() {
        return getObjectsInUse(SystemInfoAttr.ACD_STATS_SKILL);
    }

    /**
     * The campaigns the criteria name by id.
     */
    public Collection<ExternalObject> getCampaignsInUse() {
        return getObjectsInUse(SystemInfoAttr.CPG_STATS_CAMPAIGN);
    }

    private Collection<ExternalObject> getObjectsInUse(SystemInfoAttr attr) {
        Collection<ExternalObject> result = new ArrayList<ExternalObject>();
        for (SystemInfoFilterParam p : conditions) {
            // Only conditions on the given field with a constant value are considered; variable
            // values and the operator play no part.
            if (p.field == attr && p.valueHolder != null && !p.valueHolder.isVariableSelected()
                    && p.valueHolder.getConstantValue() != null) {
                try {
                    // The constant is trimmed and parsed as a long id, so " 42 " yields an
                    // ExternalObject with id 42 and null as its second argument. A value such as
                    // "Sales" throws NumberFormatException and is skipped.
                    result.add(new ExternalObject(Long.valueOf(p.valueHolder.getConstantValue().convertToString().trim()), null));
                } catch (NumberFormatException e) {
                    // not an id: the object is named, not referenced
                }
            }
        }
        return result;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        if (systemInfoType == SystemInfoType.SKILL_TRANSFER && skillTransferModule == null) {
            throw new SkillTransferModuleNotSpecifiedException();
        }
        // A null, empty or all-blank expression skips the check entirely.
        if (expression != null && !expression.trim().isEmpty()) {
            try {
                // A false result and an IllegalArgumentException from the parser both end in the
                // same InvalidExpressionException, which carries the expression text.
                if (!new BooleanExpressionParser(expression).checkPlaceHolders(conditions.size())) {
                    throw new InvalidExpressionException(expression);
                }
            } catch (IllegalArgumentException e) {
                throw new InvalidExpressionException(expression);
            }
        }
        // Without an owner script, variable names are not checked.
        if (owner != null) {
            for (String varName : getVariablesInUse()) {
                if (!owner.hasVariable(varName)) {
                    throw new VariableDoesNotExistException(varName);
                }
            }
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // A target counts whenever its selection has a name; names are not de-duplicated.
        for (VariableSelection vs : targetResultVariableNames.values()) {
            if (vs != null && vs.getName() != null) {
                result.add(vs.getName());
            }
        }
        for (SystemInfoFilterParam p : conditions) {
            // A condition's value counts only when a variable is selected and named.
            if (p.valueHolder != null && p.valueHolder.isVariableSelected() && p.valueHolder.getVariableName() != null) {
                result.add(p.valueHolder.getVariableName());
            }
        }
        // The record-count variable counts only when its selection is marked used.
        if (numberRecordsVariableName != null && numberRecordsVariableName.isUsed()) {
            result.add(numberRecordsVariableName.getName());
        }
        return result;
    }

    public static class SkillTransferModuleNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class InvalidExpressionException extends ModuleDataException {
        private static final long serialVersionUID = 1L;

        public InvalidExpressionException(String expression) {
            super("Invalid expression: " + expression);
        }
    }

    @Override
    public String toString() {
        // Sort conditions and the record-count variable are not included.
        return "systemInfoType=" + systemInfoType + " conditions=" + conditions + " expression=" + expression
                + " targets=" + targetResultVariableNames;
    }
}
