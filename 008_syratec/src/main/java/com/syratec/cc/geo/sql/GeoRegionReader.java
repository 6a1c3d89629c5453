/*
 * Resolves a region string for each id in a batch of lookup inputs (a postcode, a region and up to
 * ten phone numbers) using at most one generated SQL statement per call. Callers fill LookupKeys
 * per id and LookupParams with the wanted result kinds, then call lookupRegion. lookupRegion first
 * settles the ids that need no database: ids whose relevant inputs are all blank get nulls, and a
 * request for region-by-region alone echoes the given region. The remaining ids become literal
 * rows joined by UNION ALL. Each wanted result becomes a COALESCE column named by its WantedResult
 * alias, which parseResult maps back through a static alias registry.
 */
package com.syratec.cc.geo.sql;

import com.syratec.cc.campaign.inf.LimitViolationException;
import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.geo.search.interfaces.SearchSchemaProvider;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.inf.interfaces.InfException;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Verify;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Instances hold per-partition settings fixed at construction: the connection source, the phone
 * format flags, two search schemas and the dataset-version join. Each lookupRegion call varies
 * only by its LookupParams.
 */
public class GeoRegionReader {

  /**
   * Maximum number of ids accepted by one lookupRegion call. A larger batch raises
   * LimitViolationException before any key is examined.
   */
  public final static int LOOKUP_LIMIT = 10000;
  /**
   * Number of phone slots per key. Slot indexes run from 0 to 9, which fixes the ten pre-built
   * number and dialing-rule WantedResult instances and the n0 to n9 columns that every literal row
   * carries.
   */
  public final static int MAX_NUMBERS = 10;

  private final Logger log;

  private final Supplier<Connection> connectionProvider;

  private final boolean isE164PhoneNumber;
  private final boolean isUtf8;

  private final SearchSchema phoneNpanxxSearch;
  private final SearchSchema postcodeSearch;

  /**
   * JOIN clause appended after the literal key rows, built once in the constructor from the domain
   * and provider ids.
   */
  private final String geoDatasetVersionJoin;

  private final GeoReaderUtils geoSqlUtils;

  //fields we use in SQL queries:
  private static final String REGION_FIELD_ALIAS = "r";
  /**
   * Aliases of the literal key columns: p is the postcode, r is the region, and n plus a slot
   * index (n0 to n9) is each phone number. The generated expressions refer to these names.
   */
  private static final String POSTCODE_FIELD_ALIAS = "p";
  private static final String NUMBER_FIELD_ALIAS = "n";

  /**
   * Класс определит чем мы хотим интересоваться при разрешении регионов
   * <p>
   * по этому параметру будет формироваться запрос, по этому ключу разбираться результат
   */
  public final static class WantedResult {

    /**
     * The bases are a hundred apart, so base plus slot stays unique as long as slots stay below
     * MAX_NUMBERS.
     */
    public enum Type {
      REGION_REGION(100),
      POSTCODE_REGION(200),
      NUMBER_REGION(300), // specifier == номер NUMBER-key-а, которым поллучаем регион
      DIALING_RULES_REGION(400);
      private final int base;

      Type(int base) {
        this.base = base;
      }
    }

    /**
     * Registry from SQL column alias back to its instance, read by parseResult. It must be
     * declared before the static instances below, because their constructors put into it during
     * class initialization and would otherwise find it still null.
     */
    private final static Map<String, WantedResult> dbAliasesToWantedResults = new HashMap<>();

    public static WantedResult regionRegion() {
      return region;
    }

    public static WantedResult postcodeRegion() {
      return postcode;
    }

    /**
     * Returns the shared instance for phone slot numberIndx; slots outside 0 to 9 fail with
     * IllegalArgumentException. Instances are singletons, so the sets and maps keyed on them work
     * by identity.
     */
    public static WantedResult numberRegion(int numberIndx) {
      Preconditions.checkArgument(numberIndx >= 0);
      Preconditions.checkArgument(numberIndx < MAX_NUMBERS);
      return numbers[numberIndx];
    }

    public static WantedResult dialingRulesRegion(int numberIndx) {
      Preconditions.checkArgument(numberIndx >= 0);
      Preconditions.checkArgument(numberIndx < MAX_NUMBERS);
      return dialingRules[numberIndx];
    }

