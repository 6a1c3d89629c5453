/*
 * Extends the rule lookup for phone keys. In timezone searches, after the base lookup, a second
 * LIMIT 1 query picks the dialer result. Keys starting with "+1" use the base schema, and other
 * keys use searchIntSchema, which must then be non-null.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.google.common.base.Verify;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.http.annotation.NotThreadSafe;

@NotThreadSafe
public class GeoPhoneRulesFinderImpl extends GeoRulesFinderImpl {
  private final SearchSchema searchIntSchema;

  public GeoPhoneRulesFinderImpl(final Statement stmt, final String key, final long datasetId, final SearchSchema searchNpaSchema,
      final SearchSchema searchIntSchema, final boolean isTzSearch) {
    super(stmt, key, datasetId, searchNpaSchema, isTzSearch);
    this.searchIntSchema = searchIntSchema;
  }

  @Override
  protected void doFind() throws SQLException {
    if (findDone) {
      return;
    }

    super.doFind();

    if (isTzSearch) {
      final String query;
      // substring(0, 2) throws for a key shorter than two characters.
      if (key.substring(0, 2).equals("+1")) {
        query = buildSelect(searchSchema, true);
      } else {
        Verify.verifyNotNull(searchIntSchema);
        query = buildSelect(searchIntSchema, true);
      }

      try (final ResultSet rs = stmt.executeQuery(query)) {
        if (rs.next()) {
          final String key = rs.getString(1);
          final String value = rs.getString(2);
          // This overwrites the dialerResult set by super.doFind. If no row matches, the base
          // result stays.
          dialerResult = new Rule(key, value, true);
        }
      }
    }

  }

}
