/*
 * Builds two processors, one for postcode to time zone id and one for postcode to state or
 * province. Each validates input rows, collects and compresses them by postcode prefix, writes
 * them through a configured sink, and smoke-tests the result by reading that sink back against the
 * expected rows. The Builder gathers a sink name and factory per source type, the OLSON-to-id map,
 * a column validator factory and a prefix range calculator, and build checks that all are present.
 * The constructor creates both processors at once. Rows are routed by country: Canadian rows go
 * through CanadianZipCollector into their own compressing collector, and all other rows go into a
 * separate one. The rows held by each branch's AmbiguousRowResolver together form the smoke
 * tester's expected rows.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.compressor.MajorAttributeCompressor;
import com.syratec.cc.geo.compressor.RowCompressor;
import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.dataset.SourceType;
import com.syratec.cc.geo.npanxxdotcom.ColumnValidatorFactory;
import com.syratec.cc.geo.sink.RowSinkFactory;
import com.syratec.cc.geo.validation.NullBadRowReporter;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.math.IntRange;

import static com.syratec.cc.geo.data.ColumnUtils.namesOf;
import static com.syratec.cc.geo.data.RowFunc.canFindValueByPrefix;
import static com.syratec.cc.geo.data.RowFunc.mapCol;
import static com.syratec.cc.geo.data.RowFunc.prefixValidator;
import static com.syratec.cc.geo.npanxxdotcom.UscaColumn.COUNTRY;
import static com.syratec.cc.geo.npanxxdotcom.UscaColumn.OLSON;
import static com.syratec.cc.geo.npanxxdotcom.UscaColumn.POSTAL_CODE;
import static com.syratec.cc.geo.npanxxdotcom.UscaColumn.STATE_PROVINCE;
import static com.syratec.cc.geo.npanxxdotcom.UscaColumn.TZ_ID;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.Maps.newHashMap;

public class UscaProcessorFactory implements ProcessorFactory {

    // zip_tz, zip_region
    private static final Collection<String> usedVendorColumns = namesOf(POSTAL_CODE, OLSON, STATE_PROVINCE, COUNTRY, TZ_ID);

    private final PrefixRangeCalculator prefixRangeCalculator;
    private final ColumnValidatorFactory columnValidatorFactory;

    /**
     * Per source type, the sink name (also used as the processor name and as the name read back in
     * the smoke test) and the factory that writes and reads it.
     */
    private final Map<SourceType, Map.Entry<String, RowSinkFactory>> sourceToSink;
    private final Map<String, String> tzToId;

    /**
     * Fixed at construction in the order tz, then region.
     */
    private final Collection<Processor> processors;

    private UscaProcessorFactory(final Builder builder) {
        sourceToSink = builder.sourceToSink;
        tzToId = builder.tzToId;

        prefixRangeCalculator = builder.prefixRangeCalculator;
        columnValidatorFactory = builder.columnValidatorFactory;

        // Both processors are built inside the constructor, so the four fields above must be
        // assigned first; zipTz and zipRegion read them directly.
        processors = ImmutableList.of(
                zipTz(),
                zipRegion());
    }

    /**
     * Creates processor for validating postcode -> tz map.
     */
    public final Processor zipTz() {
        // Never null here, because build only succeeds when both source types were configured;
        // otherwise getKey would throw NullPointerException.
        final Map.Entry<String, RowSinkFactory> entry = sourceToSink.get(SourceType.POSTCODE_TZ);
        final String zipTzName = entry.getKey();
        final RowSinkFactory rowSinkFactory = entry.getValue();

        // Each call creates new collectors, so the expected rows returned are tied to this
        // processor's collector only; calling zipTz again yields a separate processor, not the one
        // in processors.
        final Map.Entry<RowCollector, Iterable<Row>> collectorToUnambiguousRows
                = getCollectorToUnambiguousRows(POSTAL_CODE, TZ_ID, prefixRangeCalculator.getPostcodeTzRange());
        final RowCollector rowCollector = collectorToUnambiguousRows.getKey();
        final Iterable<Row> expectedRows = collectorToUnambiguousRows.getValue();

        // The OLSON column is checked by two validators, and tzToId is applied to OLSON and TZ_ID
        // by the preprocessor; the smoke tester reads back from the same factory, name and columns
        // the sink writes to.
        return DefaultProcessor.builder()
                .withName(zipTzName)
                .withSourceType(SourceType.POSTCODE_TZ)
                .addInputRowValidator(columnValidatorFactory.getPostalCodeValidator(POSTAL_CODE))
                .addInputRowValidator(columnValidatorFactory.getJavaOlsonValidator(OLSON))
                .addInputRowValidator(columnValidatorFactory.getVccOlsonValidator(OLSON))
                .addPreprocessor(mapCol(OLSON, TZ_ID, tzToId))
                // Collect only those prefixes that are unambiguous
                // Ambiguous rows (with the same prefix leading to 2+ distinct TZs) are excluded from sampling
                .withRowCollector(rowCollector)
                .withSmokeTester(prefixValidator(zipTzName, POSTAL_CODE, TZ_ID)
                        .withActualEntries(rowSinkFactory.lazyRead(zipTzName, POSTAL_CODE, TZ_ID))
                        .withExpectedRows(expectedRows)
                        .addValidator(canFindValueByPrefix())
                        .build()
                )
                .withSinkFactory(rowSinkFactory)
                .build();
    }

    /**
     * Creates processor for validating postcode -> state/province col_region map.
     */
    public final Processor zipRegion() {
        // Mirrors zipTz, with STATE_PROVINCE as the attribute column and no preprocessor, so the
        // state value is used as read.
        final Map.Entry<String, RowSinkFactory> entry = sourceToSink.get(SourceType.POSTCODE_REGION);
        final String zipRegionName = entry.getKey();
        final RowSinkFactory rowSinkFactory = entry.getValue();

        final Map.Entry<RowCollector, Iterable<Row>> collectorToUnambiguousRows
                = getCollectorToUnambiguousRows(POSTAL_CODE, STATE_PROVINCE, prefixRangeCalculator.getPostcodeRegionRange());
        final RowCollector rowCollector = collectorToUnambiguousRows.getKey();
        final Iterable<Row> expectedRows = collectorToUnambiguousRows.getValue();

        return DefaultProcessor.builder()
                .withName(zipRegionName)
                .withSourceType(SourceType.POSTCODE_REGION)
                .addInputRowValidator(columnValidatorFactory.getPostalCodeValidator(POSTAL_CODE))
                .addInputRowValidator(columnValidatorFactory.getStateValidator(STATE_PROVINCE))
                .withRowCollector(rowCollector)
                .withSmokeTester(prefixValidator(zipRegionName, POSTAL_CODE, STATE_PROVINCE)
                        .withActualEntries(rowSinkFactory.lazyRead(zipRegionName, POSTAL_CODE, STATE_PROVINCE))
                        .withExpectedRows(expectedRows)
                        .addValidator(canFindValueByPrefix())
                        .build()
                )
                .withSinkFactory(rowSinkFactory)
                .build();
    }

    /**
     * Selects only records from CA.
     */
    private static Predicate<Row> isCountryCanada() {
        // Matches by upper-casing the value without trimming: "ca" and "Ca" match, while " CA" or
        // a missing country does not, and a null field counts as non-Canadian.
        return new Predicate<Row>() {
            private static final String CANADA = "CA";

            @Override
            public boolean apply(final Row row) {
                final String country = row.getField(COUNTRY.column());
                return country != null
                       && country.toUpperCase().equals(CANADA);
            }
        };
    }

    /**
     * Composes collectors and returns only unambiguous rows - a row that leads to a single result.
     */
    private static Map.Entry<RowCollector, Iterable<Row>> getCollectorToUnambiguousRows(
            final Column prefixColumn,
            final Column attrColumn,
            final IntRange prefixRange) {

        // Collects for CA zips, if present
        final RowCollector canadianAmbiguousRowResolver
                = AmbiguousRowResolver.create(prefixColumn, attrColumn);
        // The Canadian branch has its own resolver and compressor, so Canadian and other rows are
        // kept in separate collectors.
        final RowCollector canadianCompressingCollector
                = CompressingCollector.create(
                canadianAmbiguousRowResolver,
                zipCompressor(prefixColumn, attrColumn, prefixRange)
        );

        // Collects for rows except CA zips
        final RowCollector defaultAmbiguousRowResolver
                = AmbiguousRowResolver.create(prefixColumn, attrColumn);
        final RowCollector defaultCompressingCollector
                = CompressingCollector.create(
                defaultAmbiguousRowResolver,
                zipCompressor(prefixColumn, attrColumn, prefixRange)
        );

        // Each row is tested against the Canada predicate; matching rows go to
        // CanadianZipCollector wrapping the Canadian compressing collector, and all others go to
        // the default one.
        final RowCollector rowCollector = ConditionalCollector.builder()
                .onCondition(
                        isCountryCanada(),
                        CanadianZipCollector.create(
                                prefixColumn,
                                canadianCompressingCollector,
                                prefixRange
                        )
                )
                .whenAllConditionsNotApply(defaultCompressingCollector)
                .build();
        // Lazy on purpose: each iterator() call asks both resolvers for their rows at that moment,
        // so the smoke tester sees the rows collected during processing rather than an empty
        // snapshot taken here; Canadian rows come first.
        final Iterable<Row> originalRows = new Iterable<Row>() {
            @Override
            public Iterator<Row> iterator() {
                return Iterables.concat(
                        canadianAmbiguousRowResolver.getCollected(NullBadRowReporter.INSTANCE),
                        defaultAmbiguousRowResolver.getCollected(NullBadRowReporter.INSTANCE)
                ).iterator();
            }
        };
        // The key is installed in the processor as its row collector, and the value is handed to
        // the smoke tester as its expected rows.
        return new AbstractMap.SimpleImmutableEntry<>(rowCollector, originalRows);
    }

    private static RowCompressor zipCompressor(final Column prefixColumn,
                                               final Column attrColumn,
                                               final IntRange allowedPrefixRange) {
        // The prefix size bounds are the two ends of the calculated range, for example a range of
        // 3 to 5 gives minimum 3 and maximum 5; the columns are passed by their column() value.
        return MajorAttributeCompressor.builder()
                .withMinPrefixSize(allowedPrefixRange.getMinimumInteger())
                .withMaxPrefixSize(allowedPrefixRange.getMaximumInteger())
                .withPrefixColumn(prefixColumn.column())
                .withAttributeColumn(attrColumn.column()).build();
    }

    @Override
    public Collection<String> getUsedVendorColumns() {
        return usedVendorColumns;
    }

    @Override
    public Collection<Processor> getProcessors() {
        return processors;
    }

    public static Builder builder() {
        return new Builder();
    }

    public final static class Builder {

        /**
         * One entry per source type; configuring the same sink type twice replaces the earlier
         * entry.
         */
        private final Map<SourceType, Map.Entry<String, RowSinkFactory>> sourceToSink = newHashMap();
        private Map<String, String> tzToId;
        /**
         * Defaults to the metadata-based calculator; setting it to null makes build fail.
         */
        private PrefixRangeCalculator prefixRangeCalculator = new MetadataPrefixRangeCalculator();

        private ColumnValidatorFactory columnValidatorFactory;

        private Builder() {
        }

        public Builder withPostcodeTzSink(final String sinkName, final RowSinkFactory sinkFactory) {
            return addSourceToSinkConfiguration(SourceType.POSTCODE_TZ, sinkName, sinkFactory);
        }

        public Builder withPostcodeRegionSink(final String sinkName, final RowSinkFactory sinkFactory) {
            return addSourceToSinkConfiguration(SourceType.POSTCODE_REGION, sinkName, sinkFactory);
        }

        private Builder addSourceToSinkConfiguration(
                final SourceType sourceType,
                final String sinkName,
                final RowSinkFactory sinkFactory) {
            // A null or empty sink name throws IllegalArgumentException, and a null factory throws
            // NullPointerException, before anything is stored.
            checkArgument(!Strings.isNullOrEmpty(sinkName));
            checkNotNull(sinkFactory);
            this.sourceToSink.put(sourceType, new AbstractMap.SimpleImmutableEntry<>(sinkName, sinkFactory));
            return this;
        }

        public Builder withTzToId(final Map<String, String> tzToId) {
            this.tzToId = tzToId;
            return this;
        }

        public Builder withColumnValidatorFactory(final ColumnValidatorFactory columnValidatorFactory) {
            this.columnValidatorFactory = columnValidatorFactory;
            return this;
        }

        public Builder withPrefixRangeCalculator(final PrefixRangeCalculator prefixRangeCalculator) {
            this.prefixRangeCalculator = prefixRangeCalculator;
            return this;
        }

        public UscaProcessorFactory build() {
            checkNotNull(prefixRangeCalculator);
            checkNotNull(columnValidatorFactory);

            // Throws IllegalStateException unless both sinks are configured, since the constructor
            // builds both processors and each looks up its own entry.
            checkState(sourceToSink.containsKey(SourceType.POSTCODE_TZ) &&
                       sourceToSink.containsKey(SourceType.POSTCODE_REGION));
            // Required even though only the tz processor uses it.
            checkNotNull(tzToId);

            return new UscaProcessorFactory(this);
        }

    }

}
