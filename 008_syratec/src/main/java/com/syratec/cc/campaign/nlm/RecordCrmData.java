/*
 * Captures, from a full CRM record, only the field values that the given campaign dial settings
 * read. It keeps them in a read-only inner CRMRecord, alongside the sort values, criteria
 * conditions and strategy filters that chose them. The settings constructor gathers fields from
 * these sources: sort conditions, dialing rules, timezone config, criteria and strategy filter
 * conditions, the ANI-mapped field, amp fields and every number field. isDataIncomplete compares a
 * built snapshot against possibly different settings and returns true when any field those
 * settings need was not captured. The copy constructor reuses all captured state and changes only
 * the initialized flag.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignStrategiesInf;
import com.syratec.cc.campaign.interfaces.CampaignStrategyInf;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFieldIdToName;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.Immutable;

/**
 * All objects properties should be unchanged - this is pretty immutable object
 */
public final class RecordCrmData {

    /**
     * Null rather than empty when there are no sort conditions: an empty list from the criteria is
     * turned into null.
     */
    private final List<CrmSortCondition> sortCondition;
    /**
     * Null rather than empty when the criteria have no conditions, following the same rule as
     * sortCondition.
     */
    private final List<CrmCriteriaCondition> crmCondition;
    /**
     * One captured value per sort condition, in the same order, each being whatever the source
     * record's getField returned. Null whenever sortCondition is null.
     */
    private final List<String> sortFieldsValues;
    private final boolean isInitialized;
    /**
     * Holds only the captured fields. The default constructor points it at the shared
     * emptyCrmRecord.
     */
    private final InnerCrmRecord crmRecord;
    /**
     * One filter per dialing strategy, in strategy order. It is empty, never null, when the
     * settings have no strategies.
     */
    private final List<CrmFilter> extendedStrategiesCrmFilters;
    /**
     * Settings version at capture time, 0 for the default constructor. toString prints it, but
     * equals and hashCode leave it out, so snapshots that differ only in version compare equal.
     */
    private final long  dialingSettingsVersion;

    /**
     * Read-only CRMRecord over its own copy of the attribute map. A key mapped to null still
     * counts as captured, because isDataIncomplete tests keys, not values.
     */
    @Immutable
    private static class InnerCrmRecord implements CRMRecord{
        private final Map<String, String> attributes;
        private final long creationTime;
        private final Long crmFk;
        private final long modificationTime;

        private InnerCrmRecord(Long crmFk, long creationTime, long modificationTime,
                Map<String, String> attributes) {
            this.crmFk = crmFk;
            this.creationTime = creationTime;
            this.modificationTime = modificationTime;
            // Copying before wrapping cuts the link to the caller's map. Wrapping alone would
            // still show later edits made to that map.
            this.attributes = Collections.unmodifiableMap(new HashMap<String, String>(attributes));
        }

        @Override
        public long getCreationTime() {
            return creationTime;
        }

        @Override
        public String getField(String fieldName) {
            // Returns null both for a field that was never captured and for one captured with a
            // null value. Only attributes.containsKey tells the two apart.
            return attributes.get(fieldName);
        }

        @Override
        public long getModificationTime() {
            return modificationTime;
        }

        @Override
        public String getNumber(int index) {
            // An out-of-range index such as -1 or NUMBER_FIELDS.length returns null instead of
            // throwing. An in-range index reads the value stored under that number field's name,
            // which the settings constructor always captures.
            if(index >= 0 && index < CRMRecordValue.NUMBER_FIELDS.length) {
                return getField(CRMRecordValue.NUMBER_FIELDS[index]);
            }
            return null;
        }

        @Override
        public Long getRecordID() {
            return crmFk;
        }

        @Override
        public void setField(String fieldName, String value) {
            // The attribute map is unmodifiable, so writes are sent to Assert.fail instead of
            // being stored.
            Assert.fail("Unsupported operation");
        }

