package com.syratec.cc.campaign.interfaces;

import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.InfException;

import java.util.Map;
import java.util.Set;

public interface TimeZoneInfoProvider {

  /**
   * Upper bound for a single lookup, as a shared constant.
   */
  int LOOKUP_LIMIT = 10000;

  /**
   * Get timezone id for single CRM record
   *
   * @param record            CRM Record
   * @param phoneNumberFields Fields with phones
   */
  Map<String, String> getTimeZoneId(CRMRecord record, Set<String> phoneNumberFields) throws InfException;

      /**
     * Get timezone id for bunch of CRM records
     *
     * @param records           CRM Record
     * @param phoneNumberFields Fields with phones
     */
  Map<Long, Map<String, String>> getTimeZoneIds(Iterable<CRMRecord> records, Set<String> phoneNumberFields) throws InfException;

  /**
   * Get timezone for single CRM record
   *
   * @param record            CRM Record
   * @param dialingTimezoneCfg config
   */
  Map<String, String> getDialingTimeZoneIds(CRMRecord record, DialingTimezoneCfg dialingTimezoneCfg) throws InfException;

  /**
   * Get timezone id for bunch of CRM records
   *
   * @param records           CRM Record
   * @param dialingTimezoneCfg Config
   */
  Map<Long, Map<String, String>> getDialingTimeZoneIds(Iterable<CRMRecord> records, DialingTimezoneCfg dialingTimezoneCfg) throws InfException;
}
