/*
 * Builds an evaluation geo data set in the main database from maps and lists supplied by a
 * GeoEvaluationDataProvider. run first deletes any data set with the provider's name and reads the
 * time zone name-to-id map from the Olson table. It then merges the time zone names the database
 * lacks into the provider's status JSON, inserts a new geo_dataset row and fills the lookup tables
 * with that row's id as the version column. Each base table is filled from provider data through a
 * paged DbSink, and its latin1 and E.164 companions are then copied from it with INSERT ...
 * SELECT, so each base table must be written before its copies.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.geo.RowInsertSqlBuilder;
import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.dataset.GsonStatusDetails;
import com.syratec.cc.geo.dataset.GsonStatusDetailsTransformer;
import com.syratec.cc.geo.dataset.Status;
import com.syratec.cc.geo.db.ConnectionCallback;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.StatementCallback;
import com.syratec.cc.geo.sink.DbSink;
import com.syratec.cc.geo.sink.Sink;
import com.syratec.cc.geo.sink.SinkUtils;
import com.syratec.cc.geo.source.ArrayRow;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Updater for the Evaluation Geo-redundancy mode.
 * The main idea is to extract data from additional sources and store it into the main database
 * under proper data set ID.
 * The data set name comes from the data provider and must not be null or empty.
 */
public class GeoEvaluationDatasetUpdater extends MainDBUpdater {
	public static final String ID_GEN_NAME = "GeoDataset";
	private static final String GEO_DATASET_TABLE_NAME = "geo_dataset";
	private static final String OLSON_TZ_DEF_TABLE_NAME = "olson_tz_def";
	private static final String PHONE_NPANXX_NANP_TZ = "phone_npanxx_nanp_tz";
	private static final String PHONE_NPANXX_NANP_TZ_LATIN_1 = "phone_npanxx_nanp_tz_latin1";
	private static final String PHONE_NPANXX_E164_TZ = "phone_npanxx_e164_tz";
	private static final String PHONE_NPANXX_E164_TZ_LATIN1 = "phone_npanxx_e164_tz_latin1";
	private static final String PHONE_NPANXX_NANP_REGION = "phone_npanxx_nanp_region";
	private static final String PHONE_NPANXX_NANP_REGION_LATIN1 = "phone_npanxx_nanp_region_latin1";
	private static final String PHONE_NPANXX_E164_REGION = "phone_npanxx_e164_region";
	private static final String PHONE_NPANXX_E164_REGION_LATIN1 = "phone_npanxx_e164_region_latin1";
	private static final String POSTCODE_TZ = "postcode_tz";
	private static final String POSTCODE_TZ_LATIN1 = "postcode_tz_latin1";
	private static final String POSTCODE_REGION = "postcode_region";
	private static final String POSTCODE_REGION_LATIN1 = "postcode_region_latin1";
	private static final String REGION_TZ = "region_tz";
	private static final String REGION_TZ_LATIN1 = "region_tz_latin1";
	private static final String REGION_SEARCH_METADATA = "region_search_metadata";
	private static final String TZ_SEARCH_METADATA = "tz_search_metadata";
	private static final String TZ_ID = "tz_id";
	private static final String PREFIX = "prefix";
	private static final String REGION = "region";
	private static final String POSTCODE = "postcode";
	private static final String VERSION = "version";
	private static final String PREFIX_TYPE = "prefix_type";
	/**
	 * SQL expression used in place of a plain column in fromSqlDataset: it puts +1 in front of
	 * each NANP prefix and keeps the alias prefix, so a stored 201555 is copied as +1201555 into
	 * the column named prefix.
	 */
	private static final String PREFIX_E164 = "CONCAT('+1', prefix) as prefix";

	public static final String DELETE_EXISTING_EVAL_DATASET_SQL =
			"DELETE FROM `" + GEO_DATASET_TABLE_NAME + "` WHERE name=\'%1$s\'";
	/**
	 * The two placeholders are the selected column names; readVccTzNameToId fills them with id and
	 * name.
	 */
	public static final String SELECT_FROM_OLSON_SQL =
			"SELECT %1$s, %2$s FROM `" + OLSON_TZ_DEF_TABLE_NAME + "`";

