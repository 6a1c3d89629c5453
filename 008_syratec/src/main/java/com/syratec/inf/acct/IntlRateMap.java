package com.syratec.inf.acct;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.interfaces.CountryCodeValue;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.StrUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.jboss.logging.Logger;

/**
 *
 * <p>
 * Support billing rates for international calls, based on country codes of up to 3 digits.
 * <p>
 * These billing rates are pulled from the table "intl_bill_rate"
 */
class IntlRateMap {

  private static final Logger log = Logger.getLogger(IntlRateMap.class);

  // Used to map country codes to names and GMT offsets.
  private HashMap<String, CountryCodeValue> countryCodeMap = new HashMap<String, CountryCodeValue>();

  // Used to map a collection of IntlBillRateRec by country code.
  private HashMap<String, ArrayList<IntlBillRateRec>> countryCityMap = new HashMap<String, ArrayList<IntlBillRateRec>>();

  // Whether we have data (and are thus currently usable.)
  private boolean isValid = false;

  // Default constructor; loads the map from the DB.
  public IntlRateMap() {
    updateFromDB();
  }

  /**
   * Returns a quick indication of whether this map is valid.
   *
   * @return true if the map is valid, otherwise false.
   */
  public boolean isValid() {
    return isValid;
  }

  /**
   * Update map from DB.  Only effects change if no DB error occurs.
   *
   * @return true if the map was loaded successfully, otherwise false (the previous data is kept).
   */
  public boolean updateFromDB() {
    boolean errorFound = false;
    log.info("Loading IntlRateMap from DB...");

    // Always grab the data first, in case of error.
    HashMap<String, CountryCodeValue> newCountryCodeMap = new HashMap<String, CountryCodeValue>();
    HashMap<String, ArrayList<IntlBillRateRec>> newCountryCityMap = new HashMap<String, ArrayList<IntlBillRateRec>>();

    int countryCount = 0;
    int cityCount = 0;

    // Load the table...
    long startMillis = System.currentTimeMillis();
    // A connection failure is rethrown as AccountException so the outer catch handles it like any
    // other load error.
    Connection conn = null;
    try {
      try {
        conn = DBCon.getAppConnection(false);
      } catch (SQLException e) {
        log.error("*** BILL RATE PREFIX MAP EXCEPTION ***", e);
        throw new AccountException("Cannot get DB connection.");
      }
      PreparedStatement stmt = null;

      // Placeholder only; it is replaced before the first add, because the empty seed code never
      // matches a real row.
      ArrayList<IntlBillRateRec> cityMap = new ArrayList<IntlBillRateRec>(); // seed
      String lastCountryCode = ""; // seed (invalid)
      try {
        String hostName = PropUtil.getThisDomainHostName();
        // The ordering by citycode_len descending puts longer city prefixes first within a
        // country, so the first-match scan in getBillRateForNumber picks the most specific prefix.
        // An empty city code sorts after any real prefix of positive length and acts as the
        // country-wide fallback.
        String sql = "SELECT DISTINCT ibr.id, cc.country_name, cc.gmt_offset as country_gmt_offset, "
            + "  ibr.name, ibr.gmt_offset, NULLIF(trim(ibr.time_zone), '') time_zone, ibr.countrycode_fk, COALESCE(trim(ibr.citycode), '') citycode, "
            + "  ibr.citycode_len, minute_rate, sec_minimum, sec_increment, "
            + "  COALESCE( hcg.grp, ibr.grp) as grp, surcharge, "
            + "  cc.national_prefix, cc.international_prefix, cc.flags, cc.alpha2_code, cc.entity_version "
            + "FROM intl_bill_rate ibr JOIN country_code cc on (cc.id = ibr.countrycode_fk) "
            + "LEFT JOIN host_callgroup hcg on (hcg.intlbillrate_fk = ibr.id" + "  and hcg.name = ?) "
            + "ORDER BY countrycode_fk, citycode_len desc; ";
        stmt = conn.prepareStatement(sql);
        // The host name selects a host-specific call group; with no matching host_callgroup row,
        // COALESCE falls back to the rate's own group.
        stmt.setString(1, hostName);
        ResultSet rs = stmt.executeQuery();
        while (rs.next()) {
          // Have we changed countries?
          String countryCode = rs.getString("countrycode_fk");
          // Rows arrive ordered by country code, so a change of code starts a new country; the
          // first row always differs from the empty seed. If rows of one country were not
          // contiguous, a later group would replace the earlier list for that code.
          if (!countryCode.equals(lastCountryCode)) {
            cityMap = new ArrayList<IntlBillRateRec>();
            CountryCodeValue ccv =
                new CountryCodeValue(countryCode, rs.getString("cc.entity_version"), countryCode, rs
                    .getInt("country_gmt_offset"), rs.getString("country_name"), rs
                    .getString("cc.national_prefix"), rs.getString("cc.international_prefix"), rs
                    .getLong("cc.flags"), rs.getString("cc.alpha2_code"));
            newCountryCodeMap.put(countryCode, ccv);
            newCountryCityMap.put(countryCode, cityMap);
            lastCountryCode = countryCode;
            countryCount++;
          }
          IntlBillRateRec ibr =
              new IntlBillRateRec(rs.getLong("id"), rs.getString("name"), rs.getInt("gmt_offset"),
                  rs.getString("time_zone"), countryCode, rs.getString("citycode"), rs
                      .getInt("citycode_len"), rs.getDouble("minute_rate"), rs
                      .getDouble("sec_minimum"), rs.getDouble("sec_increment"), rs
                      .getString("grp"), rs.getDouble("surcharge"));
          cityMap.add(ibr);
          cityCount++;
        }
      } finally {
        if (stmt != null) stmt.close();
        if (conn != null) conn.close();
      }
    } catch (Exception e) {
      // isValid is false only until one load has succeeded, so this branch means no data is in use
      // at all.
      if (!isValid) {
        log
            .fatal(
                "Exception while trying to load international billing tables. No calls to intl numbers will be available!!!",
                e);
      } else {
        log.error("Exception while trying to load international billing tables. Old value will be used.",
            e);
      }
      errorFound = true;
    }
    log.info("IntlRateMap loaded from DB. Time elapsed: "
        + (System.currentTimeMillis() - startMillis) + " ms. Country codes: " + countryCount
        + " City records: " + cityCount);

    // New maps replace the old ones only when the whole load succeeded, so a failed reload never
    // leaves partial data in use. The swap is synchronized so readers see both maps and the flag
    // change together.
    if (!errorFound) {
      synchronized (this) {
        countryCodeMap = newCountryCodeMap;
        countryCityMap = newCountryCityMap;
        isValid = true;
      }
    }
    return !errorFound;
  }

