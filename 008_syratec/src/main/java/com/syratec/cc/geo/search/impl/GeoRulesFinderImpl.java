/*
 * Looks a key up in a schema's prefix tables with one UNION ALL query, run lazily and only once,
 * and splits the rows into correction rules, dataset rules and one dialer rule. buildSelect gives
 * each unioned SELECT a running orderId from KeyValueOrderedArgs. doFind uses the counts of
 * correction and dataset prefixes to map an orderId back to its list, then sorts both lists by
 * key. The public find methods share the cached result through findDone, and SQL errors surface
 * unchecked.
 */
package com.syratec.cc.geo.search.impl;

import com.syratec.cc.geo.search.interfaces.GeoRulesFinder;
import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.sql.GeoReaderUtils;
import com.syratec.inf.SqlUtil;
import com.google.common.base.Function;
import com.google.common.base.Throwables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.annotation.NotThreadSafe;

@NotThreadSafe
public class GeoRulesFinderImpl implements GeoRulesFinder {
  protected final Statement stmt;
  protected final String key;
  protected final long datasetId;
  protected final SearchSchema searchSchema;
  protected final boolean isTzSearch;

  private List<Rule> corrResult;
  private List<Rule> datasetResult;
  protected GeoRulesFinder.Rule dialerResult;
  protected boolean findDone;

  private static final RulesComparator comparatorInst = new RulesComparator();

  private static final class KeyValueOrderedArgs implements Function<SearchSchema, String> {
    /**
     * The next orderId to emit. Both apply and nextIndex advance it, so the closing NULL row gets
     * the number after the last lookup SELECT.
     */
    private int count;
    private final String keyAlias = "k";
    private final String valueAlias = "v";
    private final String orderAlias = "orderId";
    private final boolean selectKey = true;
    private final boolean selectValue = true;

    public KeyValueOrderedArgs(final int initValue) {
      count = initValue;
    }

    @Override
    public String apply(final SearchSchema schema) {
      final StringBuilder query = new StringBuilder();
      query.append(schema.tableKey());
      if (selectKey && StringUtils.isNotBlank(keyAlias)) {
        query.append(" ").append(keyAlias);
      }
      query.append(", ");
      query.append(schema.tableValue());
      if (selectValue && StringUtils.isNotBlank(valueAlias)) {
        query.append(" ").append(valueAlias);
      }
      query.append(", ");
      // Each call emits the current number as a literal column, then increments it. Example: "1
      // orderId" on the first call and "2 orderId" on the next.
      query.append(count++).append(" ").append(getOrderFieldAlias()).append(" ");

      return query.toString();
    }

    public final int nextIndex() {
      return count++;
    }

    public final String getOrderFieldAlias() {
      return orderAlias;
    }
  }

  private static final class RulesComparator implements Comparator<Rule> {
    @Override
    public int compare(final Rule o1, final Rule o2) {
      return o1.getKey().compareTo(o2.getKey());
    }
  }

  public GeoRulesFinderImpl(final Statement stmt, final String key, final long datasetId, final SearchSchema searchSchema,
      final boolean isTzSearch) {
    this.stmt = stmt;
    this.key = key;
    this.datasetId = datasetId;
    this.searchSchema = searchSchema;
    this.isTzSearch = isTzSearch;
  }

