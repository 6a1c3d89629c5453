/*
 * Resolves time zone ids for CRM records through a GeoTimeZoneReader, batching all records into
 * one lookup. The dialing path asks for a time zone at each number field under the configured
 * assignment mode and keys results by number field name. The generic path asks for the requested
 * fields' own time zones and maps each result back to its field through the inverse of the static
 * BiMap. Single-record methods wrap the record in a one-element batch and pick its entry by record
 * id.
 */
package com.syratec.cc.campaign.inf;

import com.syratec.cc.campaign.interfaces.DbConnectionProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.interfaces.TimeZoneInfoProvider;
import com.syratec.cc.geo.sql.GeoTimeZoneReader;
import com.syratec.cc.geo.sql.GeoTimeZoneReader.LookupKeys;
import com.syratec.cc.geo.sql.GeoTimeZoneReader.LookupParams;
import com.syratec.cc.geo.sql.GeoTimeZoneReader.WantedResult;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TimeZoneInfoProviderImpl implements TimeZoneInfoProvider {

    /**
     * Binds postcode, region and number fields 0 to 2 to their lookup kinds; its inverse turns a
     * returned WantedResult back into a field name, and a duplicate value would make the static
     * initializer throw.
     */
    private static final BiMap<String, GeoTimeZoneReader.WantedResult> fieldsToWantedResults = HashBiMap.create();
    
    static {
        fieldsToWantedResults.put(DialingTimezoneCfg.getPostcodeField(), GeoTimeZoneReader.WantedResult.postcodeTz());
        fieldsToWantedResults.put(DialingTimezoneCfg.getRegionField(), GeoTimeZoneReader.WantedResult.regionTz());
        for (int i = 0; i < 3; i++) {
            fieldsToWantedResults.put(DialingTimezoneCfg.getNumberField(i), GeoTimeZoneReader.WantedResult.numberTz(i));
        }
    }
    
    private final GeoTimeZoneReader reader;

    public TimeZoneInfoProviderImpl(final DbConnectionProvider connectionProvider, DomainInfoProvider domainInfoProvider) {
        // The supplier asks the provider for a connection on each get(), not at construction.
        this.reader = new GeoTimeZoneReader(domainInfoProvider.getPartitionId(), new Supplier<Connection>() {
            @Override public Connection get() {
                return connectionProvider.getConnection();
            }
        }, domainInfoProvider.isE164NumberFormat(), domainInfoProvider.isUnicodeAllowed(), domainInfoProvider.getDomainId(),domainInfoProvider.getProviderId());
    }
    
    @Override
    public Map<String, String> getDialingTimeZoneIds(CRMRecord record, DialingTimezoneCfg cfg) throws InfException {
        // Returns null when the reader produced no entry for this record's id.
        return getDialingTimeZoneIds(ImmutableList.of(record), cfg).get(record.getRecordID());
    }

    @Override
    public Map<Long, Map<String, String>> getDialingTimeZoneIds(
            Iterable<CRMRecord> records, DialingTimezoneCfg cfg) throws InfException {
        final String[] allNumbers = CRMRecordValue.NUMBER_FIELDS;
        
        LookupParams.Builder builder = LookupParams.builder();
        // Asks for a dialing time zone at every number field position, whichever fields the config
        // names.
        for (int numberIndx = 0; numberIndx < allNumbers.length; numberIndx++) {
            builder.searchingFor(WantedResult.dialingNumberTz(numberIndx));
        }
        builder.timeZoneAssignment(cfg.getMode());
        Map<Long, LookupKeys> params = Maps.newTreeMap();
        for (CRMRecord record : records) {
            // Keys come only from the config's used fields, and number fields are not added.
            // Because the map is keyed by record id, duplicate ids keep only the last record's
            // keys.
            params.put(record.getRecordID(), buildLookupKeys(record, cfg.getAllUsedFields()));
        }
        Map<Long, Map<WantedResult, String>> lookupResults = reader.lookupTimeZone(builder.addAll(params).build()).getResults();
        
        // A lazy Guava view, so the conversion is redone on each get of the returned map.
        Map<Long, Map<String, String>> result = 
            Maps.transformValues(lookupResults, new Function<Map<WantedResult, String>, Map<String, String>>() {
                @Override public Map<String, String> apply(Map<WantedResult, String> lookupResult) {
                    Map<String, String> result = new HashMap<>();
                    for (Entry<WantedResult, String> entry : lookupResult.entrySet()) {
                        switch (entry.getKey().getType()) {
                        case DIALING_NUMBER_TZ:
                            // The index selects the number field name, so a result at index 1 is
                            // stored under NUMBER_FIELDS[1]; a number with no result gets no
                            // entry.
                            result.put(allNumbers[entry.getKey().getIndex()], entry.getValue());
                            break;
                            
                        default:
                            // Other result kinds throw VerifyException, since only number time
                            // zones were requested.
                            Verify.verify(false, "Unexpected result type " + entry.getKey().getType());
                        }
                    }
                    return result;
                }
            });
        
        return result;
    }
    
    @Override
    public Map<Long, Map<String, String>> getTimeZoneIds(Iterable<CRMRecord> records, Set<String> fieldNames) throws InfException {
        LookupParams.Builder builder = LookupParams.builder();
        for (String fieldName : fieldNames) {
            // Each requested field adds the lookup kind the static map binds it to.
            builder.searchingFor(fieldsToWantedResults.get(fieldName));
        }
        Map<Long, LookupKeys> params = Maps.newTreeMap();
        for (CRMRecord record : records) {
            long recordId = record.getRecordID();
            params.put(recordId, buildLookupKeys(record, fieldNames));
        }
        
        Map<Long, Map<WantedResult, String>> lookupResults = reader.lookupTimeZone(builder.addAll(params).build()).getResults();
        
        Map<Long, Map<String, String>> result = 
            Maps.transformValues(lookupResults, new Function<Map<WantedResult, String>, Map<String, String>>() {
                @Override public Map<String, String> apply(Map<WantedResult, String> input) {
                    Map<String, String> result = new HashMap<>();
                    // maps each lookup result back to the field it was requested for
                    for (Entry<WantedResult, String> entry : input.entrySet()) {
                        // A result from the region lookup, for example, is stored under the name
                        // returned by DialingTimezoneCfg.getRegionField().
                        result.put(fieldsToWantedResults.inverse().get(entry.getKey()), entry.getValue());
                    }
                    return result;
                }
            });
        
        return result;
    }
    
    @Override
	public Map<String, String> getTimeZoneId(CRMRecord record, Set<String> fieldNames) throws InfException {
		// Same one-record wrapping as above; gives null when the record id has no result.
		return getTimeZoneIds(ImmutableList.of(record), fieldNames).get(record.getRecordID());
    }
    
    private LookupKeys buildLookupKeys(CRMRecord record, Set<String> fieldNames) {
        LookupKeys.Builder builder = LookupKeys.builder();
        for (String fieldName : fieldNames) {
            // Number kinds carry their index, so number field 2 fills number slot 2 of the keys,
            // while region and postcode take the field value directly.
            WantedResult wantedResult = fieldsToWantedResults.get(fieldName);
            switch (wantedResult.getType()) {
            case REGION_TZ:
                builder.region(record.getField(fieldName));
                break;
                
            case POSTCODE_TZ:
                builder.postcode(record.getField(fieldName));
                break;
                
            case NUMBER_TZ:
                builder.number(wantedResult.getIndex(), record.getField(fieldName));
                break;
                
            default:
                Verify.verify(false, "Unexpected result type " + wantedResult.getType());
            }
        }
        return builder.build();
    }
}
