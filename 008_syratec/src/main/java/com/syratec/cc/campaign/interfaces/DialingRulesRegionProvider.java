/*
 * Resolves the dialing-rules regions of CRM records according to a DialingRulesCfg, for one record
 * or for many at once, giving a list of region strings per record; lookups may fail with
 * InfException.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.InfException;

import java.util.List;
import java.util.Map;

/**
 * Provides the dialing rules regions of CRM records.
 */
public interface DialingRulesRegionProvider {
   
   public int LOOKUP_LIMIT = 10000;


   public List<String> getRecordDialingRulesRegions(CRMRecord crmRecord,
                                                                     DialingRulesCfg cfg) throws InfException;

   public Map<Long, List<String>> getRecordsDialingRulesRegions(Iterable<CRMRecord> crmRecords,
                                                                                DialingRulesCfg cfg) throws InfException;

}