        /**
         * Combines the same four fields that equals compares, folding each long's high and low 32
         * bits together before multiplying by 31.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
            result = prime * result + (int) (creationTime ^ (creationTime >>> 32));
            result = prime * result + ((crmFk == null) ? 0 : crmFk.hashCode());
            result = prime * result + (int) (modificationTime ^ (modificationTime >>> 32));
            return result;
        }

        /**
         * Equal only when the attribute maps, record id and both timestamps all match. Two
         * snapshots of the same record taken with different field sets are therefore unequal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof InnerCrmRecord)) {
                return false;
            }
            InnerCrmRecord other = (InnerCrmRecord) obj;
            if (attributes == null) {
                if (other.attributes != null) {
                    return false;
                }
            } else if (!attributes.equals(other.attributes)) {
                return false;
            }
            if (creationTime != other.creationTime) {
                return false;
            }
            if (crmFk == null) {
                if (other.crmFk != null) {
                    return false;
                }
            } else if (!crmFk.equals(other.crmFk)) {
                return false;
            }
            if (modificationTime != other.modificationTime) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("InnerCrmRecord [attributes=");
            builder.append(attributes);
            builder.append(", creationTime=");
            builder.append(creationTime);
            builder.append(", crmFk=");
            builder.append(crmFk);
            builder.append(", modificationTime=");
            builder.append(modificationTime);
            builder.append("]");
            return builder.toString();
        }
    }

    /**
     * Shared placeholder for every default-constructed instance, with record id 0, zero timestamps
     * and no attributes. Its map is unmodifiable, so one object serves all of them.
     */
    private static InnerCrmRecord emptyCrmRecord = new InnerCrmRecord(0L, 0, 0, Collections.<String, String>emptyMap());

    /**
     * Builds an uninitialized placeholder with no conditions, no sort values, no strategy filters
     * and version 0. Its empty record makes isDataIncomplete report any required field as missing.
     */
    public RecordCrmData() {
        this.sortCondition = null;
        this.crmCondition = null;
        this.sortFieldsValues = null;
        this.crmRecord = emptyCrmRecord;
        this.isInitialized = false;
        this.extendedStrategiesCrmFilters = Collections.emptyList();
        this.dialingSettingsVersion = 0;
    }

    /**
     * Reuses every reference from old, including its lists and captured record, and sets only the
     * initialized flag.
     */
    public RecordCrmData(RecordCrmData old, boolean isInitialized) {
        this.sortCondition = old.sortCondition;
        this.crmCondition = old.crmCondition;
        this.sortFieldsValues = old.sortFieldsValues;
        this.crmRecord = old.crmRecord;
        this.isInitialized = isInitialized;
        this.dialingSettingsVersion = old.dialingSettingsVersion;
        this.extendedStrategiesCrmFilters = old.extendedStrategiesCrmFilters;
    }