	/**
	 * Adapts the inherited mainStmt and mainConn to the DbExecutor interface, so the DbSink
	 * instances built in fill and the INSERT ... SELECT copies run on the same statement and
	 * connection as the rest of the updater.
	 */
	private final DbExecutor dbExecutor = new DbExecutor() {
		@Override
		public int update(String query) throws SQLException {
			return mainStmt.executeUpdate(query);
		}

		@Override
		public <T> T execute(StatementCallback<T> action) throws SQLException {
			return action.doInStatement(mainStmt);
		}

		@Override
		public <T> T execute(ConnectionCallback<T> action) throws SQLException {
			return action.doInConnection(mainConn);
		}

		@Override
		public void execute(String sql) throws SQLException {
			mainStmt.execute(sql);
		}
	};
	private final GeoEvaluationDataProvider evaluationDataProvider;

	public GeoEvaluationDatasetUpdater(GeoEvaluationDataProvider evaluationDataProvider) {
		this.evaluationDataProvider = Preconditions.checkNotNull(evaluationDataProvider);
	}

	@Override
	public void run() throws Exception {
		String evalDatasetName = evaluationDataProvider.getDatasetName();
		Preconditions.checkState(!Strings.isNullOrEmpty(evalDatasetName));
		// Any earlier data set with this name is removed before the new one is created, so a rerun
		// replaces it.
		removeDatasetByName(evalDatasetName);
		Map<String, String> vccTzNamesToId = readVccTzNameToId();
		GsonStatusDetails statusDetails = getUpdatedStatusDetails(vccTzNamesToId);
		// The id has to exist before filling because every row written by fillDataset carries it
		// in the version column.
		long datasetId = createDataset(evalDatasetName, statusDetails);
		fillDataset(datasetId, vccTzNamesToId);
	}

	/**
	 * Starts from the provider's status JSON, or from an empty GsonStatusDetails when the
	 * transformer yields null, and records the time zone names the Olson table lacks.
	 * withMissingTimeZones is called only when at least one name is missing, so with none missing
	 * the parsed details are returned as they were.
	 */
	private GsonStatusDetails getUpdatedStatusDetails(Map<String, String> vccTzNamesToId) {
		Set<String> missingTzNames = getMissingTzNames(vccTzNamesToId.keySet());
		String origStatusDetails = evaluationDataProvider.getStatusDetailsJson();
		GsonStatusDetails statusDetails = MoreObjects.firstNonNull(
				GsonStatusDetailsTransformer.fromJson().transform(origStatusDetails),
				new GsonStatusDetails());
		if (!missingTzNames.isEmpty()) {
			statusDetails.withMissingTimeZones(missingTzNames);
		}
		return statusDetails;
	}

	/**
	 * Collects every time zone name used as a value in the three provider maps that carry them and
	 * returns those not among the Olson names. Example: values A, B, B against Olson names A give
	 * the set B; the HashSet drops duplicates, and the result is a view over that set.
	 */
	private Set<String> getMissingTzNames(Set<String> vccTzNames) {
		Set<String> evaluationVersionTzNames = Sets.newHashSet(Iterables.concat(
				evaluationDataProvider.phoneNpanxxNanpToTzName().values(),
				evaluationDataProvider.postcodeToTzName().values(),
				evaluationDataProvider.regionToTzName().values()
		));
		return Sets.difference(evaluationVersionTzNames, vccTzNames);
	}

	private void fillDataset(long datasetId, Map<String, String> vccTzNamesToId) throws Exception {
		// forMap with a null default turns a time zone name that the Olson table lacks into null,
		// and fromPrecalculatedData drops entries whose value is null, so such names produce no
		// rows and show up only in the status details.
		Function<String, String> tzNameToIdTransformer = Functions.forMap(vccTzNamesToId, null);
		fillPhoneTz(datasetId, tzNameToIdTransformer);
		fillPhoneRegion(datasetId);
		fillPostcodeTz(datasetId, tzNameToIdTransformer);
		fillPostcodeRegion(datasetId);
		fillRegionTz(datasetId, tzNameToIdTransformer);
		fillRegionSearchMeta(datasetId);
		fillTzSearchMeta(datasetId);
	}