    /**
     * Recovers the slot from the global index. For example, 403 minus the DIALING_RULES_REGION
     * base 400 gives slot 3; region and postcode always give 0.
     */
    public static int getIndex(WantedResult resultType) {
      return resultType.globalIndex - resultType.type.base;
    }

    private final static WantedResult region = new WantedResult(WantedResult.Type.REGION_REGION);
    private final static WantedResult postcode = new WantedResult(WantedResult.Type.POSTCODE_REGION);
    private final static WantedResult[] numbers = new WantedResult[MAX_NUMBERS];
    private final static WantedResult[] dialingRules = new WantedResult[MAX_NUMBERS];

    static {
      // Pre-creates all twenty numbered instances, so the factory methods only index into arrays.
      for (int i = 0; i < MAX_NUMBERS; ++i) {
        numbers[i] = new WantedResult(Type.NUMBER_REGION, i);
        dialingRules[i] = new WantedResult(Type.DIALING_RULES_REGION, i);
      }
    }

    private final Type type;

    private final int globalIndex;

    private final String dbAlias;

    private WantedResult(Type type) {
      this(type, 0);
    }

    /**
     * Example: NUMBER_REGION with offset 7 gets global index 307 and alias f307. The verify throws
     * VerifyException on a repeated alias, because two instances would then decode to the same
     * column.
     */
    private WantedResult(Type type, int offset) {
      this.type = type;
      this.globalIndex = type.base + offset;
      dbAlias = "f" + globalIndex;
      Verify.verify(!dbAliasesToWantedResults.containsKey(dbAlias));
      dbAliasesToWantedResults.put(dbAlias, this);
    }

    public int getIndex() {
      return globalIndex - type.base;
    }

    private String getDbAlias() {
      return dbAlias;
    }

    public Type getType() {
      return type;
    }

  }

  /**
   * Результат работы лукапа методом lookupRegion
   */
  public final static class LookupResults {

    /**
     * Maps each id to the value found for each wanted result. A null value means no region matched
     * or the inputs were blank.
     */
    private final Map<Long, Map<WantedResult, String>> regions;

    private static final class Builder {
      /**
       * TreeMap keeps rows ordered by id, whether they were filled before the query or from the
       * result set.
       */
      private final Map<Long, Map<WantedResult, String>> regions = new TreeMap<>();

      private Map<WantedResult, String> currentRow;

      /**
       * Starts a row that later addResult calls fill. A repeated id fails with VerifyException,
       * and lookupRegion relies on this to count each id once.
       */
      public Builder nextRow(long key) {
        Verify.verify(!regions.containsKey(key));
        currentRow = new LinkedHashMap<>();
        regions.put(key, currentRow);
        return this;
      }

      public Builder addResult(WantedResult resultType, String regions) {
        currentRow.put(resultType, regions);
        return this;
      }

      public LookupResults build() {
        return new LookupResults(regions);
      }
    }

    private static Builder builder() {
      return new Builder();
    }

    /**
     * Only the outer map is wrapped read-only. Each row map is the builder's LinkedHashMap, in the
     * order its results were added.
     */
    private LookupResults(Map<Long, Map<WantedResult, String>> regions) {
      this.regions = Collections.unmodifiableMap(regions);
    }

    public Map<Long, Map<WantedResult, String>> getResults() {
      return regions;
    }
  }

  /**
   * Параметры для лукапа по poстcode | phone | region | region + phone
   */
  public static final class LookupParams {

    private final Map<Long, LookupKeys> keysMap;
    private final Set<WantedResult> resultTypes;
    private final StateDialingRule mode;

    public static final class Builder {
      private Map<Long, LookupKeys> keysMap;

      private Set<WantedResult> resultTypes;

      private StateDialingRule mode;

      public Builder() {
        keysMap = new TreeMap<>();
        resultTypes = new LinkedHashSet<>();
      }

      /**
       * A later add with the same id replaces the earlier keys. TreeMap orders ids ascending,
       * which also becomes the order of the generated UNION ALL rows.
       */
      public Builder add(long id, LookupKeys keys) {
        keysMap.put(id, keys);
        return this;
      }

      public Builder addAll(Map<Long, LookupKeys> keysMap) {
        this.keysMap.putAll(keysMap);
        return this;
      }