    /**
     * Builds an initialized snapshot by copying from crmRecord each field the settings use. The
     * dialing rules config, timezone config and amp field set are dereferenced without null
     * checks, so they must be non-null. The CRM criteria, dialing strategies and ANI-mapped field
     * may be null.
     */
    public RecordCrmData(CRMRecord crmRecord, CampaignDialSettings dialingSettings, CrmFieldIdToName crmFieldIdToName) {

        CrmCriteria crmCriteria = dialingSettings.getCRMCriteria();
        DialingRulesCfg dialingRulesCfg = dialingSettings.getDialingRulesCfg();
        DialingTimezoneCfg dialingTimezoneCfg = dialingSettings.getDialingTimezoneCfg();

        // A missing criteria object yields null lists, which the checks below treat the same as
        // empty ones.
        List<CrmSortCondition> sortCondition = crmCriteria != null ? crmCriteria.getSortConditions() : null;
        List<CrmCriteriaCondition> crmCondition = crmCriteria != null ? crmCriteria.getConditions() : null;
        CRMFieldInfo mappedAniFieldInfo =  dialingSettings.getMappedToAniField();
        Set<CRMFieldInfo> ampCrmFields = dialingSettings.getAmpCrmFields();

        if(dialingSettings.getDialingStrategies() != null) {
            CampaignStrategiesInf strategies = dialingSettings.getDialingStrategies();
            // A fresh list for this instance, holding each strategy's filter in the order
            // getCampaignStrategies returns them.
            this.extendedStrategiesCrmFilters = new LinkedList<CrmFilter>();
            for(CampaignStrategyInf strategy : strategies.getCampaignStrategies()) {
                extendedStrategiesCrmFilters.add(strategy.getFilter());
            }
        } else {
            this.extendedStrategiesCrmFilters = Collections.emptyList();
        }

        this.dialingSettingsVersion = dialingSettings.getSettingsVersion();

        // Example: an empty sort list from the criteria is stored as null, which in turn makes
        // sortFieldsValues null below.
        this.sortCondition = sortCondition != null && sortCondition.size()!=0 ? sortCondition : null;
        this.crmCondition = crmCondition != null && crmCondition.size()!=0 ? crmCondition : null;

        // A field named by more than one source is put again with the same value, so the map ends
        // with one entry per distinct field name.
        Map<String, String> attributes = new HashMap<String, String>();
        if(this.sortCondition != null && this.sortCondition.size()!=0) {
            sortFieldsValues = new ArrayList<String>();
            for (CrmSortCondition sortCnd : this.sortCondition) {
                // The sort field id is turned into a name through crmFieldIdToName. That name
                // serves as both the attribute key and the getField argument.
                String fieldName = crmFieldIdToName.get(sortCnd.sortValue.getFieldId());
                String valueStr = crmRecord.getField(fieldName);
                attributes.put(fieldName, valueStr);
                // Values are appended in sort-condition order, so sortFieldsValues.get(i) belongs
                // to sortCondition.get(i).
                this.sortFieldsValues.add(valueStr);
            }
        } else {
            this.sortFieldsValues = null;
        }

        // Dialing-rule fields are captured only while the rules are enabled. Timezone fields below
        // are captured in every case.
        if(dialingRulesCfg.isEnabled()) {
            for (String fieldName : dialingRulesCfg.getUsedDataFields()) {
                attributes.put(fieldName, crmRecord.getField(fieldName));
            }
        }

        for(String fieldName : dialingTimezoneCfg.getUsedDataFields()) {
            attributes.put(fieldName, crmRecord.getField(fieldName));
        }

        if (this.crmCondition != null && this.crmCondition.size() > 0) {
            for(CrmCriteriaCondition crmCnd : this.crmCondition) {
                fillAtributesByUsedCrmFields(attributes, crmFieldIdToName, crmRecord, crmCnd.leftValue);
            }
        }

        // Strategy filter conditions go through the same alias handling as the campaign criteria
        // conditions.
        for(CrmFilter crmFilter : extendedStrategiesCrmFilters) {
            for(CrmCriteriaCondition crmCnd : crmFilter.getConditions()) {
                fillAtributesByUsedCrmFields(attributes, crmFieldIdToName, crmRecord, crmCnd.leftValue);
            }
        }

        if(mappedAniFieldInfo!= null) {
            String fieldName = mappedAniFieldInfo.getName();
            attributes.put(fieldName, crmRecord.getField(fieldName));
        }

        for(CRMFieldInfo fieldInfo : ampCrmFields) {
            String fieldName = fieldInfo.getName();
            attributes.put(fieldName, crmRecord.getField(fieldName));
        }

        // Every number field is stored under its name via getNumber(i), so
        // InnerCrmRecord.getNumber(i) later returns the same value.
        for(int i=0; i<CRMRecordValue.NUMBER_FIELDS.length; i++) {
            attributes.put(CRMRecordValue.NUMBER_FIELDS[i], crmRecord.getNumber(i));
        }

        // Besides the gathered attributes, only the record id and the two timestamps are kept from
        // the source record.
        this.crmRecord = new InnerCrmRecord(crmRecord.getRecordID(), crmRecord.getCreationTime(),
                crmRecord.getModificationTime(), attributes);
        this.isInitialized = true;
    }

    public List<CrmSortCondition> getSortCondition() {
        return sortCondition;
    }

