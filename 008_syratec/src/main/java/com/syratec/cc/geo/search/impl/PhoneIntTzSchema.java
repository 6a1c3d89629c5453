/*
 * Describes the timezone lookup tables for international phone prefixes. One of four table names
 * is picked from two flags: whether Unicode is allowed, and E.164 versus NANP format. Prefix lists
 * and prefix ids come from TzSearchMetadata for the chosen format. There is no correction table,
 * meta table or version, so corrSearchSchema and metaTable throw IllegalStateException and the
 * matching flags return false.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.TzSearchMetadata;

import java.util.List;

public class PhoneIntTzSchema implements SearchSchema {
  private final boolean isUnicodeAllowed;
  private final boolean isE164NumberFormat;

  public PhoneIntTzSchema(final boolean isE164NumberFormat, final boolean isUnicodeAllowed) {
    this.isE164NumberFormat = isE164NumberFormat;
    this.isUnicodeAllowed = isUnicodeAllowed;
  }

  @Override
  public String table() {
    // Example: Unicode allowed with NANP format gives phone_int_nanp_tz, and neither flag gives
    // phone_int_nanp_tz_latin1.
    if (isUnicodeAllowed) {
      if (isE164NumberFormat) {
        return "phone_int_e164_tz";
      }
      return "phone_int_nanp_tz";
    }

    if (isE164NumberFormat) {
      return "phone_int_e164_tz_latin1";
    }

    return "phone_int_nanp_tz_latin1";
  }

  @Override
  public String tableKey() {
    return "prefix";
  }

  @Override
  public String tableValue() {
    return "tz_id";
  }

  @Override
  public int getPrefixDbId(final int length) {
    if (isE164NumberFormat) {
      return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.intE164, length);
    }
    return TzSearchMetadata.getPrefixDbId(TzSearchMetadata.intNanp, length);
  }

  @Override
  public List<Integer> prefixes() {
    if (isE164NumberFormat) {
      return TzSearchMetadata.intE164Prefixes;
    }
    return TzSearchMetadata.intNanpPrefixes;
  }

  @Override
  public SearchSchema corrSearchSchema() {
    throw new IllegalStateException("corrSearchSchema() is unavailable");
  }

  @Override
  public String metaTable() {
    throw new IllegalStateException("metaTable() is unavailable");
  }

  @Override
  public boolean hasMeta() {
    return false;
  }

  @Override
  public boolean isCorrTableAvailable() {
    return false;
  }

  @Override
  public boolean isDirectComparision() {
    // Returning false makes GeoRulesFinderImpl size its dataset range from prefixes().
    // isCorrTableAvailable returning false keeps it from calling corrSearchSchema.
    return false;
  }

  @Override
  public boolean hasVersion() {
    return false;
  }

}