      public Builder searchingFor(WantedResult type) {
        resultTypes.add(type);
        return this;
      }

      public Builder stateDialingRule(StateDialingRule mode) {
        this.mode = mode;
        return this;
      }

      /**
       * The builder is single-use: build hands its collections to the params and drops its own
       * references.
       */
      public LookupParams build() {
        LookupParams lookupParams = new LookupParams(keysMap, resultTypes, mode);
        keysMap = null;
        resultTypes = null;
        return lookupParams;
      }
    }

    /**
     * Validates three things: dialing-rule results come with a mode, every key carries the same
     * count of numbers, and each key has an entry for every phone slot a wanted result reads.
     * Example: wanting numberRegion(2) with a key built from numbers(a, b) fails, since that key
     * only has slots 0 and 1. An empty keysMap passes every check.
     */
    private LookupParams(Map<Long, LookupKeys> keysMap, Set<WantedResult> resultTypes, StateDialingRule mode) {
      TIntSet numberIndexes = new TIntHashSet();
      for (WantedResult resultType : resultTypes) {
        if (resultType.type == WantedResult.Type.DIALING_RULES_REGION || resultType.type == WantedResult.Type.NUMBER_REGION) {
          numberIndexes.add(resultType.getIndex());
          if (resultType.type == WantedResult.Type.DIALING_RULES_REGION) {
            Preconditions.checkArgument(mode != null, "StateDialingRule should be provided for DIALING_RULES_REGION searching");
          }
        }
      }

      this.resultTypes = Collections.unmodifiableSet(resultTypes);
      this.keysMap = Collections.unmodifiableMap(keysMap);
      this.mode = mode;

      // -1 marks that no key has been seen yet. The first key's count becomes the one every later
      // key must match.
      int numbersPower = -1;
      for (Map.Entry<Long, LookupKeys> entry : this.keysMap.entrySet()) {
        LookupKeys searchKeys = entry.getValue();

        if (numbersPower == -1) {
          numbersPower = searchKeys.numbers.size();
        } else {
          Preconditions.checkArgument(numbersPower == searchKeys.numbers.size(),
                  "All search keys must have equal power (amounts) of numbers");
        }
        TIntSet keys = searchKeys.numbers.keySet();
        Preconditions.checkArgument(keys.containsAll(numberIndexes));
      }

    }

    public static Builder builder() {
      return new Builder();
    }

  }

  /**
   * Ключи по которым мы будем лукапить.
   * //до 10 номеров
   */
  public static final class LookupKeys {

    private final String postcode;
    private final String region;
    /**
     * Phone numbers keyed by slot index; the slots need not be contiguous.
     */
    private final TIntObjectMap<String> numbers;

    public static final class Builder {
      private String postcode;
      private String region;
      private TIntObjectMap<String> numbers;

      public Builder() {
        numbers = new TIntObjectHashMap<>();
      }

      public Builder postcode(String zip) {
        this.postcode = zip;
        return this;
      }

      public Builder region(String state) {
        this.region = state;
        return this;
      }

      public Builder number(int index, String number) {
        numbers.put(index, number);
        return this;
      }

      /**
       * Fills slots from 0 in argument order. More than MAX_NUMBERS arguments are rejected only
       * when build runs.
       */
      public Builder numbers(String... numbers) {
        for (int i = 0; i < numbers.length; ++i)
          this.numbers.put(i, numbers[i]);
        return this;
      }

      public LookupKeys build() {
        return new LookupKeys(region, postcode, numbers);
      }
    }

    private LookupKeys(String state, String zip, TIntObjectMap<String> numbers) {
      this.region = state;
      this.postcode = zip;
      this.numbers = new TIntObjectHashMap<>(numbers);
      // Highest slot present, or -1 when there are no numbers, which passes the check below.
      int maxIndex = -1;
      for (int index : numbers.keys()) {
        maxIndex = Math.max(maxIndex, index);
      }

      Preconditions.checkArgument(maxIndex < MAX_NUMBERS);
      Preconditions.checkArgument(this.numbers.size() <= MAX_NUMBERS);
    }

    public static Builder builder() {
      return new Builder();
    }
  }