	/**
	 * Executes {@link GeoEvaluationDatasetUpdater#SELECT_FROM_OLSON_SQL}.
	 * @return The corresponding name -> id map of VCC time zones.
	 * @throws SQLException
	 */
	private Map<String, String> readVccTzNameToId() throws SQLException {
		return dbExecutor.execute(new StatementCallback<Map<String, String>>() {
			@Override
			public Map<String, String> doInStatement(Statement statement) throws SQLException {
				Map<String, String> tzNameToId = Maps.newHashMap();
				try (ResultSet resultSet = statement.executeQuery(String.format(SELECT_FROM_OLSON_SQL, "id", "name"))) {
					while (resultSet.next()) {
						// If two Olson rows share a name, the later row's id overwrites the
						// earlier one in the map.
						tzNameToId.put(resultSet.getString("name"), resultSet.getString("id"));
					}
				}
				return Collections.unmodifiableMap(tzNameToId);
			}
		});
	}

	/**
	 * Removes existing data set by name.
	 * @throws SQLException
	 */
	private void removeDatasetByName(String datasetName) throws SQLException {
		// The name is bound as a statement parameter, so a quote in it cannot change the
		// statement.
		try (PreparedStatement ps = mainConn.prepareStatement(
				"DELETE FROM `" + GEO_DATASET_TABLE_NAME + "` WHERE name=?")) {
			ps.setString(1, datasetName);
			ps.executeUpdate();
		}
	}

	/**
	 * NANP rows come from the provider with names mapped to ids; the latin1 table and both E.164
	 * tables are then copied from phone_npanxx_nanp_tz for this version, the E.164 ones through
	 * the +1 prefix expression. Example: datasetId 42 makes the E.164 copy run INSERT INTO
	 * `phone_npanxx_e164_tz` SELECT version, CONCAT('+1', prefix) as prefix, tz_id FROM
	 * `phone_npanxx_nanp_tz` WHERE version=42.
	 */
	private void fillPhoneTz(long datasetId, Function<String, String> tzNameToIdTransformer) throws Exception {
		Map<String, String> phoneNpanxxNanpToTzId =
				Maps.transformValues(evaluationDataProvider.phoneNpanxxNanpToTzName(), tzNameToIdTransformer);
		fill(PHONE_NPANXX_NANP_TZ, fromPrecalculatedData(datasetId, phoneNpanxxNanpToTzId, PREFIX, TZ_ID));
		fill(PHONE_NPANXX_NANP_TZ_LATIN_1, fromSqlDataset(datasetId, PHONE_NPANXX_NANP_TZ, PREFIX, TZ_ID));
		fill(PHONE_NPANXX_E164_TZ, fromSqlDataset(datasetId, PHONE_NPANXX_NANP_TZ, PREFIX_E164, TZ_ID));
		fill(PHONE_NPANXX_E164_TZ_LATIN1, fromSqlDataset(datasetId, PHONE_NPANXX_NANP_TZ, PREFIX_E164, TZ_ID));
	}

	/**
	 * Same pattern as fillPhoneTz, but region values are stored as given without an id lookup, so
	 * only entries whose region is null are skipped.
	 */
	private void fillPhoneRegion(long datasetId) throws Exception {
		Map<String, String> phoneNpanxxNanpToRegion = evaluationDataProvider.phoneNpanxxNanpToRegion();
		fill(PHONE_NPANXX_NANP_REGION,
				fromPrecalculatedData(datasetId, phoneNpanxxNanpToRegion, PREFIX, REGION));
		fill(PHONE_NPANXX_NANP_REGION_LATIN1,
				fromSqlDataset(datasetId, PHONE_NPANXX_NANP_REGION, PREFIX, REGION));
		fill(PHONE_NPANXX_E164_REGION,
				fromSqlDataset(datasetId, PHONE_NPANXX_NANP_REGION, PREFIX_E164, REGION));
		fill(PHONE_NPANXX_E164_REGION_LATIN1,
				fromSqlDataset(datasetId, PHONE_NPANXX_NANP_REGION, PREFIX_E164, REGION));
	}

