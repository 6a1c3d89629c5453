/*
 * Looks up dialing-rules regions for CRM records through a GeoRegionReader in one batched query.
 * Each record's postcode, region and number field values become lookup keys. The reader returns
 * results keyed by record id, and each result becomes a list with one region slot per number
 * field. The single-record method delegates to the batch one.
 */
package com.syratec.cc.campaign.inf;

import com.syratec.cc.campaign.interfaces.DbConnectionProvider;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingRulesRegionProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.geo.sql.GeoRegionReader;
import com.syratec.cc.geo.sql.GeoRegionReader.LookupKeys;
import com.syratec.cc.geo.sql.GeoRegionReader.LookupParams;
import com.syratec.cc.geo.sql.GeoRegionReader.WantedResult;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.base.Verify;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DialingRulesRegionProviderImpl implements DialingRulesRegionProvider {
    /**
     * Binds each configured field name to its lookup kind; a Guava BiMap throws if two field names
     * map to the same result, which would fail the static initializer.
     */
    private static final BiMap<String, WantedResult> fieldsToWantedResults = HashBiMap.create();
    
    static {
        fieldsToWantedResults.put(DialingRulesCfg.getPostcodeField(), WantedResult.postcodeRegion());
        fieldsToWantedResults.put(DialingRulesCfg.getRegionField(), WantedResult.regionRegion());
        // Each of number fields 0 to 2 gets its own indexed entry, so the field's index reaches
        // its lookup key.
        for (int i = 0; i < 3; i++) {
            fieldsToWantedResults.put(DialingRulesCfg.getNumberField(i), WantedResult.numberRegion(i));
        }
    }
    
    private final GeoRegionReader reader;

    public DialingRulesRegionProviderImpl(final DbConnectionProvider connectionProvider, DomainInfoProvider domainInfoProvider) {
        // Each get() on this supplier asks the provider for a connection; none is opened at
        // construction.
        this.reader = new GeoRegionReader(domainInfoProvider.getPartitionId(), new Supplier<Connection>() {
            @Override public Connection get() {
                return connectionProvider.getConnection();
            }
        }, domainInfoProvider.isE164NumberFormat(), domainInfoProvider.isUnicodeAllowed(), domainInfoProvider.getDomainId(),domainInfoProvider.getProviderId());
    }
    
    @Override public List<String> getRecordDialingRulesRegions(CRMRecord record, DialingRulesCfg cfg) throws InfException {
        // Wraps the record in a one-element batch and picks its entry by record id; gives null
        // when the reader returned nothing for that id.
        return getRecordsDialingRulesRegions(ImmutableList.of(record), cfg).get(record.getRecordID());
    }

    @Override public Map<Long, List<String>> getRecordsDialingRulesRegions(Iterable<CRMRecord> records,
            DialingRulesCfg cfg) throws InfException {
        final String[] allNumbers = CRMRecordValue.NUMBER_FIELDS;
        
        LookupParams.Builder builder = LookupParams.builder();
        // Requests a dialing-rules region at every number field position, for example positions 0,
        // 1 and 2 when NUMBER_FIELDS has three entries.
        for (int numberIndx = 0; numberIndx < allNumbers.length; numberIndx++) {
            builder.searchingFor(WantedResult.dialingRulesRegion(numberIndx));
        }
        builder.stateDialingRule(cfg.getMode());
        
        // The map is keyed by record id, so when two records share an id only the last one's keys
        // remain.
        Map<Long, LookupKeys> params = Maps.newTreeMap();
        Set<String> allFieldParams = new HashSet<>(cfg.getAllUsedFields());
        // number fields are always looked up, regardless of the configured fields
        for (int i = 0; i < 3; i++) {
            allFieldParams.add(DialingRulesCfg.getNumberField(i));
        }
        for (CRMRecord record : records) {
            params.put(record.getRecordID(), buildLookupKeys(record, allFieldParams));
        }
        
        Map<Long, Map<WantedResult, String>> lookupResults = reader.lookupRegion(builder.addAll(params).build()).getResults();
        
        // Maps.transformValues gives a lazy view, so the conversion runs again on each get of the
        // returned map.
        Map<Long, List<String>> result =
            Maps.transformValues(lookupResults, new Function<Map<WantedResult, String>, List<String>>() {
                @Override public List<String> apply(Map<WantedResult, String> lookupResult) {
                    // Slots stay null where the reader gave no region; with three numbers and a
                    // region only for the second, the list is [null, region, null].
                    String[] result = new String[allNumbers.length];
                    for (Entry<WantedResult, String> entry : lookupResult.entrySet()) {
                        switch (entry.getKey().getType()) {
                        case DIALING_RULES_REGION:
                            result[entry.getKey().getIndex()] = entry.getValue();
                            break;
                            
                        default:
                            // Any other result kind throws VerifyException, since only
                            // dialing-rules regions were requested.
                            Verify.verify(false, "Unexpected result type " + entry.getKey().getType());
                        }
                    }
                    return Arrays.asList(result);
                }
            });
        
        return result;
    }
    
    private LookupKeys buildLookupKeys(CRMRecord record, Set<String> fieldNames) {
        LookupKeys.Builder builder = LookupKeys.builder();
        for (String fieldName : fieldNames) {
            // Chooses the key slot from the field's lookup kind; number kinds carry their index,
            // so the second number field fills number slot 1.
            WantedResult wantedResult = fieldsToWantedResults.get(fieldName);
            switch (wantedResult.getType()) {
            case REGION_REGION:
                builder.region(record.getField(fieldName));
                break;
                
            case POSTCODE_REGION:
                builder.postcode(record.getField(fieldName));
                break;
                
            case NUMBER_REGION:
                builder.number(wantedResult.getIndex(), record.getField(fieldName));
                break;
            
            default:
                Verify.verify(false, "Unexpected result type " + wantedResult.getType());
            }
        }
        return builder.build();
    }
}