  /**
   * Builds the per-partition logger, the SQL helper for this domain and provider's dataset
   * version, and the phone-prefix and postcode search schemas. All of these stay fixed for the
   * reader's lifetime.
   */
  public GeoRegionReader(long partitionId, Supplier<Connection> connectionProvider,
                         boolean isE164PhoneNumber, boolean isUtf8, long domainId,
                         long providerId) {

    this.log = Logger.getLogger(GeoRegionReader.class, String.valueOf(partitionId));

    this.connectionProvider = connectionProvider;

    this.isE164PhoneNumber = isE164PhoneNumber;
    this.isUtf8 = isUtf8;

    geoSqlUtils = GeoReaderUtils.builder()
            .forCoalesceSequence()
            .searchGeoVersion(domainId, providerId)
            .build();

    this.geoDatasetVersionJoin = geoSqlUtils.buildGeoDatasetVersionJoin();

    phoneNpanxxSearch = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.PHONE_NPANXX,
            isE164PhoneNumber,
            isUtf8);

    postcodeSearch = SearchSchemaProvider.createRegionSearchSchema(SearchSchemaProvider.Type.POSTCODE, isE164PhoneNumber,
            isUtf8);
  }

  //region по region

  private void buildLookupRegionByRegion(StringBuilder query, String fieldAlias) {
    // Adds the region key column as one COALESCE argument. The trailing comma lets another
    // argument or the closing NULL follow it.
    query.append(REGION_FIELD_ALIAS).append(",");
  }

  private void buildLookupRegionByPhone(StringBuilder query, String numberAlias) {
    // Delegates the phone-based expression for the given number column to the shared helper, using
    // the phone-prefix search schema.
    geoSqlUtils.buildLookupByPhoneStatment(query, numberAlias, isE164PhoneNumber, phoneNpanxxSearch, null);
  }

  /**
   * Ищем регион по dialingRules
   *
   * @param query тут будет sql запрос
   */
  private void buildLookupDialingRulesRegion(StringBuilder query, String numberAlias, StateDialingRule mode) {
    // Wraps the chosen sequence in IF, so a dialing-rule result is null whenever its number slot
    // is null, even when a region or postcode is present. Example with REGION_THEN_PHONE_NUMBER
    // and slot 2: IF(n2 IS NOT NULL, COALESCE(r, <phone lookup>, NULL), NULL), where the trailing
    // comma makes it one argument of the outer COALESCE.
    query.append("IF(").append(numberAlias).append(" IS NOT NULL, COALESCE(");
    // Mode is non-null here because LookupParams rejects dialing-rule results without one. A mode
    // other than the three handled below fails with VerifyException while the query is built.
    switch (mode) {

      case REGION: {
        buildLookupRegionByRegion(query, REGION_FIELD_ALIAS);
        break;
      }
      case REGION_THEN_PHONE_NUMBER: {
        buildLookupRegionByRegion(query, REGION_FIELD_ALIAS);
        buildLookupRegionByPhone(query, numberAlias);
        break;
      }
      case REGION_THEN_POSTCODE: {
        buildLookupRegionByRegion(query, REGION_FIELD_ALIAS);
        geoSqlUtils.buildLookupByOneField(query, POSTCODE_FIELD_ALIAS, postcodeSearch);
        break;
      }
      default: {
        Verify.verify(false, "Illegal TimeZoneAssignment mode: " + mode);
        break;
      }
    }
    query.append(" NULL), NULL), ");
  }

  private void buildLookupKeysRow(StringBuilder query, LookupKeys keys) {
    // UNION ALL matches columns by position, so every row lists all number indexes in ascending
    // order (absent numbers as null), followed by p and r.
    for (int i = 0; i < MAX_NUMBERS; ++i) {
      GeoReaderUtils.buildLookupKey(query, keys.numbers.get(i), NUMBER_FIELD_ALIAS + i);
      query.append(",");
    }
    GeoReaderUtils.buildLookupKey(query, keys.postcode, POSTCODE_FIELD_ALIAS);
    query.append(",");
    GeoReaderUtils.buildLookupKey(query, keys.region, REGION_FIELD_ALIAS);
  }

  /**
   * Emits the derived table of literal key rows, e.g. FROM (SELECT 5 as id, ... UNION ALL SELECT 9
   * as id, ...) searchKeys followed by the version join. The iterator must yield at least one
   * entry or VerifyException is thrown; lookupRegion reaches this only when some id is unresolved.
   */
  private void buildFrom(StringBuilder query, Iterator<Map.Entry<Long, LookupKeys>> itr) {
    Verify.verify(itr.hasNext());

    query.append(" FROM (");
    while (itr.hasNext()) {
      Map.Entry<Long, LookupKeys> entry = itr.next();
      Long id = entry.getKey();
      LookupKeys searchKeys = entry.getValue();

      query.append("SELECT ").append(id).append(" as id, ");
      buildLookupKeysRow(query, searchKeys);

      if (itr.hasNext()) {
        query.append(" UNION ALL ");
      }
    }
    query.append(") searchKeys ")
            .append(geoDatasetVersionJoin);
  }

  /**
   * Emits SELECT id followed by one aliased column per wanted result, in the insertion order of
   * resultTypes. At least one result type is required.
   */
  private void buildSelect(StringBuilder query, LookupParams params) {
    //начало запроса
    Iterator<WantedResult> itr = params.resultTypes.iterator();
    Verify.verify(itr.hasNext());
    query.append(" SELECT id, ");
    while (itr.hasNext()) {
      WantedResult resultType = itr.next();
      buildQueryForResultType(query, resultType, params.mode);

      query.append(" as ").append(resultType.getDbAlias());
      if (itr.hasNext()) {
        query.append(", ");
      }
    }
  }

  /**
   * Генерируем COALESCE-выражение для одного искомого результата
   *
   * @param query тут будет sql запрос
   */
  private void buildQueryForResultType(StringBuilder query, WantedResult resultType, StateDialingRule mode) {
    // The outer COALESCE takes the arguments each case appends and closes them with NULL, so the
    // column is null when no argument yields a value.
    query.append("COALESCE(");
    switch (resultType.type) {
      case REGION_REGION: {
        buildLookupRegionByRegion(query, REGION_FIELD_ALIAS);
        break;
      }
      case POSTCODE_REGION: {
        geoSqlUtils.buildLookupByOneField(query, POSTCODE_FIELD_ALIAS, postcodeSearch);
        break;
      }
      case NUMBER_REGION: {
        buildLookupRegionByPhone(query, NUMBER_FIELD_ALIAS + resultType.getIndex());
        break;
      }
      case DIALING_RULES_REGION: {
        buildLookupDialingRulesRegion(query, NUMBER_FIELD_ALIAS + resultType.getIndex(), mode);
        break;
      }
      default: {
        Verify.verify(false, "Unsupported ResultType: " + resultType);
        break;
      }
    }
    query.append(" NULL )");
  }

  /**
   * The select list is appended before FROM. keysFilter limits the literal rows to ids that are
   * not yet answered.
   */
  private String buildWholeQuery(LookupParams params, Predicate<Long> keysFilter) {
    StringBuilder query = new StringBuilder();
    buildSelect(query, params);

    Iterator<Map.Entry<Long, LookupKeys>> keysItr = params.keysMap.entrySet().stream()
            .filter(entry -> keysFilter.test(entry.getKey())).iterator();

    buildFrom(query, keysItr);
    return query.toString();
  }

  /**
   * Column 1 holds the id. The following resultTypes.size() columns are matched to WantedResult by
   * alias name rather than by position.
   */
  private void parseResult(LookupResults.Builder resultBuilder, ResultSet rs, Set<WantedResult> resultTypes) throws SQLException {

    int indx = 1;

    long id = rs.getLong(indx++);
    resultBuilder.nextRow(id);

    for (int i = 0; i < resultTypes.size(); ++i) {
      // The name comes from result-set metadata and is looked up in the alias registry; for
      // example, f301 maps back to numberRegion(1).
      String columnName = rs.getMetaData().getColumnName(indx);

      resultBuilder.addResult(WantedResult.dbAliasesToWantedResults.get(columnName),
              rs.getString(indx++));
    }

  }

  /**
   * Returns true only when every wanted result has a blank input. Example: wanting postcodeRegion
   * and numberRegion(0) with postcode " " and no slot 0 gives true, since an absent slot reads as
   * null and null counts as blank.
   */
  private boolean isEmptyResult(LookupKeys searchKeys, LookupParams params) {
    for (WantedResult resultType : params.resultTypes) {
      switch (resultType.type) {
        case REGION_REGION: {
          if (!StringUtils.isBlank(searchKeys.region)) {
            return false;
          }
          break;
        }
        case POSTCODE_REGION: {
          if (!StringUtils.isBlank(searchKeys.postcode)) {
            return false;
          }
          break;
        }
        case NUMBER_REGION: {
          if (!StringUtils.isBlank(searchKeys.numbers.get(resultType.getIndex()))) {
            return false;
          }
          break;
        }
        case DIALING_RULES_REGION: {
          if (!StringUtils.isBlank(searchKeys.numbers.get(resultType.getIndex()))) {
            return false;
          }
          break;
        }
      }
    }
    return true;
  }

  /**
   * True only when region-by-region is the sole wanted result, whose answer is the given region
   * itself.
   */
  private boolean isRegionByRegionCase(LookupParams params) {
    return params.resultTypes.size() == 1 && params.resultTypes.contains(GeoRegionReader.WantedResult.regionRegion());
  }

  /**
   * Precomputes what needs no database, then queries only for the rest, and returns one row per id
   * in keysMap. Rows filled early hold null for every wanted result or, in the region-only case,
   * the key's region.
   */
  public LookupResults lookupRegion(LookupParams params) throws InfException {

    Map<Long, LookupKeys> keysMap = params.keysMap;

    if (keysMap.size() > LOOKUP_LIMIT) {
      throw new LimitViolationException("Lookup limit violation: max=" + LOOKUP_LIMIT);
    }

    LookupResults.Builder resultBuilder = LookupResults.builder();
    for (Map.Entry<Long, LookupKeys> entry : keysMap.entrySet()) {

      Long lookupKeysId = entry.getKey();
      LookupKeys searchKeys = entry.getValue();
      //быстрая проверка что все пустое
      if (isEmptyResult(searchKeys, params)) {
        resultBuilder.nextRow(lookupKeysId);
        for (WantedResult resultType : params.resultTypes) {
          resultBuilder.addResult(resultType, null);
        }
        continue;
      }

      //регион по региону отдаём как есть, без запроса к БД
      if (isRegionByRegionCase(params)) {
        // In this case every id is settled in the loop, so the size check below returns before any
        // connection is taken.
        resultBuilder.nextRow(lookupKeysId);
        resultBuilder.addResult(GeoRegionReader.WantedResult.regionRegion(), searchKeys.region);
      }

    }

    //все результаты уже получены без запроса к БД
    if (resultBuilder.regions.size() == keysMap.size()) {
      // This also covers an empty keysMap (0 equals 0), which would otherwise fail the verify in
      // buildFrom.
      return resultBuilder.build();
    }

    //получаем соединение
    try (
            Connection c = getConnection();
            Statement stmt = c.createStatement();
    ) {
      // Ids already in the builder are left out of the query, so parsed rows never collide with
      // them in nextRow.
      String sqlQuery = buildWholeQuery(params, key -> !resultBuilder.regions.containsKey(key));
      try (
              ResultSet rs = stmt.executeQuery(sqlQuery)
      ) {

        // A duplicate id from the database fails in nextRow with VerifyException, which the catch
        // below does not wrap.
        while (rs.next()) {
          parseResult(resultBuilder, rs, params.resultTypes);
        }
      }

      // Fewer rows than ids, for example when the join drops a key row, is logged with the query
      // and reported as an internal error.
      if (resultBuilder.regions.size() != keysMap.size()) {
        log.error("Broken query: " + sqlQuery);
        throw new InfException("Internal  server error");
      }
      return resultBuilder.build();

    } catch (SQLException | InfException e) {
      // InfException passes through unchanged, including the one raised just above; SQLException
      // is converted, keeping only its message. In either case, try-with-resources has already
      // closed the statement and connection.
      throw wrapException(e);
    }
  }

  private Connection getConnection() throws InfException {
    Connection conn = connectionProvider.get();
    // The supplier may return null. This turns that case into InfException rather than a
    // NullPointerException on createStatement.
    if (conn == null) throw new InfException("Could not get conection");
    return conn;
  }

  private static InfException wrapException(Throwable e) {
    if (e instanceof InfException) return (InfException) e;
    return new InfException(e.getMessage());
  }

}