	/**
	 * Postcode time zone names are mapped to Olson ids, then copied once into the latin1 table;
	 * postcodes get no E.164 variant.
	 */
	private void fillPostcodeTz(long datasetId, Function<String, String> tzNameToIdTransformer) throws Exception {
		Map<String, String> postcodeToTzId =
				Maps.transformValues(evaluationDataProvider.postcodeToTzName(), tzNameToIdTransformer);
		fill(POSTCODE_TZ, fromPrecalculatedData(datasetId, postcodeToTzId, POSTCODE, TZ_ID));
		fill(POSTCODE_TZ_LATIN1, fromSqlDataset(datasetId, POSTCODE_TZ, POSTCODE, TZ_ID));
	}

	private void fillPostcodeRegion(long datasetId) throws Exception {
		Map<String, String> postcodeToRegion = evaluationDataProvider.postcodeToRegion();
		fill(POSTCODE_REGION,
				fromPrecalculatedData(datasetId, postcodeToRegion, POSTCODE, REGION));
		fill(POSTCODE_REGION_LATIN1,
				fromSqlDataset(datasetId, POSTCODE_REGION, POSTCODE, REGION));
	}

	/**
	 * Keys are region names and values become Olson ids; regions whose time zone name is unknown
	 * are dropped as in fillPhoneTz.
	 */
	private void fillRegionTz(long datasetId, Function<String, String> tzNameToIdTransformer) throws Exception {
		Map<String, String> regionToTzId =
				Maps.transformValues(evaluationDataProvider.regionToTzName(), tzNameToIdTransformer);
		fill(REGION_TZ, fromPrecalculatedData(datasetId, regionToTzId, REGION, TZ_ID));
		fill(REGION_TZ_LATIN1, fromSqlDataset(datasetId, REGION_TZ, REGION, TZ_ID));
	}

	/**
	 * Writes one row per prefix type, each carrying the data set id as its version.
	 */
	private void fillRegionSearchMeta(long datasetId) throws Exception {
		Iterable<String> regionSearchMetaPrefixTypes = evaluationDataProvider.regionSearchMetaPrefixTypes();
		fill(REGION_SEARCH_METADATA,
				fromPrecalculatedMetadata(datasetId, regionSearchMetaPrefixTypes));
	}

	private void fillTzSearchMeta(long datasetId) throws Exception {
		Iterable<String> tzSearchMetaPrefixTypes = evaluationDataProvider.tzSearchMetaPrefixTypes();
		fill(TZ_SEARCH_METADATA,
				fromPrecalculatedMetadata(datasetId, tzSearchMetaPrefixTypes));
	}

	/**
	 * The sink factory receives the column names detected from the rows and builds a DbSink that
	 * inserts into tableName in pages of 1000 rows through dbExecutor. The try-with-resources
	 * block closes the sink once writeToSink returns or throws.
	 */
	private void fill(final String tableName, Iterable<Row> source) throws Exception {
		try (Sink<Row> dbSink =
				     SinkUtils.autoDetectColumns(new Function<Collection<String>, Sink<Row>>() {
					     @SuppressWarnings("unchecked")
					     @Override
					     public Sink<Row> apply(Collection<String> columnNames) {
						     SqlFactory.DatasetInsertSqlBuilder originalSqlBuilder =
								     SqlFactory.getDatasetInsertQueryBuilder(tableName, columnNames);
						     return DbSink.builder()
								     .withPageSize(1000)
								     .withDbExecutor(dbExecutor)
								     .withInsertSqlBuilder(new RowInsertSqlBuilder(originalSqlBuilder))
								     .build();
					     }
				     })) {
			SinkUtils.writeToSink(dbSink, source);
		}
	}

	/**
	 * The insert has no column list, so the SELECT built by fromSqlDataset must yield the target
	 * table's columns in order: version, key, value.
	 */
	private void fill(String tableName, String sqlSource) throws Exception {
		dbExecutor.update("INSERT INTO `" + tableName + "` " + sqlSource);
	}