    public List<String> getSortFieldsValues() {
        return sortFieldsValues;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public CRMRecord getCrmRecord() {
        return crmRecord;
    }

    /**
     * Factory for a standalone read-only record. The attributes are copied, so the caller may keep
     * changing its own map.
     */
    public static CRMRecord createCrmRecord(Long crmFk, long creationTime, long modificationTime, Map<String, String> attributes) {
        return new InnerCrmRecord(crmFk, creationTime, modificationTime, attributes);
    }

    /**
     * Reads the field needs from the given settings, not from the ones this snapshot was built
     * with, and returns true at the first needed field absent as a key. Number fields are not
     * rechecked. Example: a snapshot built with timezone fields {tz}, checked against settings
     * that use {tz, zip}, returns true because zip was never captured.
     */
    boolean isDataIncomplete(CampaignDialSettings dialingSettings, CrmFieldIdToName crmFieldIdToName) {

        CrmCriteria crmCriteria = dialingSettings.getCRMCriteria();
        DialingRulesCfg dialingRulesCfg = dialingSettings.getDialingRulesCfg();
        DialingTimezoneCfg dialingTimezoneCfg = dialingSettings.getDialingTimezoneCfg();

        List<CrmSortCondition> sortCondition = crmCriteria != null ? crmCriteria.getSortConditions() : null;
        List<CrmCriteriaCondition> crmCondition = crmCriteria != null ? crmCriteria.getConditions() : null;
        CRMFieldInfo mappedAniFieldInfo =  dialingSettings.getMappedToAniField();
        Set<CRMFieldInfo> ampCrmFields = dialingSettings.getAmpCrmFields();

        List<CrmFilter> extendedStrategiesCrmFilters;
        if(dialingSettings.getDialingStrategies() != null) {
            CampaignStrategiesInf strategies = dialingSettings.getDialingStrategies();
            extendedStrategiesCrmFilters = new LinkedList<CrmFilter>();
            for(CampaignStrategyInf strategy : strategies.getCampaignStrategies()) {
                extendedStrategiesCrmFilters.add(strategy.getFilter());
            }
        } else {
            extendedStrategiesCrmFilters = Collections.emptyList();
        }


        // Only key presence is tested, so a field captured with a null value counts as present.
        if(sortCondition != null && sortCondition.size() > 0) {
            for (CrmSortCondition sortCnd : sortCondition) {
                String fieldName = crmFieldIdToName.get(sortCnd.sortValue.getFieldId());
                if(!this.crmRecord.attributes.containsKey(fieldName)) {
                    return true;
                }
            }
        }

        // Dialing-rule fields matter only while the rules are enabled in the settings being
        // checked, as in the constructor.
        if(dialingRulesCfg.isEnabled()) {
            for (String fieldName : dialingRulesCfg.getUsedDataFields()) {
                if(!this.crmRecord.attributes.containsKey(fieldName)) {
                    return true;
                }
            }
        }

        for(String fieldName : dialingTimezoneCfg.getUsedDataFields()) {
            if(!this.crmRecord.attributes.containsKey(fieldName)) {
                return true;
            }
        }

        if(areCrmConditionsIncomplete(crmCondition, crmFieldIdToName, this.crmRecord)) {
            return true;
        }

        if(!extendedStrategiesCrmFilters.isEmpty()) {
            for(CrmFilter strategyCondition : extendedStrategiesCrmFilters) {
                if(areCrmConditionsIncomplete(strategyCondition.getConditions(), crmFieldIdToName,
                        this.crmRecord)) {
                    return true;
                }
            }
        }

        if(mappedAniFieldInfo!= null) {
            String fieldName = mappedAniFieldInfo.getName();
            if(!this.crmRecord.attributes.containsKey(fieldName)) {
                return true;
            }
        }

        if(!ampCrmFields.isEmpty()) {
            for(CRMFieldInfo fieldInfo : ampCrmFields) {
                String fieldName = fieldInfo.getName();
                if(!this.crmRecord.attributes.containsKey(fieldName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null or empty condition list counts as complete. Only a left value that is a CRM field
     * alias or a database function alias is inspected; other alias kinds need no captured field. A
     * function alias is incomplete as soon as any one of its used fields is missing.
     */
    private static boolean areCrmConditionsIncomplete(List<CrmCriteriaCondition> crmCondition, CrmFieldIdToName
            crmFieldIdToName, InnerCrmRecord crmRecord) {
        if (crmCondition != null && crmCondition.size() > 0) {
            for(CrmCriteriaCondition crmCnd : crmCondition) {
                if(crmCnd.leftValue instanceof QueryCrmFieldAlias) {
                    String fieldName = crmFieldIdToName.get(((QueryCrmFieldAlias) crmCnd.leftValue).getFieldId());
                    if(!crmRecord.attributes.containsKey(fieldName)) {
                        return true;
                    }
                } else if(crmCnd.leftValue instanceof QueryDbFunctionAlias) {
                    for(QueryCrmFieldAlias alias : ((QueryDbFunctionAlias) crmCnd.leftValue).getUsedCrmFields()) {
                        String fieldName = crmFieldIdToName.get(alias.getFieldId());
                        if(!crmRecord.attributes.containsKey(fieldName)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Captures the fields behind one condition's left value, handling the same two alias kinds
     * that areCrmConditionsIncomplete checks. The two methods must stay in step, or capture and
     * check would disagree on which fields are needed.
     */
    private static void fillAtributesByUsedCrmFields(Map<String, String> attributes,
            CrmFieldIdToName crmFieldIdToName, CRMRecord crmRecord, QueryDbAlias alias) {
        if(alias instanceof QueryCrmFieldAlias) {
            String fieldName = crmFieldIdToName.get(((QueryCrmFieldAlias) alias).getFieldId());
            String valueStr = crmRecord.getField(fieldName);
            attributes.put(fieldName, valueStr);
        } else if(alias instanceof QueryDbFunctionAlias) {
            for(QueryCrmFieldAlias fieldAlias : ((QueryDbFunctionAlias) alias).getUsedCrmFields()) {
                String fieldName = crmFieldIdToName.get(fieldAlias.getFieldId());
                String valueStr = crmRecord.getField(fieldName);
                attributes.put(fieldName, valueStr);
            }
        }
    }

    public long getDialingSettingsVersion() {
        return dialingSettingsVersion;
    }

    /**
     * Hashes exactly the fields equals compares, using 1231 and 1237 for the boolean as
     * Boolean.hashCode does.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((crmCondition == null) ? 0 : crmCondition.hashCode());
        result = prime * result + ((crmRecord == null) ? 0 : crmRecord.hashCode());
        result = prime * result + ((extendedStrategiesCrmFilters == null) ? 0 : extendedStrategiesCrmFilters.hashCode());
        result = prime * result + (isInitialized ? 1231 : 1237);
        result = prime * result + ((sortCondition == null) ? 0 : sortCondition.hashCode());
        result = prime * result + ((sortFieldsValues == null) ? 0 : sortFieldsValues.hashCode());
        return result;
    }

    /**
     * Compares the lists by content and the inner record by its own equals. An instance and its
     * copy with the other initialized flag therefore compare unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof RecordCrmData)) {
            return false;
        }
        RecordCrmData other = (RecordCrmData) obj;
        if (crmCondition == null) {
            if (other.crmCondition != null) {
                return false;
            }
        } else if (!crmCondition.equals(other.crmCondition)) {
            return false;
        }
        if (crmRecord == null) {
            if (other.crmRecord != null) {
                return false;
            }
        } else if (!crmRecord.equals(other.crmRecord)) {
            return false;
        }
        if (extendedStrategiesCrmFilters == null) {
            if (other.extendedStrategiesCrmFilters != null) {
                return false;
            }
        } else if (!extendedStrategiesCrmFilters.equals(other.extendedStrategiesCrmFilters)) {
            return false;
        }
        if (isInitialized != other.isInitialized) {
            return false;
        }
        if (sortCondition == null) {
            if (other.sortCondition != null) {
                return false;
            }
        } else if (!sortCondition.equals(other.sortCondition)) {
            return false;
        }
        if (sortFieldsValues == null) {
            if (other.sortFieldsValues != null) {
                return false;
            }
        } else if (!sortFieldsValues.equals(other.sortFieldsValues)) {
            return false;
        }
        return true;
    }

    /**
     * Includes dialingSettingsVersion, which equals ignores, so two equal instances may print
     * differently.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RecordCrmData [crmCondition=");
        builder.append(crmCondition);
        builder.append(", crmRecord=");
        builder.append(crmRecord);
        builder.append(", dialingSettingsVersion=");
        builder.append(dialingSettingsVersion);
        builder.append(", extendedStrategiesCrmFilters=");
        builder.append(extendedStrategiesCrmFilters);
        builder.append(", isInitialized=");
        builder.append(isInitialized);
        builder.append(", sortCondition=");
        builder.append(sortCondition);
        builder.append(", sortFieldsValues=");
        builder.append(sortFieldsValues);
        builder.append("]");
        return builder.toString();
    }
}