  /**
   * Construct query. The UNIONed lookup SELECT-s are wrapped into an outer SELECT
   * ordered by the 'orderId' column. <br>
   * There is a special 'orderId' column in addition to columns defined by schemas.
   * This column identifies the original UNIONed SELECT query ('1', '2', ...) which returned row
   * and also it identifies the sorting order by which select results are sorted.<br>
   * Basing on the last column 'orderId' and the fact that a source schema has corresponding corr_table<br>
   * we can differentiate between dataset rules and corrected ones.
   * @param targetSchema schema to look the key up in
   * @param limit1 Statement LIMIT 1 flag. Also it mean the query<br>
   * should return only rules which has non-null value
   * @return the query text
   */
  protected String buildSelect(final SearchSchema targetSchema, final boolean limit1) {
    // Numbering starts at 1 because doFind treats orderId values 1 to corrSize as correction rows.
    final KeyValueOrderedArgs args = new KeyValueOrderedArgs(1);

    final StringBuilder query = new StringBuilder("SELECT t.").append(args.keyAlias).
        append(", ");
    if (isTzSearch) {
      query.append("olson.name");
    } else {
      query.append("t.").append(args.valueAlias);
    }
    query.append(", t.")
        .append(args.getOrderFieldAlias()).
        append(" FROM (");

    final GeoReaderUtils readerUtils = GeoReaderUtils.builder().
        geoDatasetVersion(datasetId).
        atomicSelectArgsFunc(args).
        delimiter(" UNION ALL ").
        build();

    readerUtils.buildLookupByOneField(query, SqlUtil.quoteSQLString(key),
        targetSchema, true);

    // This all-NULL row sorts after every lookup row. doFind stops at its null key, and with
    // limit1 the IS NOT NULL filter excludes it.
    query.append("(SELECT NULL, NULL, ").append(args.nextIndex()).append(")").append(") t ");

    if (isTzSearch) {
      // In timezone searches, t.v holds an id joined to olson_tz_def, and the outer SELECT returns
      // olson.name in its place.
      query.append("LEFT JOIN `").append("olson_tz_def").append("` olson ON olson.id=t.").append(args.valueAlias);
    }

    // With limit1, the result is the first row in orderId order whose value is not null.
    if (limit1) {
      query.append(" WHERE t.").append(args.valueAlias).
          append(" IS NOT NULL ");
    }
    query.append(" ORDER BY t.")
        .append(args.getOrderFieldAlias()).
        append(" ASC");
    if (limit1) {
      query.append(" LIMIT 1 ");
    }

    return query.toString();
  }

  protected void doFind() throws SQLException {
    if (findDone) {
      return;
    }

    final int datasetSize;
    final int corrSize;
    // With direct comparison, one correction and one dataset SELECT are assumed. orderId 1 then
    // maps to corrections and 2 to the dataset.
    if (searchSchema.isDirectComparision()) {
      datasetSize = 1;
      corrSize = 1;
    } else {
      if (searchSchema.isCorrTableAvailable()) {
        corrSize = searchSchema.corrSearchSchema().prefixes().size();
      } else {
        corrSize = 0;
      }
      datasetSize = searchSchema.prefixes().size();
    }

    final String query = buildSelect(searchSchema, false);
    this.corrResult = new ArrayList<>(corrSize);
    this.datasetResult = new ArrayList<>(datasetSize);
    try (final ResultSet rs = stmt.executeQuery(query.toString())) {
      boolean isFirstRule = true;
      while (rs.next()) {
        final String key = rs.getString(1);
        final String value = rs.getString(2);
        final int orderId = rs.getInt(3);

        // Stops at the first null key, which the closing NULL row always supplies. Rows after it
        // are never read.
        if (key == null) {
          break;
        }

        // Only the lowest-orderId row becomes dialerResult. Its value may be null, because this
        // query has no IS NOT NULL filter.
        if (isFirstRule) {
          this.dialerResult = new Rule(key, value, isFirstRule);
        }

        // Example: corrSize 3 and datasetSize 5 send orderId 1 to 3 to corrections and 4 to 8 to
        // the dataset. Larger ids are skipped.
        if (orderId <= corrSize) {
          this.corrResult.add(new Rule(key, value, isFirstRule));
        } else if (orderId <= corrSize + datasetSize) {
          this.datasetResult.add(new Rule(key, value, isFirstRule));
        }

        isFirstRule = false;
      }
    }

    // The lists are sorted by key only after orderId order has chosen the first rule, so list
    // position does not show precedence.
    Collections.sort(this.corrResult, comparatorInst);
    Collections.sort(this.datasetResult, comparatorInst);

    // Set only after success. After a failed query the next find call runs the lookup again and
    // rebuilds both lists.
    this.findDone = true;
  }

  @Override
  public final List<Rule> findInCorrections() {
    try {
      doFind();
      return corrResult;
    } catch (final SQLException ex) {
      throw Throwables.propagate(ex);
    }
  }

  @Override
  public final List<Rule> findInDataset() {
    try {
      doFind();
      return datasetResult;
    } catch (final SQLException ex) {
      throw Throwables.propagate(ex);
    }
  }

  @Override
  public final GeoRulesFinder.Rule findDialersView() {
    try {
      doFind();
      return dialerResult;
    } catch (final SQLException ex) {
      throw Throwables.propagate(ex);
    }

  }

}