  /**
   * Dialog response for how this IntlRate Tree is organized
   *
   * @return - List of all country codes in the map
   */
  public synchronized String displayCountryTree() {
    log.debug("Attempting IntlRateMap::displayCountryTree");
    StringBuffer sbuf = new StringBuffer("The International Codes in the Tree are...");
    Iterator<String> i = countryCodeMap.keySet().iterator();
    while (i.hasNext()) {
      String key = i.next();
      sbuf.append("\n" + key + " = " + countryCodeMap.get(key));
    }
    log.debug(sbuf.toString());
    return sbuf.toString();
  }

  /**
   * Dialog response for how this IntlRate Tree is organized
   *
   * @return - List of all the city codes and values for a given country code
   */
  public synchronized String displayCountryTree(String countryCode) {
    log.debug("Attempting IntlRateMap::displayCountryTree for " + countryCode);
    StringBuffer sbuf = new StringBuffer("The City Codes in the Tree for " + countryCode + " are...");

    // Convert a leading plus to the fixed international prefix
    countryCode = StrUtils.isBlank(countryCode) ? countryCode : PhoneUtils
        .transformPlusToFixed(countryCode);
    // The lookup uses the code exactly as given, with no "011" stripping, so callers pass the bare
    // country code.
    Collection<IntlBillRateRec> cityMap = getCountryCityCode(countryCode);
    if (cityMap == null) {
      sbuf.append("Not Yet Built...");
    }
    else {
      Iterator<IntlBillRateRec> i = cityMap.iterator();
      while (i.hasNext()) {
        IntlBillRateRec ibrV = i.next();
        sbuf.append("\n" + ibrV.toString());
      }
    }
    log.debug(sbuf.toString());
    return sbuf.toString();
  }

  /**
   * Dialog that returns country information
   *
   * @param countryCode - The country code for which to find country info
   *
   * @return - A string representation of the Country found
   */
  public synchronized String displayCountry(String countryCode) {
    log.debug("Attempting IntlRateMap::displayCountry for " + countryCode);

    CountryCodeValue ccv = getCountryForNumber(countryCode);
    if (ccv == null) return "Country is not found!";

    return "Country found: " + ccv;
  }