	/**
	 * Lazily turns map entries into rows with columns version, key column and value column,
	 * skipping null values. One ArrayRow is updated and returned for every entry, so the consumer
	 * must use each row before the iterator moves on. Example: datasetId 42 and entry 201555 -> 17
	 * give the row 42, 201555, 17, with version held as text.
	 */
	private static Iterable<Row> fromPrecalculatedData(final long datasetId,
	                                                   Map<String, String> keyValueEntries,
	                                                   final String keyColumn,
	                                                   final String valueColumn) {
		return FluentIterable.from(keyValueEntries.entrySet())
				.filter(new Predicate<Map.Entry<String, String>>() {
					@Override
					public boolean apply(Map.Entry<String, String> entry) {
						return entry.getValue() != null;
					}
				})
				.transform(new Function<Map.Entry<String, String>, Row>() {
					private final Row rowPrototype = getRowPrototype();

					private Row getRowPrototype() {
						return new ArrayRow(
								Lists.<String>newArrayList(String.valueOf(datasetId), null, null),
								ImmutableList.of(VERSION, keyColumn, valueColumn)
						);
					}

					@Override
					public Row apply(Map.Entry<String, String> entry) {
						rowPrototype.update(keyColumn, entry.getKey());
						rowPrototype.update(valueColumn, entry.getValue());
						return rowPrototype;
					}
				});
	}

	/**
	 * Builds the SELECT for the INSERT ... SELECT copies; keyColumn may be an expression such as
	 * PREFIX_E164 as well as a column name. The version filter limits the copy to rows of this
	 * data set.
	 */
	private static String fromSqlDataset(long datasetId, String tableName, String keyColumn, String valueColumn) {
		return String.format(
				"SELECT version, %1$s, %2$s FROM `%3$s` WHERE version=%4$d",
				keyColumn,
				valueColumn,
				tableName,
				datasetId);
	}

	/**
	 * Like fromPrecalculatedData with the single value column prefix_type, and the same reused
	 * row, but with no null filter, so a null prefix type is passed on as it is.
	 */
	private static Iterable<Row> fromPrecalculatedMetadata(final long datasetId, Iterable<String> prefixTypes) {
		return FluentIterable.from(prefixTypes)
				.transform(new Function<String, Row>() {
					private final Row rowPrototype = getRowPrototype();

					private Row getRowPrototype() {
						return new ArrayRow(
								Lists.<String>newArrayList(String.valueOf(datasetId), null),
								ImmutableList.of(VERSION, PREFIX_TYPE)
						);
					}

					@Override
					public Row apply(String prefixType) {
						rowPrototype.update(PREFIX_TYPE, prefixType);
						return rowPrototype;
					}
				});
	}

	private long createDataset(String evalDatasetName, GsonStatusDetails statusDetails) throws SQLException {
		// Creation time is stored in whole seconds since the epoch, taken before the id is
		// allocated.
		long updateStartedAtSeconds = System.currentTimeMillis() / 1000;
		Long newDatasetId = idFactory.getIdFor(ID_GEN_NAME);
		// A null missing-zone list counts as empty, so the data set is COMPLETED when no time zone
		// name is missing and CONDITIONALLY_COMPLETED otherwise.
		List<String> missingTzNames = MoreObjects.firstNonNull(statusDetails.getMissingTimeZones(),
				Collections.<String>emptyList());
		Status status = missingTzNames.isEmpty() ?
				Status.COMPLETED :
				Status.CONDITIONALLY_COMPLETED;
		String statusDetailsJson =
				GsonStatusDetailsTransformer.toJson().transform(statusDetails);
		// Name and status JSON are bound as statement parameters, so a quote in either cannot
		// break the statement.
		try (PreparedStatement ps = mainConn.prepareStatement(
				"INSERT INTO `" + GEO_DATASET_TABLE_NAME + "` SET id=" + newDatasetId + ',' +
				                       "name=?," +
				                       "description=\'This data set was created by the migration procedure. This is an evaluation version for testing purposes only.\'," +
				                       "created=" + updateStartedAtSeconds + ',' +
				                       "status=" + status.getDbValue() + ',' +
				                       "progress=100," +
				                       "status_details=?")) {
			ps.setString(1, evalDatasetName);
			ps.setString(2, statusDetailsJson);
			ps.executeUpdate();
		}
		return newDatasetId;
	}
}
