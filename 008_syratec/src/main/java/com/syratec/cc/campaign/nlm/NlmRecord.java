/*
 * Holds the in-memory dialing state of one CRM record inside a campaign list cache, keyed by the
 * record's CRM foreign key, with per-phone-number state kept in NlmRecordNumberImpl slots.
 * Value-changing setters such as setState or setDialAttempt set a bit in changedObjects: one bit
 * per number index, plus CHANGED_BIT for the record itself. That mask drives the inherited changed
 * flag and clears hasNoStoredState, while getDbValuesFragment renders the values as positional SQL
 * fragments. The record also tracks the lists it belongs to, picking the effective ownership entry
 * and active list by lowest valid uploadId, and it keeps per-list cycle numbers and a
 * propose-then-commit flow for virtual list entries. Time zone and dialing-rules region results
 * are cached with a snapshot of the CRM field values they were computed from, and the isValid
 * checks compare that snapshot with the current CRM record so callers know when to recompute.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.campaign.interfaces.ListPositionData;
import com.syratec.cc.campaign.nlm.cm.CacheItemImpl;
import com.syratec.cc.campaign.nlm.cm.CacheManager;
import com.syratec.cc.campaign.nlm.db.RecordSkipReason;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.queues.MultiListQueue;
import com.syratec.cc.interfaces.CrmFieldIdToName;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import gnu.trove.impl.hash.TObjectHash;
import gnu.trove.procedure.TObjectProcedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;

public final class NlmRecord extends CacheItemImpl<Long> implements ListPositionData {
	/**
	 * Zero matches the value getCycleNumber returns for a list that has no stored cycle number.
	 */
	public final static long INITIAL_CYCLE_NUMBER = 0;
	public final static long ILLEGAL_TIME = 0;

    /******************************
     * DATA OBJECTS
     */
    private long crmFk;
    /**
     * Defaults describe a record that was never loaded from the database; init overwrites them
     * once with stored values.
     */
    private RecordState state = RecordState.NORMAL;
    private long considerationTime = 0;
    private RecordSkipReason skipReason = RecordSkipReason.NONE;
    /**
     * Written by setActiveNumberIndex and init and serialized in getDbValuesFragment; nothing else
     * in this class reads it.
     */
    private int activeNumberIndex;
    private int redialAttempt;
    private Long lastCallId;
    private Long lastAgentId;
    private Long skipTime;
    private long createTime;
    private long stateChangeTime;
    /**
     * Starts as the shared placeholder whose uploadId is INVALID_ID, and is recomputed by
     * adjustEffectiveListOwnershipInfo as lists are added or removed.
     */
    private ListOwnershipInfo effectiveListOwnershipInfo = ListOwnershipInfo.emptyValue();
    /**
     * Zero means no list has been chosen yet; it is set together with effectiveListOwnershipInfo
     * and reset to 0 when a list is removed.
     */
    private long activeListId = 0;
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /* Auxiliary structs */
    /* -------------------------------------------------------------------------------------------------------------- */
    public static class VirtualListInfo {
    	/**
    	 * Immutable per-list entry stored in recordVirtualListInfos, then passed through
    	 * proposeForCommitVirtualListInfo and commitVirtualListInfo to become the committed entry
    	 * that getActiveCycleNumber and generateDialedRecordInfo read.
    	 */
    	public final long addedToListTime;
    	public final long listId;
    	public final long cycleNumber;
    	public final boolean isCyclic;
    	public final MultiListQueue.MultiListQueueType source; 
    	
    	public VirtualListInfo(long addedToListTime, long listId, long cycleNumber,
				boolean isCyclic, MultiListQueue.MultiListQueueType source) {
			this.addedToListTime = addedToListTime;
			this.listId = listId;
			this.cycleNumber = cycleNumber;
			this.isCyclic = isCyclic;
			this.source = source;
		}
    };
    
    /**
     * Caches time zone ids per CRM field name, together with the values those fields had when the
     * ids were computed; the ids stay usable only while the checked fields still hold the same
     * values in the owner's current CRM record.
     */
    private static final class TimeZoneInfoCache implements TObjectProcedure<String> {
        private final Map<String, String> fieldTimeZoneIds;
        private final Map<String, String> basalFields;
        private final NlmRecord owner;

        public static TimeZoneInfoCache create(Map<String, String> fieldTimeZoneIds, NlmRecord owner) {
            return new TimeZoneInfoCache(fieldTimeZoneIds, owner);
        }

        private TimeZoneInfoCache(Map<String, String> fieldTimeZoneIds, NlmRecord owner) {
            // The incoming map is copied before wrapping, so later changes the caller makes to its
            // own map do not reach the cache.
            this.fieldTimeZoneIds = Collections.unmodifiableMap(new HashMap<String,String>(fieldTimeZoneIds));
            
            HashMap<String,String> builder = new HashMap<String,String>();
            for (String fieldName: fieldTimeZoneIds.keySet())
            {
                // Snapshots the current value of each field that has a time zone id; this reads
                // owner.crmData, so the owner must have CRM data before updateTimeZoneInfo is
                // called.
                builder.put(fieldName, owner.crmData.getCrmRecord().getField(fieldName));
            }
            this.basalFields = Collections.unmodifiableMap(builder);
            
            this.owner = owner;
        }
        
        /**
         * Null-safe comparison of snapshot against current value; a field that was never
         * snapshotted reads as null here, so it counts as unchanged only while the current CRM
         * value is also null.
         */
        private final boolean validateFieldValue(String fieldName) {
            return Objects.equals(
                    this.basalFields.get(fieldName), 
                    this.owner.crmData.getCrmRecord().getField(fieldName)
            );
        }
        
        
        /**
         * Only the fields the caller passes are compared, not every snapshotted field;
         * uninitialized CRM data makes the cache invalid regardless of the fields.
         */
        boolean isValid(Iterable<String> requiredFields) {
            if (!owner.crmData.isInitialized()) {
                return false;
            }
            
            // A Trove set is walked with its own forEach using this object as the procedure, and
            // forEach returns false as soon as execute returns false; the plain loop gives the
            // same answer for any other Iterable.
            if (requiredFields instanceof TObjectHash) {
                @SuppressWarnings("unchecked")
                TObjectHash<String> requiredStringFields = (TObjectHash<String>)requiredFields;
                return requiredStringFields.forEach(this);
            } else {
                for (String fieldName: requiredFields) {
                    if (!this.validateFieldValue(fieldName)) {
                        return false;
                    }
                }
                return true;
            }
        }


		/**
		 * Trove procedure callback used by isValid; a false result stops the forEach and makes the
		 * cache invalid.
		 */
		public boolean execute(String s) {
			return validateFieldValue(s);
		}


		@Override
		public String toString() {
			return "NlmRecord.TimeZoneInfoCache(fieldTimeZoneIds=" + this.fieldTimeZoneIds + ", basalFields=" + this.basalFields + ")";
		}


		/**
		 * The owner is not compared, so a freshly built cache with the same ids and snapshot
		 * values equals the existing one, which lets updateTimeZoneInfo keep the old holder and
		 * report no update.
		 */
		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof TimeZoneInfoCache)) return false;
			final TimeZoneInfoCache other = (TimeZoneInfoCache)o;
			if (this.fieldTimeZoneIds == null ? other.fieldTimeZoneIds != null : !this.fieldTimeZoneIds.equals(other.fieldTimeZoneIds)) return false;
			if (this.basalFields == null ? other.basalFields != null : !this.basalFields.equals(other.basalFields)) return false;
			return true;
		}

		/**
		 * Uses the same two fields as equals, so equal caches hash equally; 43 stands in for a
		 * null field.
		 */
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final java.lang.Object $fieldTimeZoneIds = this.fieldTimeZoneIds;
			result = result * PRIME + ($fieldTimeZoneIds == null ? 43 : $fieldTimeZoneIds.hashCode());
			final java.lang.Object $basalFields = this.basalFields;
			result = result * PRIME + ($basalFields == null ? 43 : $basalFields.hashCode());
			return result;
		}
    }
    
    /**
     * Derives, for each of the three phone-number slots, the time zone id used for dialing, from a
     * DialingTimezoneCfg and a TimeZoneInfoCache; it is valid while the cfg is unchanged and the
     * underlying field snapshot still matches.
     */
    private static final class DialingTimeZoneInfoCache {
        private final DialingTimezoneCfg cfg;
        private final TimeZoneInfoCache tzCache;
        private final List<String> dialingTimeZoneIds;
        
        
        public static DialingTimeZoneInfoCache create(DialingTimezoneCfg cfg, TimeZoneInfoCache tzCache) {
            return new DialingTimeZoneInfoCache(cfg, tzCache);
        }


        private DialingTimeZoneInfoCache(DialingTimezoneCfg cfg, TimeZoneInfoCache tzCache) {
            this.cfg = cfg;
            this.tzCache = tzCache;

            // Reads the field-to-zone map of the given TimeZoneInfoCache, so that cache must have
            // been built from a map covering the number fields.
            final Map<String, String> fieldTzIds = tzCache.fieldTimeZoneIds;
            final List<String> dialingTzIds = new ArrayList<>(3);
            // The three iterations correspond to the number fields
            // DialingTimezoneCfg.getNumberField(0..2), and the resulting list is indexed the same
            // way by getDialingTimeZoneId.
            for (int index = 0; index < 3; ++index) {
                String crmFieldBasedTimeZoneId;
                // For the region or postcode modes, the zone of that CRM field wins over the phone
                // number's own zone; any other mode leaves it null so only the number's zone is
                // used.
                switch (cfg.getMode()) {
                    case REGION_THEN_PHONE_NUMBER:
                        crmFieldBasedTimeZoneId = fieldTzIds.get(DialingTimezoneCfg.getRegionField());
                        break;
                        
                    case POSTCODE_THEN_PHONE_NUMBER:
                        crmFieldBasedTimeZoneId = fieldTzIds.get(DialingTimezoneCfg.getPostcodeField());
                        break;
                        
                    default:
                        crmFieldBasedTimeZoneId = null;
                        break;
                }
                
                final String numberField = DialingTimezoneCfg.getNumberField(index);
                // Verify throws when the time zone map lacks an entry for a number field, so
                // updateTimeZoneInfo must receive ids for all three number fields.
                Verify.verify(fieldTzIds.containsKey(numberField));
                // A blank number gets a null zone even when the region or postcode has one.
                // Example: in REGION_THEN_PHONE_NUMBER mode with the region mapped to zone A, slot
                // 0 holding a number and slot 1 blank, the list starts [zone A, null, ...].
                if (StringUtils.isBlank(tzCache.basalFields.get(numberField))) {
                    dialingTzIds.add(null);
                } else {
                    if (crmFieldBasedTimeZoneId == null) {
                        dialingTzIds.add(fieldTzIds.get(numberField));
                    } else {
                        dialingTzIds.add(crmFieldBasedTimeZoneId);
                    }
                }
            }
            
            this.dialingTimeZoneIds = Collections.unmodifiableList(dialingTzIds);
        }
        
        
        /**
         * Invalid as soon as the configuration differs from the one it was built with; otherwise
         * it defers to the field snapshot for every field the cfg uses.
         */
        boolean isValid(DialingTimezoneCfg currentCfg) {
            if (!currentCfg.equals(this.cfg)) {
                return false;
            }
            return this.tzCache.isValid(this.cfg.getAllUsedFields());
        }


        @Override
        public String toString() {
            return "NlmRecord.DialingTimeZoneInfoCache(" +
                    "cfg=" + this.cfg +
                    ", dialingTimeZoneIds=" + this.dialingTimeZoneIds + ")"
            ;
        }
        
        /**
         * Unlike TimeZoneInfoCache, the nested tzCache takes part in equality, so a changed field
         * snapshot also forces a rebuild in rebuildDialingTzInfoCache.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof DialingTimeZoneInfoCache)) return false;
            final DialingTimeZoneInfoCache other = (DialingTimeZoneInfoCache)o;
            if (this.cfg == null ? other.cfg != null : !this.cfg.equals(other.cfg)) return false;
            if (this.dialingTimeZoneIds == null ? other.dialingTimeZoneIds != null : !this.dialingTimeZoneIds.equals(other.dialingTimeZoneIds)) return false;
            if (this.tzCache == null ? other.tzCache != null : !this.tzCache.equals(other.tzCache)) return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final java.lang.Object $cfg = this.cfg;
            result = result * PRIME + ($cfg == null ? 43 : $cfg.hashCode());
            final java.lang.Object $dialingTimeZoneIds = this.dialingTimeZoneIds;
            result = result * PRIME + ($dialingTimeZoneIds == null ? 43 : $dialingTimeZoneIds.hashCode());
            final java.lang.Object $tzCache = this.tzCache;
            result = result * PRIME + ($tzCache == null ? 43 : $tzCache.hashCode());
            return result;
        }
        
    }

    
    private static final class DialingRulesRegionCache implements TObjectProcedure<String> {
        
        /**
         * Shared holder for the disabled configuration: three null regions, no snapshot and no
         * owner. isValid never touches the owner or snapshot for a disabled cfg, so the missing
         * owner is not read.
         */
        private static final DialingRulesRegionCache DEFAULT = new DialingRulesRegionCache(DialingRulesCfg.DISABLED, Arrays.asList((String)null, (String)null, (String)null), null);
        
        
        private final DialingRulesCfg cfg;
        private final List<String> regions;
        private final Map<String, String> basalFields;
        private final NlmRecord owner;
        

        /**
         * A disabled cfg always yields DEFAULT and ignores regions and owner, which is why
         * tryToAdjustDialingRulesRegionInfo can pass null regions.
         */
        public static DialingRulesRegionCache create(DialingRulesCfg cfg, List<String> regions, NlmRecord owner) {
            if (!cfg.isEnabled()) {
                return DEFAULT;
            }
            return new DialingRulesRegionCache(cfg, regions, owner);
        }
        

        private DialingRulesRegionCache(DialingRulesCfg cfg, List<String> regions, NlmRecord owner) {
            this.cfg = cfg;
            // Exactly one region per phone-number slot is required; a list of any other size
            // throws IllegalArgumentException.
            Preconditions.checkArgument(regions.size() == 3);
            this.regions = Collections.unmodifiableList(new ArrayList<>(regions));
            this.owner = owner;
            
            if (cfg.isEnabled()) {
                // We have to build fields map only for enabled case
                HashMap<String,String> builder = new HashMap<String,String>();
                // Snapshots every field the cfg reads, so isValid can detect whether the CRM
                // values behind the regions have changed since.
                for (String fieldName: cfg.getAllUsedFields()) {
                    builder.put(fieldName, owner.crmData.getCrmRecord().getField(fieldName));
                }
                this.basalFields = Collections.unmodifiableMap(builder);
            } else {
                this.basalFields = null;
            }
        }
        

        /**
         * A cfg that differs from the stored one (including a null one) invalidates the cache. A
         * disabled cfg that matches is valid at once, and an enabled cfg needs initialized CRM
         * data plus an unchanged value for every field it uses.
         */
        boolean isValid(DialingRulesCfg currentCfg) {
            if (!Objects.equals(this.cfg, currentCfg)) {
                return false;
            }
            if (this.cfg.isEnabled()) {
                if (!owner.crmData.isInitialized()) {
                    return false;
                }
                
                // The same Trove forEach shortcut as in TimeZoneInfoCache.isValid; both branches
                // stop at the first changed field.
                final Set<String> requiredFields = this.cfg.getAllUsedFields();
                if (requiredFields instanceof TObjectHash) {
                    @SuppressWarnings("unchecked")
                    final TObjectHash<String> requiredStringFields = (TObjectHash<String>) requiredFields;
                    return requiredStringFields.forEach(this);
                } else {
                    for (String fieldName : requiredFields) {
                        if (!this.validateFieldValue(fieldName)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return true;
        }


        /**
         * Reads basalFields, which exists only for an enabled cfg; isValid reaches this only in
         * that case.
         */
        private final boolean validateFieldValue(String fieldName) {
            return Objects.equals(
                    this.basalFields.get(fieldName), 
                    this.owner.crmData.getCrmRecord().getField(fieldName)
            );
        }
        
        
		public boolean execute(final String s) {
			return validateFieldValue(s);
		}


        @Override
        public String toString() {
            return "NlmRecord.DialingRulesRegionCache(" +
                "cfg=" + this.cfg +
                ", regions=" + this.regions + 
                ", basalFields=" + this.basalFields + ")"
            ;
        }

        
		/**
		 * The owner is left out, so a rebuilt cache with the same cfg, regions and snapshot equals
		 * the current one and updateDialingRulesRegionInfo returns false.
		 */
		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof DialingRulesRegionCache)) return false;
			final DialingRulesRegionCache other = (DialingRulesRegionCache)o;
			if (this.cfg == null ? other.cfg != null : !this.cfg.equals(other.cfg)) return false;
			if (this.regions == null ? other.regions != null : !this.regions.equals(other.regions)) return false;
			if (this.basalFields == null ? other.basalFields != null : !this.basalFields.equals(other.basalFields)) return false;
			return true;
		}

		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final java.lang.Object $cfg = this.cfg;
			result = result * PRIME + ($cfg == null ? 43 : $cfg.hashCode());
			final java.lang.Object $regions = this.regions;
			result = result * PRIME + ($regions == null ? 43 : $regions.hashCode());
			final java.lang.Object $basalFields = this.basalFields;
			result = result * PRIME + ($basalFields == null ? 43 : $basalFields.hashCode());
			return result;
		}

    }
    
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /* Shared List and crm info for one Upload */
    /* -------------------------------------------------------------------------------------------------------------- */
    public static class ListOwnershipInfo {
        /** A predicate object which matches ListOwnershipInfo objects lacking uploadId or added time */
        public static final Predicate<ListOwnershipInfo> incompleteFullDataFilter = new Predicate<ListOwnershipInfo>() {
            @Override
            public boolean evaluate(ListOwnershipInfo listInfo) {
                // Full data means both a valid uploadId and a known added time; the basic filter
                // below checks the uploadId alone.
                return (listInfo.uploadId == INVALID_ID) || (listInfo.addedTimeInSec == null);
            }
        };

        /** A predicate object which matches ListOwnershipInfo objects lacking a valid uploadId */
        public static final Predicate<ListOwnershipInfo> incompleteBasicDataFilter = new Predicate<ListOwnershipInfo>() {
            @Override
            public boolean evaluate(ListOwnershipInfo listInfo) {
                return (listInfo.uploadId == INVALID_ID);
            }
        };

        /**
         * Valid upload ids are positive: adjustEffectiveListOwnershipInfo accepts a new lowest
         * uploadId only when it is above this value.
         */
        public static final long INVALID_ID = 0;
        /**
         * The placeholder returned by emptyValue(); onAddToList treats anything equal to it as
         * carrying no real ownership data.
         */
        private static final ListOwnershipInfo emptyValue = new ListOwnershipInfo(INVALID_ID, null, null);
        public final Long addedTimeInSec;
        public final long uploadId;
        /**
         * Shown only by toString; it takes no part in equals or hashCode.
         */
        private final Long listId;


        public ListOwnershipInfo(long uploadId, Long addedTime, Long listId) {
            this.uploadId = uploadId;
            this.addedTimeInSec = addedTime;
            this.listId = listId;
        }

        public static ListOwnershipInfo emptyValue() {
            return emptyValue;
        }

        /**
         * Built from the same two fields as equals, leaving listId out, so equal entries hash
         * equally.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((addedTimeInSec == null) ? 0 : addedTimeInSec.hashCode());
            result = prime * result + (int) (uploadId ^ (uploadId >>> 32));
            return result;
        }

        /**
         * Ignores listId, so an entry with INVALID_ID and a null added time equals emptyValue()
         * whatever list id it carries.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ListOwnershipInfo other = (ListOwnershipInfo) obj;
            if (addedTimeInSec == null) {
                if (other.addedTimeInSec != null)
                    return false;
            } else if (!addedTimeInSec.equals(other.addedTimeInSec))
                return false;
            if (uploadId != other.uploadId)
                return false;
            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("ListOwnershipInfo [addedTime=");
            builder.append(addedTimeInSec);
            builder.append(", uploadId=");
            builder.append(uploadId);
            builder.append(", listId=");
            builder.append(listId);
            builder.append("]");
            return builder.toString();
        }
    }
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /* Inner class to store data for one number */
    /* -------------------------------------------------------------------------------------------------------------- */
    class NlmRecordNumberImpl implements NlmRecordNumber {
        /**
         * Position of this number in the record, used as its bit in changedObjects and written
         * one-based in getDbValuesFragment.
         */
        private int index;
        
        private String number = "";
        private Long lastDisposition;
        private Long lastDispositionTime;
        /**
         * Starts at -1 until init or a setter stores a real time; dump prints non-positive values
         * raw.
         */
        private long nextDialTime = -1;
        private NdtCause ndtCause;
        private int dialAttempt;
        private boolean isInDnc = false;
        private long lastDncCheckTime = 0;
        private boolean isInited = false;
        
        /**
         * Reset whenever the number or any tracked field changes, so restriction state derived
         * from old data is dropped.
         */
        protected NumberDialingRestriction restriction;
        
        @Override
        public long getCrmFk() {
            return crmFk;
        }

        @Override
        public int getDialAttempt() {
            return dialAttempt;
        }

        @Override
        public void setDialAttempt(int dialAttempt) {
            // Like the other setters here, the change mark is only set when the value really
            // differs, which keeps unchanged numbers out of the next write.
            if (this.dialAttempt != dialAttempt) {
                change();
                this.dialAttempt = dialAttempt;
            }
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getNumber() {
            return number;
        }

        @Override
        public boolean setNumber(String phoneNumber) {
            // Null is stored as an empty string. A different number clears the DNC flag and check
            // time and resets the restriction, but sets no change bit; callers learn of the change
            // only from the returned true, as updateCrmData does.
            if (phoneNumber == null) {
                phoneNumber = "";
            }
            if (!phoneNumber.equals(number)) {
                number = phoneNumber;
                setInDnc(false, 0);
                restriction.reset();
                return true;
            }
            
            return false;
        }

        @Override
        public Long getLastDispositionTime() {
            return lastDispositionTime;
        }

        @Override
        public void setLastDispositionTime(Long lastDispositionTime) {
            // Also offers the time to the record's createTime, which accepts only the first
            // positive value, so the first disposition time can become the create time.
            NlmRecord.this.setCreateTime(lastDispositionTime);
            
            if (!Utils.areLongsEqual(this.lastDispositionTime, lastDispositionTime)) {
                change();
                this.lastDispositionTime = lastDispositionTime;
            }
        }

        @Override
        public Long getLastDisposition() {
            return lastDisposition;
        }

        @Override
        public void setLastDisposition(Long lastDisposition) {
            if (!Utils.areLongsEqual(this.lastDisposition, lastDisposition)) {
                change();
                this.lastDisposition = lastDisposition;
            }
        }

        @Override
        public long getNextDialTime() {
            return nextDialTime;
        }

        @Override
        public void setNextDialTime(long nextDialTime) {
        	setNextDialTime(nextDialTime, NdtCause.NOT_DEFINED);
        }

        @Override
        public void setNextDialTime(long nextDialTime, NdtCause ndtCause) {
            // The cause is stored on every call, but only a different time marks the number
            // changed; setting the same time with a new cause changes the cause silently.
            if (this.nextDialTime != nextDialTime) {
                change();
                this.nextDialTime = nextDialTime;
            }
            this.ndtCause = ndtCause;
        }

        @Override
        public NdtCause getNdtCause() {
			return ndtCause;
		}

		@Override
        public boolean isChanged() {
            // Tests this number's bit; for index 2 the mask is 1L << 2 = 4, so the number counts
            // as changed while bit value 4 is set in changedObjects.
            return (changedObjects & (1L << index)) != 0;
        }
        
        @Override
        public void init(String number, Long lastDisposition, Long lastDispositionTime, long nextDialTime,
                int dialAttempt, Boolean isDnc) {
            // The number is refreshed on every call, while the remaining fields are loaded only by
            // the first call; later calls cannot overwrite dispositions or dial times with older
            // data.
            this.number = (number == null) ? "" : number;
            
            if (isInited) {
                return;
            }
            
            // Checks the outer record's skipReason, not a field of this number.
            Assert.assertTrue(skipReason != null);

            this.lastDisposition = lastDisposition;
            this.lastDispositionTime = lastDispositionTime;
            this.nextDialTime = nextDialTime;
            this.ndtCause = NdtCause.NOT_DEFINED;
            this.dialAttempt = dialAttempt;
            
            // A known DNC result is stamped with the current wall-clock time in milliseconds; an
            // unknown one is stored as not in DNC with check time 0.
            if (isDnc != null) {
                setInDnc(isDnc, System.currentTimeMillis());
            } else {
                setInDnc(false, 0);
            }
            
            isInited = true;
        }

        @Override
        public final boolean isInDnc() {
            return isInDnc;
        }

        @Override
        public final void setInDnc(boolean isDnc, long checkTime) {
            this.isInDnc = isDnc;
            this.lastDncCheckTime = checkTime;
        }

        public final long getLastDncCheckTime() {
            return lastDncCheckTime;
        }

        /**
         * Sets this number's bit once and clears hasNoStoredState; the restriction is reset on
         * every call, even when the bit was already set.
         */
        private void change() {
            if (!isChanged()) {
                hasNoStoredState = false;
                NlmRecord.this.addChangedObject(1L << index);
            }
            restriction.reset();
        }
        
        /**
         * Each slot gets its own restriction object and an undefined next-dial-time cause; the
         * remaining fields keep their declared defaults until init.
         */
        private NlmRecordNumberImpl(int index) {
            this.index = index;
            this.restriction = new NumberDialingRestriction();
            this.ndtCause = NdtCause.NOT_DEFINED;
        }
        
        @Override
        public String getDbValuesFragment() {
            // Positional values: crmFk, one-based number position, disposition or NULL,
            // disposition time, dial attempts and next dial time. Example: crmFk 500, index 0, no
            // disposition gives "500, 1, NULL, ..." followed by the three remaining values.
            return    crmFk + ", " + (index+1) + ", " + 
                    (lastDisposition == null? "NULL": lastDisposition) + ", " +                
                    Utils.toDbTimeFieldValue(lastDispositionTime) + ", " + 
                    dialAttempt + ", " + 
                    Utils.toDbTimeFieldValue(nextDialTime);
        }        

        @Override
        public String toString() {
            return new StringBuilder(200).append("Number:{")
                    .append(this.hashCode())
                    .append(" ph=").append(number)
                    .append(", attmpts=").append(dialAttempt)
                    .append(", dspAt=").append(lastDispositionTime == null ? "NULL" :
                            Utils.getRawAndHumanDateTime(lastDispositionTime))
                    .append(", ndt=").append(Utils.getRawAndHumanDateTime(nextDialTime))
                    .append(", lastDncCheckTime=").append(Utils.getRawAndHumanDateTime(lastDncCheckTime))
                    .append(", isInDnc=").append(isInDnc)
                    .append(", indx=").append(index)
                    .append("}").toString();

        }
        
        /**
         * Fuller than toString: includes the init flag, the cause and the restriction, and prints
         * non-positive times as raw numbers.
         */
        private String dump() {
            StringBuilder builder = new StringBuilder(400);
            builder.append("NlmRecordNumberImpl [dialAttempt=");
            builder.append(dialAttempt);
            builder.append(", index=");
            builder.append(index);
            builder.append(", isInDnc=");
            builder.append(isInDnc);
            builder.append(", isInited=");
            builder.append(isInited);
            builder.append(", lastDisposition=");
            builder.append(lastDisposition);
            builder.append(", lastDispositionTime=");
            builder.append(lastDispositionTime == null ? "NULL" : 
                Utils.getRawAndHumanDateTime(lastDispositionTime));
            builder.append(", lastDncCheckTime=");
            builder.append((lastDncCheckTime <= 0L) ? lastDncCheckTime : 
                Utils.getRawAndHumanDateTime(lastDncCheckTime));
            builder.append(", nextDialTime=");
            builder.append((nextDialTime <= 0L) ? nextDialTime : 
                Utils.getRawAndHumanDateTime(nextDialTime));
            builder.append(", ndtCause=");
            builder.append(ndtCause);
            builder.append(", number=");
            builder.append(number);
            builder.append(", restriction=");
            builder.append(restriction);
            builder.append("]");
            return builder.toString();
        }
        
    }
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /* DB fields suppliers */
    /* -------------------------------------------------------------------------------------------------------------- */
    public Long getLastAgentId() {
        return lastAgentId;
    }

    /**
     * Each record setter follows the same pattern: mark CHANGED_BIT via change(true) only when the
     * new value differs, then store it.
     */
    public void setLastAgentId(Long lastAgentId) {
        if (!Utils.areLongsEqual(lastAgentId, this.lastAgentId)) {
            change(true);
            this.lastAgentId = lastAgentId;
        }
    }

    public Long getLastCallId() {
        return lastCallId;
    }

    public void setLastCallId(Long lastCallId) {
        if (!Utils.areLongsEqual(this.lastCallId, lastCallId)) {
            change(true);
            this.lastCallId = lastCallId;
        }
    }

    /**
     * @return the skipReason
     */
    public RecordSkipReason getSkipReason() {
        return skipReason;
    }

    /**
     * @param skipReason
     *            the skipReason to set
     */
    public void setSkipReason(RecordSkipReason skipReason) {
        // Null is rejected before comparing, because the equals call below is made on the current
        // reason and must be given a real value.
        Assert.assertTrue(skipReason != null);

        if (!this.skipReason.equals(skipReason)) {
            change(true);
            this.skipReason = skipReason;
        }
    }

    /**
     * @return the skipTime
     */
    public Long getSkipTime() {
        return skipTime;
    }

    /**
     * @param skipTime
     *            the skipTime to set
     */
    public void setSkipTime(Long skipTime) {
        // As with disposition time, the skip time is first offered to setCreateTime, so a record
        // without a create time takes its first positive skip time.
        setCreateTime(skipTime);
        if (!Utils.areLongsEqual(this.skipTime, skipTime)) {
            change(true);
            this.skipTime = skipTime;
        }
    }

    /**
     * @return the activeNumberIndex
     */
    public int getActiveNumberIndex() {
        return activeNumberIndex;
    }

    /**
     * @param activeNumberIndex
     *            the activeNumberIndex to set
     */
    public void setActiveNumberIndex(int activeNumberIndex) {
        if (this.activeNumberIndex != activeNumberIndex) {
            change(true);

            this.activeNumberIndex = activeNumberIndex;
        }
    }

    public long getConsiderationTime() {
        return considerationTime;
    }

    public void setConsiderationTime(long considerationTime) {
        if (this.considerationTime != considerationTime) {
            change(true);

            this.considerationTime = considerationTime;
        }
    }

    public long getCrmFk() {
        return crmFk;
    }

    public int getRedialAttempt() {
        return redialAttempt;
    }

    public void setRedialAttempt(int redialAttempt) {
        if (this.redialAttempt != redialAttempt) {
            change(true);

            this.redialAttempt = redialAttempt;
        }
    }

    public RecordState getState() {
        return state;
    }

    public void setState(RecordState state) {
        Assert.assertTrue(state != null);

        if (!this.state.equals(state)) {
            change(true);

            this.state = state;
        }
    }
    
    /**
     * Tells if the record still has no stored state (no data was loaded from database)
     */
    public boolean hasNoStoredState() {
        return hasNoStoredState;
    }

    public long getStateChangeTime() {
        return stateChangeTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        // Only the first positive value sticks. Example: with createTime 0, passing 1000 stores
        // 1000 and marks the record changed; a later 2000 is ignored, and null or 0 never change
        // it.
        if (this.createTime == 0) {
            if ((createTime != null) && (createTime > 0)) {
                change(true);
                this.createTime = createTime;
            }
        }
    }

    public void setStateChangeTime(long stateChangeTime) {
        if (this.stateChangeTime != stateChangeTime) {
            change(true);
            this.stateChangeTime = stateChangeTime;
        }
    }

    public long getActiveCycleNumber(long defaultValue) {
        // Cycle number of the committed virtual list entry, when it is cyclic; otherwise the
        // caller's default is returned.
        if (this.committedVirtualListInfo != null &&
        		this.committedVirtualListInfo.isCyclic) {
            return this.committedVirtualListInfo.cycleNumber;
        }
        else
            return defaultValue;
    }
    
    public long getCycleNumber(long listId) {
        // Lists without a stored cycle read as 0, the same as INITIAL_CYCLE_NUMBER.
        Long cycleNum = cycleNumbers.get(listId);
        return cycleNum != null ? cycleNum.longValue() : 0;
    }

    public void setCycleNumberForAllLists(long cycleNumber) {
        // Only lists already present in cycleNumbers are updated; putting a value under an
        // existing key is not a structural change, so iterating the key set while doing it is
        // allowed.
        for (Long listId: cycleNumbers.keySet()) {
        	cycleNumbers.put(listId, cycleNumber);
        }
    }
    
    public void setCycleNumber(Collection<Long> listIds, long cycleNumber) {
    	// keepCurrentCycle suppresses exactly one update and is cleared afterwards. Example: after
    	// keepCurrentCycle(true), the next setCycleNumber call leaves all cycles untouched, and
    	// the call after that stores the new number.
    	if (!keepCurrentCycle) {
    		for (Long listId: listIds) {
                cycleNumbers.put(listId, cycleNumber);
    		}
    	}

        keepCurrentCycle = false;
    }

    /**
     * Arms or disarms the one-shot skip consumed by the next setCycleNumber; init clears it.
     */
    public void keepCurrentCycle(boolean keepCurrentCycle) {
    	this.keepCurrentCycle = keepCurrentCycle;
    }

    public boolean addVirtualListInfo(long listId, long time, long cycleNumber, boolean isCyclic, MultiListQueue.MultiListQueueType type) {
    	// Entries are accepted only for lists the record currently belongs to, and a later call
    	// for the same list replaces the earlier entry.
    	if (isInTheList(listId)) {
    		recordVirtualListInfos.put(listId, new VirtualListInfo(time, listId, cycleNumber, isCyclic, type));
    		return true;
    	}
		return false;
    }
    
    // Proposes for dialing and commits only after dialing.
    public boolean proposeForCommitVirtualListInfo(long listId) {
    	// The proposal is a reference to the stored entry and stays set after commit, so calling
    	// commitVirtualListInfo again recommits the same entry.
    	if (recordVirtualListInfos.containsKey(listId)) {
    		lastProposedVirtualListInfo = recordVirtualListInfos.get(listId);
    		return true;
    	}
		return false;
    }
    
    // It is lastProposed until it becomes committedVirtualListInfo
    public VirtualListInfo commitVirtualListInfo() {
    	// Before any successful proposal this commits null; generateDialedRecordInfo and
    	// getActiveCycleNumber then fall back to their non-virtual paths.
    	committedVirtualListInfo = lastProposedVirtualListInfo;
    	return committedVirtualListInfo;
    }
    
    // Returns the committed info and drops it, so that afterwards getCommittedVirtualListInfo() == null
    public VirtualListInfo getAndDropCommittedVirtualListInfo() {
    	VirtualListInfo result = this.committedVirtualListInfo;
    	this.committedVirtualListInfo = null;
    	return result;
    }
    
    public VirtualListInfo getCommittedVirtualListInfo() {
    	return committedVirtualListInfo;
    }    
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /* NO DB fields suppliers */
    /* -------------------------------------------------------------------------------------------------------------- */
    public void init(RecordState state, Long considerationTime, int activeNumberIndex, int redialAttempt, Long lastCallId,
                    Long lastAgentId, ListOwnershipInfo listInfo, Long listId, RecordCrmData crmData, 
                    RecordSkipReason skipReason, Long skipTime, long createTime, long stateChangeTime, boolean hasNoStoredState) {
        // CRM data is replaced when the new data is initialized or when none is set yet, so
        // uninitialized data never overwrites initialized data.
        if (crmData.isInitialized() || (this.crmData == null)) {
            this.crmData = crmData;
        }
        // List membership is applied on every call, even for an already initialized record; a null
        // or non-positive list id skips it.
        if (listId != null && listId > 0)
        {
           onAddToList(listId, listInfo);
        }
        
        // Stored fields are loaded once; later calls only refresh CRM data and list membership as
        // above.
        if (isInitialized) {
            return;
        }
        
        Assert.assertTrue(state != null);
        
        this.state = state;
        // A missing consideration time is stored as 0.
        this.considerationTime = (considerationTime == null ? 0 : considerationTime);
        this.activeNumberIndex = activeNumberIndex;
        this.redialAttempt = redialAttempt;
        this.lastCallId = lastCallId;
        this.lastAgentId = lastAgentId;
        this.skipReason = skipReason;
        this.skipTime = skipTime;
        this.createTime = createTime;
        this.stateChangeTime = stateChangeTime;
        this.keepCurrentCycle = false; 
        this.hasNoStoredState = hasNoStoredState;
        this.isInitialized = true;
    }

    public NlmRecordNumber getNumberStateData(int index) {
        // Valid indexes are 0 up to the number count given to the constructor; anything else fails
        // the assertion.
        Assert.assertTrue(index >= 0 && index < numbers.size());
        
        return numbers.get(index);
    }
    
    public int getNumberIdxByPhoneNumber(String phoneNumber) {
        // Returns the first slot whose number matches exactly, or -1 for a null or empty argument
        // or when no slot matches.
        if (StringUtils.isNotEmpty(phoneNumber)) {
            for (int idx = 0; idx < numbers.size(); idx++) {
                if (numbers.get(idx).getNumber().equals(phoneNumber)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /* -------------------------------------------------------------------------------------------------------------- */
    /* CacheItem methods */
    /* -------------------------------------------------------------------------------------------------------------- */
    @Override
    public Long getKey() {
        // The cache key is the CRM foreign key, so there is at most one record object per CRM
        // record in a cache.
        return getCrmFk();
    }

	@Override
	public long getKeyId() {
		// Records with sort conditions are ordered by crmFk; without them the effective list's
		// uploadId is used, which is 0 while only placeholders are present.
		if ((crmData.getSortCondition() != null) && (crmData.getSortCondition().size() != 0))
			return getCrmFk();
		else
			return effectiveListOwnershipInfo.uploadId;
	}

	@Override
	public List<CrmSortCondition> getSortConditions() {
		
		return crmData.getSortCondition();
	}
	
	@Override
	public List<QueryScalar> getSortedFieldsValues() {
		// Each sort value is wrapped as a STRING scalar; missing values yield a new empty list
		// rather than null.
		List<String> list = crmData.getSortFieldsValues();
		
		if (list == null)
			return new ArrayList<QueryScalar>();
		
		ArrayList<QueryScalar> convertedList = new ArrayList<QueryScalar>(list.size());
		
		for (String val:list)
			convertedList.add(new QueryScalar(CRMFieldDataType.STRING, val));
		
		return convertedList;
	}
	
	@Override
	public boolean isReset() {
		// This record type never reports a reset.
		return false;
	}
	
	public boolean isRecordChanged() {
		// Tests bit 62 (1L << 62), the record-level bit set by change(true); number bits do not
		// affect this answer.
		return (changedObjects & (1L << CHANGED_BIT)) != 0;
	}
	
	public List<String> getSortedFieldsValuesAsStrings() {
		return crmData.getSortFieldsValues();
	}
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /* Implementation */
    /* -------------------------------------------------------------------------------------------------------------- */
    NlmRecord(long crmFk, int numbersCount) {
        // Number indexes double as bit positions in changedObjects, so numbersCount must stay
        // below 62 to avoid sharing CHANGED_BIT.
        this.crmFk = crmFk;
        
        for (int idx = 0; idx < numbersCount; idx++) {
            numbers.add(new NlmRecordNumberImpl(idx));
        }
    }

    public boolean isInTheList(Long listId) {
    	// Membership is defined by the keys of recordListsInfo, which onAddToList and
    	// onRemovedFromList maintain.
    	return recordListsInfo.containsKey(listId);
    }

    public void onAddToList(Long listId, ListOwnershipInfo listInfo) {
    	// Null and zero list ids are rejected, since zero means no list in activeListId.
    	Assert.assertTrue((listId != null) && (listId != 0));
    	
    	
    	// equality to empty ListOwnershipInfo means that it is not real ListOwnershipInfo but just
    	// placeholder. So, we should not update existing list info to empty (only if new one)
    	if (ListOwnershipInfo.emptyValue().equals(listInfo)) {
    		// Because ListOwnershipInfo.equals ignores listId, any entry with uploadId INVALID_ID
    		// and no added time counts as a placeholder; it is stored only for a new list and
    		// never overwrites real data.
    		if (!recordListsInfo.containsKey(listId)) {
    			recordListsInfo.put(listId, listInfo);
    			adjustEffectiveListOwnershipInfo(listId, listInfo);
    		}
    	} else {
    		recordListsInfo.put(listId, listInfo);
    		adjustEffectiveListOwnershipInfo(listId, listInfo);
    	}
    }

    public void onRemovedFromList(Long listId) {
    	// Removing an unknown list changes nothing; otherwise the effective entry and active list
    	// are recomputed from scratch over the remaining lists.
    	boolean wasRemoved = recordListsInfo.remove(listId) != null;
    	
		if (wasRemoved) {
			// reset and reevaluate from the remaining lists
			this.effectiveListOwnershipInfo = ListOwnershipInfo.emptyValue();
			this.activeListId = 0;

			// Recomputation follows HashMap iteration order, which is unspecified; with several
			// lists sharing the lowest uploadId, the one reached first becomes active.
			for (Map.Entry<Long, ListOwnershipInfo> entry: recordListsInfo.entrySet()) {
				adjustEffectiveListOwnershipInfo(entry.getKey(), entry.getValue());
			}
		}
    }
    
    public Map<Long, ListOwnershipInfo> getAllListOwnershipInfo() {
    	// Read-only live view; later list changes show through it.
    	return Collections.unmodifiableMap(recordListsInfo);
    }
    
    public ListOwnershipInfo getEffectiveListOwnershipInfo() {
    	return effectiveListOwnershipInfo; 
    }
    
    public boolean isAnyListOwnershipInfoIncomplete(boolean checkFullState) {
        // Full checking also flags entries without an added time; basic checking flags only an
        // invalid uploadId.
        final Predicate<ListOwnershipInfo> filter = (checkFullState ? ListOwnershipInfo.incompleteFullDataFilter : ListOwnershipInfo.incompleteBasicDataFilter);
        for (final Map.Entry<Long, ListOwnershipInfo> listInfo: recordListsInfo.entrySet()) {
            if (filter.evaluate(listInfo.getValue())) {
                return true;
            }
        }
    	
    	return false;
    }

    public boolean isListOwnershipInfoIncomplete(ListOwnershipInfo listInfo, boolean checkFullState) {
        final Predicate<ListOwnershipInfo> filter = (checkFullState ? ListOwnershipInfo.incompleteFullDataFilter : ListOwnershipInfo.incompleteBasicDataFilter);
        return filter.evaluate(listInfo);
    }
    
    /**
     * Trace: add list 10 with a placeholder, and it becomes effective and active; add list 20 with
     * uploadId 7, which replaces the placeholder and makes 20 active; add list 30 with uploadId 5,
     * which is lower, so 30 becomes active; add list 40 with uploadId 5, which only refreshes the
     * entry, so 30 stays active; uploadId 9 is ignored.
     */
    private void adjustEffectiveListOwnershipInfo(Long listId, ListOwnershipInfo listInfo) {
    	// initial active list info (taking uploadId as base)
        if (this.effectiveListOwnershipInfo.uploadId == ListOwnershipInfo.INVALID_ID) {
        	this.effectiveListOwnershipInfo = listInfo;
            
        	// activeListId follows the first valid uploadId, so while only placeholders are present
        	// it stays with the first list added.
        	if ((this.activeListId == 0) || (listInfo.uploadId != ListOwnershipInfo.INVALID_ID)) {
        		this.activeListId = listId;
        	}
        } else {
        	// the lowest valid uploadId selects the active list
        	if ((listInfo.uploadId < effectiveListOwnershipInfo.uploadId) && (listInfo.uploadId > ListOwnershipInfo.INVALID_ID)) {
        		this.effectiveListOwnershipInfo = listInfo;
            	this.activeListId = listId;
        	} else
        		// same upload: only the ownership info is refreshed, activeListId is kept
            if (this.effectiveListOwnershipInfo.uploadId == listInfo.uploadId) {
            	this.effectiveListOwnershipInfo = listInfo;
            }
        }

    }
    
    public ListOwnershipInfo getListOwnershipInfo(long listId) {
    	ListOwnershipInfo info = null;
    	
    	// List id 0 and unknown lists both give null.
    	if (listId != 0) {
    		info = recordListsInfo.get(listId);
    	}
    	
        return info;
    }
   
	void putToCache(CacheManager<Long, NlmRecord> cm) {
	    // Package-level entry point for the inherited addToCache.
	    addToCache(cm);
	}
	
    public String getDbValuesFragment() {
        // Positional record values: crmFk, state id, consideration time, active index, redial
        // attempt, call and agent ids, skip time, skip reason id, create and state-change times;
        // nulls become NULL, so reordering changes which column each value lands in.
        return  (crmFk + ", " + state.getId() + ", " +
                Utils.toDbTimeFieldValue(considerationTime) + ", " + 
                activeNumberIndex + ", " +                 
                redialAttempt + ", " + 
                (lastCallId == null? "NULL": lastCallId) + ", " +
                (lastAgentId == null? "NULL": lastAgentId) + ", " + 
                Utils.toDbTimeFieldValue(skipTime) + ", " + 
                (skipReason == null? "NULL": skipReason.getId()) + ", " + 
                Utils.toDbTimeFieldValue(createTime) + ", " +                 
                Utils.toDbTimeFieldValue(stateChangeTime));
    }
	/** 
	 * Mark to update DB and put to dialer queue.
	 * If value is false, then just cancel any DB updates, (it us used when we don't initialized internal structures completely).
	 * @param value
	 * 		New changes status.
	 */
	protected void change(boolean value) {
		// True marks the record-level bit and clears hasNoStoredState; false clears the whole
		// mask, including every number bit.
		if (value) {
			hasNoStoredState = false;
			addChangedObject(1L << CHANGED_BIT);
		} else {
			resetChangedObj();
		}
	}

	/**
	 * Updates the numbers and CRM data of the record if it has no CRM data yet or
	 * the given dialing settings are not older than the ones the current data was built with.
	 * 
	 * @param record
	 * 		CRM Record
	 * @param dialingSettings
	 * 		DialingSettings
	 * @param getter
	 * 		CRM field id to name resolver
	 * @return true if numbers or CRM data changed
	 */
	public boolean updateCrmData(CRMRecord record, CampaignDialSettings dialingSettings, CrmFieldIdToName getter) {
	    boolean isChanged = false;
	    
        // Updates are skipped only when current CRM data is initialized and was built with newer
        // settings. Example: data built with version 5 and incoming version 4 returns false and
        // changes nothing; incoming version 5 or higher rebuilds it.
        if (!this.crmData.isInitialized() || (dialingSettings.getSettingsVersion() >= this.crmData.getDialingSettingsVersion()))
        {
            // Number compare and mark to update.
            for (NlmRecordNumberImpl number: numbers) {
                isChanged |= number.setNumber(record.getNumber(number.index)); // setNumber discards InDnc flag if numbers are different 
            }
            
            // The new data is compared against the old before replacing it, so the result reports
            // a change when CRM fields differ even if every number is the same.
            RecordCrmData newCrmData = new RecordCrmData(record, dialingSettings, getter);
            
            isChanged |= !this.crmData.equals(newCrmData);
            
            // The new data replaces the old whether or not it compared equal.
            this.crmData = newCrmData;
        } 
        
        return isChanged;
	}
    
    public void resetCrmData() {
        // Builds the replacement from the current data with a false flag; the meaning of that flag
        // lies in RecordCrmData.
        this.crmData = new RecordCrmData(crmData, false);
    }

    CRMRecord getCrmRecord() {
        return this.crmData.getCrmRecord();
    }

    public boolean isDialingSettingsUpToDate(CampaignDialSettings dialingSettings) {
        // Up to date means initialized data built with settings at least as new as the given ones.
        // Example: stored version 6 against settings version 5 is up to date; stored version 4 is
        // not.
        return (this.crmData != null) && this.crmData.isInitialized() && (this.crmData.getDialingSettingsVersion() >= dialingSettings.getSettingsVersion());
    }

	void addChangedObject(long add) {
		// Bits are OR-ed in, so marking one number never clears other changes.
		setChangedObjects(changedObjects | add);
	}

	long getChangedObjects() {
		return changedObjects;
	}
	
	private void resetChangedObj() {
		setChangedObjects(0);
	}

	private void setChangedObjects( long newVal ){
		// Keeps the inherited changed flag in step with the mask: any set bit marks the item
		// changed, and an empty mask resets it.
		changedObjects = newVal;
		if( changedObjects == 0 ){
			resetChanged();
		}else{
			setChanged();
		}
	}
	
    /**
     * @return the active list to which this record is added
     */
    public long getActiveListId() {
        return this.activeListId;
    }
    
    public DialedRecordInfo generateDialedRecordInfo() {
    	DialedRecordInfo dialedRecordInfo;
    	
    	// A committed virtual list entry switches the dialed-record info to the list data of that
    	// entry instead of the record's own.
    	VirtualListInfo vli = getCommittedVirtualListInfo();
    	if (vli == null) 
    		dialedRecordInfo = DialedRecordInfoFactory.create(this);
    	else 
    		dialedRecordInfo = DialedRecordInfoFactory.create(crmFk, vli);
    	
    	return dialedRecordInfo;
    }

    /**
     * Check if TimeZoneIds cache is valid 
     * @param requiredFields fields to check
     * @return true if cache is valid
     */
    public boolean isTimeZoneInfoValid(Iterable<String> requiredFields) {
    	// False until updateTimeZoneInfo has built a cache.
    	if (tzInfoCache != null) {
    		return tzInfoCache.isValid(requiredFields);
    	}
    	return false;
    }
    
    public boolean isDialingTimeZoneInfoValid(DialingTimezoneCfg currentCfg) {
        // False until updateTimeZoneInfo has built the dialing cache.
        if (this.dialingTzInfoCache != null) {
            return this.dialingTzInfoCache.isValid(currentCfg);
        }
        return false;
    }

	public String getTimeZoneId(String fieldName) {
		// Reads the cache directly, so updateTimeZoneInfo must have been called first; a field
		// without a zone gives null.
		return tzInfoCache.fieldTimeZoneIds.get(fieldName);
	}
	

    public String getDialingTimeZoneId(int numberIndex) {
        if (this.dialingTzInfoCache != null) {
            // Indexes 0 to 2 match the number slots; null before any cache exists and for blank
            // numbers.
            return this.dialingTzInfoCache.dialingTimeZoneIds.get(numberIndex);
        }
        return null;
    }

    public boolean updateTimeZoneInfo(DialingTimezoneCfg cfg, Map<String, String> timeZoneIds) {
    	boolean updated = false;
        // The new holder snapshots current CRM field values for every field in timeZoneIds, and it
        // replaces the old one only when ids or snapshot values differ.
        final TimeZoneInfoCache newTzHolder = TimeZoneInfoCache.create(timeZoneIds, this);
        if (!Objects.equals(this.tzInfoCache, newTzHolder)) {
            this.tzInfoCache = newTzHolder;
            updated = true;
        }
        // The dialing cache is rebuilt on every call because the cfg may have changed even when
        // the field zones did not.
        updated |= rebuildDialingTzInfoCache(cfg);
        return updated;
    }


    private boolean rebuildDialingTzInfoCache(DialingTimezoneCfg cfg) {
        boolean updated = false;
        // Built from whichever field cache is current after the update above, so both caches share
        // one snapshot.
        final DialingTimeZoneInfoCache newDialingTzHolder = DialingTimeZoneInfoCache.create(cfg, this.tzInfoCache);
        if (!Objects.equals(this.dialingTzInfoCache, newDialingTzHolder)) {
            this.dialingTzInfoCache = newDialingTzHolder;
            updated = true;
        }
        return updated;
    }

    public String dumpTzInfo(ExtendedTimeZoneProvider tzProvider) {
        final StringBuilder report = new StringBuilder(128);
    	report.append("TimeZoneInfo for");
    	report.append(" crmFk=").append(getCrmFk());
    	report.append(" tzCache=").append(tzInfoCache);
        report.append(", DialingTimeZoneInfo for");
        report.append(" crmFk=").append(getCrmFk());
        report.append(" tzCache=").append(dialingTzInfoCache);
        report.append(": numbers=");
        // Walks the three dialing slots and requires at least three numbers, because
        // getNumberStateData asserts the index; blank numbers are left out.
        for (int idx = 0; idx < 3; ++idx) {
        	final NlmRecordNumber number = getNumberStateData(idx);
            final String numberTzId = getDialingTimeZoneId(idx);
        	if (!StringUtils.isBlank(number.getNumber())) {
	        	report.append(idx).append("=").append("{");
	        	report.append(number.getNumber());
	        	report.append(", TZ=").append(numberTzId);
	        	if (numberTzId != null) {
		        	// The provider is asked for a raw offset only when a zone id is known, so null
		        	// ids are not passed to it.
		        	report.append(", raw offset=").append(tzProvider.getRawOffset(numberTzId));
	        	}
	        	report.append("}");
        	}
        }
        return report.toString();
    }



    public boolean isDialingRulesRegionInfoValid(DialingRulesCfg cfg) {
        // Never reads a null cache, since the field starts as DEFAULT and create never returns
        // null.
        return this.dialingRulesRegionCache.isValid(cfg);
    }
    
    
    public boolean tryToAdjustDialingRulesRegionInfo(DialingRulesCfg cfg, Logger logger) {
        // Only the disabled case is resolved here, by installing DEFAULT; a false return means
        // regions must be computed and stored through updateDialingRulesRegionInfo.
        if (!cfg.isEnabled()) {
            if (this.updateDialingRulesRegionInfo(cfg, null)) {
                logger.debug(this.dumpDialingRulesRegionInfo());
            }
            return true;
        }
        
        return false;
    }
    
    
    public String getDialingRulesRegion(int index) {
        // Index 0 to 2 selects a number slot; every slot reads as null while DEFAULT is installed.
        return this.dialingRulesRegionCache.regions.get(index);
    }


    public boolean updateDialingRulesRegionInfo(DialingRulesCfg cfg, List<String> dialingRulesRegions) {
        // A rebuilt holder equal to the current one is discarded, so the return value tells
        // whether regions, cfg or the field snapshot changed.
        final DialingRulesRegionCache newCacheHolder = DialingRulesRegionCache.create(cfg, dialingRulesRegions, this);
        if (!Objects.equals(this.dialingRulesRegionCache, newCacheHolder)) {
            this.dialingRulesRegionCache = newCacheHolder;
            return true;
        }
        return false;
    }


    public String dumpDialingRulesRegionInfo() {
        final StringBuilder report;
        // A disabled cfg means DEFAULT is installed, so only a short line is reported.
        if (!this.dialingRulesRegionCache.cfg.isEnabled()) {
            report = new StringBuilder(64);
            report.append("DialingRulesRegion for crmFk=").append(getCrmFk()).append(" is clean");
        } else {
            report = new StringBuilder(128);
            report.append("DialingRulesRegion for");
            report.append(" crmFk=").append(getCrmFk());
            report.append(": numbers=");
            // Same fixed three-slot walk as dumpTzInfo, and the same need for at least three
            // numbers.
            for (int idx = 0; idx < 3; ++idx) {
                final NlmRecordNumber number = getNumberStateData(idx);
                if (!StringUtils.isBlank(number.getNumber())) {
                    report.append(idx).append("=").append("{");
                    report.append(number.getNumber());
                    report.append(", region=").append(getDialingRulesRegion(number.getIndex()));
                    report.append("}");
                }
            }

        }
        return report.toString();
    }
    
    public void setDbReadTimestamp(long timestamp) {
        // Stored for the caller and shown in dump; nothing else in this class reads it.
        this.dbReadTimestamp = timestamp;
    }


    public long getDbReadTimestamp() {
        return this.dbReadTimestamp;
    }
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /* To string methods */
    /* -------------------------------------------------------------------------------------------------------------- */
    @Override
    public String toString() {
        // Short form for logs; dump and toDetailedString give the full state.
        return new StringBuilder(128).append("NlmRecord:{").append(super.toString()).append(", state=")
                .append(state).append(", stateChangeTime=").append(stateChangeTime).append(", considertaionTime=")
                .append(considerationTime).append(", effectiveList=").append(effectiveListOwnershipInfo).append("}")
                .toString();
    }
    
    public String toDetailedString() {
        // Appends the list of per-number toString forms.
        return toString() + numbers.toString();
    }
    
    public String dump() {
        StringBuilder builder = new StringBuilder(256);
        builder.append("NlmRecord [");
        builder.append(super.toString());
        builder.append(", activeNumberIndex=");
        builder.append(activeNumberIndex);
        builder.append(", considerationTime=");
        builder.append((considerationTime <= 0L) ? considerationTime : Utils.getRawAndHumanDateTime(considerationTime));
        builder.append(", effectiveList=").append(effectiveListOwnershipInfo);
        builder.append(", createTime=");
        builder.append((createTime <= 0L) ? createTime : Utils.getRawAndHumanDateTime(createTime));
        builder.append(", crmData=");
        builder.append(crmData);
        builder.append(", crmFk=");
        builder.append(crmFk);
        builder.append(", isDeleted=");
        builder.append(isDeleted);
        builder.append(", isInitialized=");
        builder.append(isInitialized);
        builder.append(", numbers=[");
        for (int i = 0; i < numbers.size(); ++i) {
            NlmRecordNumber number = numbers.get(i);
            String numberDump = ((NlmRecordNumberImpl)number).dump();
            if (i == 0) {
                // Capacity is grown once, estimated as the first number's dump length times the
                // number count.
                builder.ensureCapacity(builder.capacity() + numberDump.length() * numbers.size());
            }
            builder.append(numberDump);
        }
        builder.append("], overridesCriteria=");
        builder.append(overridesCriteria);
        builder.append(", recordLists=");
        builder.append(recordListsInfo);
        builder.append(", redialAttempt=");
        builder.append(redialAttempt);
        builder.append(", skipReason=");
        builder.append(skipReason);
        builder.append(", skipTime=");
        builder.append((skipTime == null) ? "NULL" : Utils.getRawAndHumanDateTime(skipTime));
        builder.append(", state=");
        builder.append(state);
        builder.append(", hasNoStoredState=");
        builder.append(hasNoStoredState);
        builder.append(", stateChangeTime=");
        builder.append((stateChangeTime <= 0L) ? stateChangeTime : Utils.getRawAndHumanDateTime(stateChangeTime));
        builder.append(", tzInfoCache=");
        builder.append(tzInfoCache);
        builder.append(", dialingRulesRegionCache=");
        builder.append(dialingRulesRegionCache);
        builder.append("dbReadTimestamp=");
        builder.append((dbReadTimestamp <= 0L) ? dbReadTimestamp : Utils.getRawAndHumanDateTime(dbReadTimestamp));
        builder.append("]");
        return builder.toString();
    }

    /******************************
     * DATA OBJECTS
     */
    private final static int CHANGED_BIT = 62;
    private boolean hasNoStoredState; // Tells if the record still has no stored state (no data was loaded from database)

    
    /**
     * Package-visible flags; within this class they are only printed by dump.
     */
    boolean isDeleted = false;
    boolean overridesCriteria = false;
    private boolean isInitialized = false;
    
    /**
     * Shared with the nested caches, which read the owner's current CRM record when validating.
     */
    RecordCrmData crmData;    
    
    /**
     * Fixed at construction; indexes equal positions here and bit positions in changedObjects.
     */
    private final ArrayList<NlmRecordNumberImpl> numbers = new ArrayList<NlmRecordNumberImpl>();
    private final HashMap<Long, ListOwnershipInfo> recordListsInfo = new HashMap<Long, ListOwnershipInfo>();
    /**
     * Live read-only view of the list ids in recordListsInfo.
     */
    final Collection<Long> recordLists = Collections.unmodifiableCollection(recordListsInfo.keySet());
    /**
     * Null until updateTimeZoneInfo runs; the validity checks treat null as invalid.
     */
    private DialingTimeZoneInfoCache dialingTzInfoCache;
    private TimeZoneInfoCache tzInfoCache;
    /**
     * Starts as DEFAULT so region lookups and validity checks can be made before any update.
     */
    private DialingRulesRegionCache dialingRulesRegionCache = DialingRulesRegionCache.DEFAULT;

    /** 
     * List id to cycle number map. 
     */
    private final HashMap<Long, Long> cycleNumbers = new HashMap<Long, Long>();
    /**
     * One-shot flag consumed by setCycleNumber.
     */
    private boolean keepCurrentCycle;
    
    /** 
     * List id to virtual list info map. 
     */    
    HashMap<Long, VirtualListInfo> recordVirtualListInfos = new HashMap<Long, VirtualListInfo>();
    /**
     * Proposed entry awaiting commit; it stays set after commitVirtualListInfo.
     */
    private VirtualListInfo lastProposedVirtualListInfo = null;
    private VirtualListInfo committedVirtualListInfo = null;

	/**
	 * Zero or negative until setDbReadTimestamp stores a time; dump prints such values raw.
	 */
	private long dbReadTimestamp;
	// bit mask of changed parts: one bit per number index, plus CHANGED_BIT for the record itself
    private long changedObjects = 0;
}