  /**
   * Get Country name and GMT offset from the map.  The number must start with the international prefix "011".
   *
   * @param number to find country for
   *
   * @return CountryCodeValue object representing country, for telephone number given. This object contains
   * metadata such as
   *         country name, GMT offset and others.
   */
  public synchronized CountryCodeValue getCountryForNumber(String number) {

    // Convert a leading plus to the fixed international prefix
    number = StrUtils.isBlank(number) ? number : PhoneUtils.transformPlusToFixed(number);

    CountryCodeValue ccv = null;
    // A blank or null number is passed through unchanged, so a null number fails here;
    // getBillRateForNumber rejects null before calling this method.
    if (!number.startsWith("011")) {
      log.debug("getCountryForNumber() : wrong international prefix");
      return null;
    }

    String snumber = number.substring("011".length());
    // Try the longest country code first
    for (int cclen = 3; cclen > 0; cclen--) {
      if (cclen < snumber.length()) {
        String cc = snumber.substring(0, cclen);
        ccv = countryCodeMap.get(cc);
        if (ccv != null) {
          log.debug("getCountryForNumber() : found country code=" + ccv.getCountryCode() + ", name="
              + ccv.getCountryName());
          return ccv;
        }
      }
    }
    log.debug("getCountryForNumber() : country not found for number " + number);
    return null;
  }

  /**
   * Get Bill Rate for number for given call type.
   *
   * @param number   to find bill rate for
   * @param billPlanId - bill plan that may determine availability of call types (not used)
   * @param callType - something like CallProfile.CALL_TYPE_Normal
   *
   * @return CallBillRate object holding the call details (number, type, and bill rate)
   */
  public CallBillRate getBillRateForNumber(String number, Long billPlanId, int callType) {
    return getBillRateForNumber(number, billPlanId, callType, true);
  }

  /**
   * Get Bill Rate for number for given call type.
   *
   * @param number   to find bill rate for
   * @param billPlanId - bill plan (not used)
   * @param callType - something like CallProfile.CALL_TYPE_Normal
   * @param verboseLogging - whether to log the informational number override
   *
   * @return CallBillRate object holding the call details (number, type, and bill rate)
   */
  public synchronized CallBillRate getBillRateForNumber(String number, Long billPlanId,
      int callType, boolean verboseLogging) {

    // Call type 2 is never rated. A null number returns null here, before the prefix check could
    // be reached.
    if (callType == 2 || number == null) return null;

    int effectiveCallType = callType;
    // Types 5 and 7 are rated as type 1, which also makes them eligible for the fixed charge
    // below.
    if (callType == 5 || callType == 7) {
      effectiveCallType = 1;
    }

    CountryCodeValue ccv = getCountryForNumber(number);
    if (ccv != null) {
      String cc = ccv.getCountryCode();
      Collection<IntlBillRateRec> billRates = getCountryCityCode(cc);
      if (billRates == null) {
        return null;
      }
      Iterator<IntlBillRateRec> i = billRates.iterator();
      // Skip "011" and the matched country code. getCountryForNumber has already shown that the
      // number starts with both, so the substring is in range.
      int spos = "011".length() + cc.length();

      String citynumber = number.substring(spos);
      while (i.hasNext()) {
        IntlBillRateRec brv = i.next();
        String prefix = brv.cityCode;

        // An empty city code matches any remainder. Because those rows sort last, it only applies
        // when no longer prefix matched.
        if (prefix.length() > 0) {
          if (!citynumber.startsWith(prefix)) continue;
        }

        double minuteRate = brv.minuteRate;
        double secMinimum = brv.secMinimum;
        double secIncrement = brv.secIncrement;

        // Informational numbers get a fixed charge.
        if (effectiveCallType == 1 && number.endsWith("5551212")) {
          if (verboseLogging) {
            log.debug("Bill rate for number " + number + " is overriden with Informational number charge.");
          }
          minuteRate = 1.32;
          secMinimum = 60;
          secIncrement = 60;
        }

        // The first matching record wins, so the result depends on the query order set at load
        // time.
        return new CallBillRate(brv.name, minuteRate, brv.surcharge, secMinimum, secIncrement, brv.group, brv.gmtOffset,
            brv.timeZone, false, true, (short) 8);
      }
    }

    // No rate found.
    return null;
  }

  /**
   * Get City Codes associated with a country from this map.
   *
   * @return Collection of the bill rate records associated with the country, or null if there are none.
   */
  public synchronized Collection<IntlBillRateRec> getCountryCityCode(String countryCode) {
    // Returns the live list stored in the map, not a copy.
    return countryCityMap.get(countryCode);
  }

}
