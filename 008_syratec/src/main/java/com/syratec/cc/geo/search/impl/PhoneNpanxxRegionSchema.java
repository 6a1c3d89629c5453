/*
 * Describes the region lookup tables for NPA-NXX phone prefixes and a matching correction table.
 * Table names and metadata prefix lists depend on two flags: whether Unicode is allowed, and E.164
 * versus NANP format. The correction schema is an anonymous SearchSchemaWrapper built around this
 * object. It overrides the table, key and value columns, prefixes and prefix ids, and reports no
 * further correction table and no version. Members it does not override come from
 * SearchSchemaWrapper.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.RegionSearchMetadata;
import com.syratec.cc.geo.search.interfaces.SearchSchema;

import java.util.List;

public class PhoneNpanxxRegionSchema implements SearchSchema {
  private final boolean isUnicodeAllowed;
  private final boolean isE164NumberFormat;

  private final SearchSchema corrSearchSchema;

  public PhoneNpanxxRegionSchema(final boolean isE164NumberFormat, final boolean isUnicodeAllowed) {
    this.isE164NumberFormat = isE164NumberFormat;
    this.isUnicodeAllowed = isUnicodeAllowed;
    // Built once in the constructor. The anonymous class reads the constructor parameters, which
    // hold the same values as the fields.
    this.corrSearchSchema = new SearchSchemaWrapper(this) {

      @Override
      public List<Integer> prefixes() {
        if (isE164NumberFormat) {
          return RegionSearchMetadata.corrNpanxxE164Prefixes;
        }
        return RegionSearchMetadata.corrNpanxxNanpPrefixes;
      }

      @Override
      public int getPrefixDbId(final int length) {
        if (isE164NumberFormat) {
          return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.corrNpanxxE164, length);
        }
        return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.corrNpanxxNanp, length);
      }

      @Override
      public String table() {
        return "phone_npanxx_region_corr";
      }

      // All variants share one correction table name, so format and encoding are told apart by key
      // column instead. Example: Unicode with NANP uses prefix_nanp.
      @Override
      public String tableKey() {
        if (isUnicodeAllowed) {
          if (isE164NumberFormat) {
            return "prefix";
          } else {
            return "prefix_nanp";
          }
        } else {
          if (isE164NumberFormat) {
            return "prefix_latin1";
          } else {
            return "prefix_nanp_latin1";
          }
        }
      }

      @Override
      public String tableValue() {
        // The value column depends on encoding only: region or region_latin1.
        if (isUnicodeAllowed) {
          return "region";
        } else {
          return "region_latin1";
        }
      }

      @Override
      public boolean isCorrTableAvailable() {
        return false;
      }

      @Override
      public SearchSchema corrSearchSchema() {
        throw new IllegalStateException("corrSearchSchema() is unavailable");
      }

      @Override
      public boolean hasVersion() {
        return false;
      }
    };
  }

  /**
   * Example: Unicode not allowed with E.164 format gives phone_npanxx_e164_region_latin1.
   */
  @Override
  public String table() {
    if (isUnicodeAllowed) {
      if (isE164NumberFormat) {
        return "phone_npanxx_e164_region";
      }
      return "phone_npanxx_nanp_region";
    }

    if (isE164NumberFormat) {
      return "phone_npanxx_e164_region_latin1";
    }

    return "phone_npanxx_nanp_region_latin1";
  }

  @Override
  public String tableKey() {
    return "prefix";
  }

  @Override
  public String tableValue() {
    return "region";
  }

  @Override
  public int getPrefixDbId(final int length) {
    if (isE164NumberFormat) {
      return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.npanxxE164, length);
    }
    return RegionSearchMetadata.getPrefixDbId(RegionSearchMetadata.npanxxNanp, length);
  }

  @Override
  public List<Integer> prefixes() {
    if (isE164NumberFormat) {
      return RegionSearchMetadata.npanxxE164Prefixes;
    }
    return RegionSearchMetadata.npanxxNanpPrefixes;
  }

  @Override
  public SearchSchema corrSearchSchema() {
    return corrSearchSchema;
  }

  @Override
  public String metaTable() {
    return "region_search_metadata";
  }

  @Override
  public boolean hasMeta() {
    return true;
  }

  /**
   * Returning true makes GeoRulesFinderImpl count correction prefixes from corrSearchSchema, so
   * the lowest orderIds are treated as correction rows.
   */
  @Override
  public boolean isCorrTableAvailable() {
    return true;
  }

  @Override
  public boolean isDirectComparision() {
    return false;
  }

  @Override
  public boolean hasVersion() {
    return true;
  }

}
