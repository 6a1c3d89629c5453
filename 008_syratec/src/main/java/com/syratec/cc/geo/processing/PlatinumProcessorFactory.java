/*
 * Builds three fixed Processor pipelines: phone prefix to time-zone id, phone prefix to state, and
 * state to time-zone id. Each pipeline is tied to the sink name and RowSinkFactory that the
 * Builder registered for its SourceType. Each one validates vendor columns, fills its key columns
 * in preprocessors and gathers rows in an AmbiguousRowResolver. It then smoke-tests what its sink
 * reads back against the rows that resolver holds. The two phone pipelines also wrap the resolver
 * in a CompressingCollector whose prefix-size bounds come from the PrefixRangeCalculator. All
 * three are built once in the constructor and kept in an immutable list.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.compressor.MajorAttributeCompressor;
import com.syratec.cc.geo.compressor.RowCompressor;
import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.ColumnUtils;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.dataset.SourceType;
import com.syratec.cc.geo.npanxxdotcom.ColumnValidatorFactory;
import com.syratec.cc.geo.npanxxdotcom.StateProvinceTranslations;
import com.syratec.cc.geo.sink.RowSinkFactory;
import com.syratec.cc.geo.validation.NullBadRowReporter;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.math.IntRange;

import static com.syratec.cc.geo.data.RowFunc.canFindValueByPrefix;
import static com.syratec.cc.geo.data.RowFunc.canFindWholeValueMatch;
import static com.syratec.cc.geo.data.RowFunc.expandStateAbbrevToFullName;
import static com.syratec.cc.geo.data.RowFunc.mapCol;
import static com.syratec.cc.geo.data.RowFunc.prefixValidator;
import static com.syratec.cc.geo.npanxxdotcom.ConcatNpaNxxTransformer.asPrefix;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.BLOCK_ID;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.NPA;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.NXX;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.OLSON;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.PREFIX;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.STATE;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.TBP_IND;
import static com.syratec.cc.geo.npanxxdotcom.NpaNxxColumn.TZ_ID;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

public class PlatinumProcessorFactory implements ProcessorFactory {

    /**
     * Names of the vendor columns referenced by the three pipelines, shared by all instances and
     * returned by getUsedVendorColumns.
     */
    private static final Collection<String> usedVendorColumns = ColumnUtils.namesOf(
            NPA,
            NXX,
            BLOCK_ID,
            TBP_IND,
            OLSON,
            STATE,
            PREFIX,
            TZ_ID);

    /**
     * Lookup table handed to mapCol together with OLSON and TZ_ID in phoneTz and regionTz;
     * Builder.build requires it to be non-null.
     */
    private final Map<String, String> tzToId;
    /**
     * For each SourceType, holds the sink name, which serves as the processor name and the
     * smoke-test read name, paired with the factory that writes and reads that sink.
     */
    private final Map<SourceType, Map.Entry<String, RowSinkFactory>> sourceToSink;
    private final PrefixRangeCalculator prefixRangeCalculator;
    private final Collection<Processor> processors;
    private final ColumnValidatorFactory columnValidatorFactory;


    /**
     * The fields must be assigned before the processors list is built, because phoneTz,
     * phoneRegion and regionTz read them. The builder's map is kept by plain assignment.
     */
    private PlatinumProcessorFactory(Builder builder) {
        this.sourceToSink = builder.sourceToSink;
        this.tzToId = builder.tzToId;
        this.prefixRangeCalculator = builder.prefixRangeCalculator;
        this.columnValidatorFactory = builder.columnValidatorFactory;
        this.processors = ImmutableList.of(
                phoneTz(),
                phoneRegion(),
                regionTz()
        );
    }

    /**
     * Each call creates a new processor with its own resolver. The entry lookup only succeeds
     * because build() refuses to continue without a PHONE_TZ registration; otherwise entry would
     * be null and getKey would throw.
     */
    public final Processor phoneTz() {
        final Map.Entry<String, RowSinkFactory> entry = sourceToSink.get(SourceType.PHONE_TZ);
        final String phoneTzName = entry.getKey();
        final RowSinkFactory rowSinkFactory = entry.getValue();
        // The same resolver is passed to the compressing collector and, through getLazyRows, to
        // the smoke tester as the expected rows.
        final RowCollector ambiguousRowResolver =
                AmbiguousRowResolver.create(PREFIX, TZ_ID);

        // OLSON gets two validators here because it feeds mapCol. The compressor bounds come from
        // getPhoneTzRange, and the smoke test checks lookups with canFindValueByPrefix.
        return DefaultProcessor.builder()
                .withName(phoneTzName)
                .withSourceType(SourceType.PHONE_TZ)
                .addInputRowValidator(columnValidatorFactory.getNpaValidator(NPA))
                .addInputRowValidator(columnValidatorFactory.getNxxValidator(NXX))
                .addInputRowValidator(columnValidatorFactory.getBlockIdValidator(BLOCK_ID))
                .addInputRowValidator(columnValidatorFactory.getTbpIndValidator(TBP_IND))
                .addInputRowValidator(columnValidatorFactory.getJavaOlsonValidator(OLSON))
                .addInputRowValidator(columnValidatorFactory.getVccOlsonValidator(OLSON))
                .addPreprocessor(asPrefix(PREFIX, NPA, NXX, BLOCK_ID))
                .addPreprocessor(mapCol(OLSON, TZ_ID, tzToId))
                .withRowCollector(
                        CompressingCollector.create(
                                ambiguousRowResolver,
                                phoneCompressor(PREFIX, TZ_ID, prefixRangeCalculator.getPhoneTzRange())))
                .withSmokeTester(
                        prefixValidator(phoneTzName, PREFIX, TZ_ID)
                                .withActualEntries(rowSinkFactory.lazyRead(phoneTzName, PREFIX, TZ_ID))
                                .withExpectedRows(getLazyRows(ambiguousRowResolver))
                                .addValidator(canFindValueByPrefix())
                                .build()
                )
                .withSinkFactory(rowSinkFactory)
                .build();
    }

    /**
     * Same structure as phoneTz, but the value column is STATE instead of TZ_ID. OLSON is neither
     * validated nor mapped, STATE gets its own validator, and the compressor bounds come from
     * getPhoneRegionRange.
     */
    public final Processor phoneRegion() {
        final Map.Entry<String, RowSinkFactory> entry = sourceToSink.get(SourceType.PHONE_REGION);
        final String phoneNanpRegionName = entry.getKey();
        final RowSinkFactory rowSinkFactory = entry.getValue();
        final RowCollector ambiguousRowResolver =
                AmbiguousRowResolver.create(PREFIX, STATE);

        return DefaultProcessor.builder()
                .withName(phoneNanpRegionName)
                .withSourceType(SourceType.PHONE_REGION)
                .addInputRowValidator(columnValidatorFactory.getNpaValidator(NPA))
                .addInputRowValidator(columnValidatorFactory.getNxxValidator(NXX))
                .addInputRowValidator(columnValidatorFactory.getBlockIdValidator(BLOCK_ID))
                .addInputRowValidator(columnValidatorFactory.getTbpIndValidator(TBP_IND))
                .addInputRowValidator(columnValidatorFactory.getStateValidator(STATE))
                .addPreprocessor(asPrefix(PREFIX, NPA, NXX, BLOCK_ID))
                .withRowCollector(
                        CompressingCollector.create(
                                ambiguousRowResolver,
                                phoneCompressor(PREFIX, STATE, prefixRangeCalculator.getPhoneRegionRange())))
                .withSmokeTester(
                        prefixValidator(phoneNanpRegionName, PREFIX, STATE)
                                .withActualEntries(rowSinkFactory.lazyRead(phoneNanpRegionName, PREFIX, STATE))
                                .withExpectedRows(getLazyRows(ambiguousRowResolver))
                                .addValidator(canFindValueByPrefix())
                                .build()
                )
                .withSinkFactory(rowSinkFactory)
                .build();
    }

    /**
     * Has no prefix preprocessor and no compressor, so the resolver is the row collector itself.
     * The smoke test uses canFindWholeValueMatch instead of matching by prefix.
     */
    public final Processor regionTz() {
        final Map.Entry<String, RowSinkFactory> entry = sourceToSink.get(SourceType.REGION_TZ);
        final String regionTzName = entry.getKey();
        final RowSinkFactory rowSinkFactory = entry.getValue();
        final RowCollector ambiguousRowResolver =
                AmbiguousRowResolver.create(STATE, TZ_ID);

        return DefaultProcessor.builder()
                .withName(regionTzName)
                .withSourceType(SourceType.REGION_TZ)
                .addInputRowValidator(columnValidatorFactory.getStateValidator(STATE))
                .addInputRowValidator(columnValidatorFactory.getJavaOlsonValidator(OLSON))
                .addInputRowValidator(columnValidatorFactory.getVccOlsonValidator(OLSON))
                .addPreprocessor(mapCol(OLSON, TZ_ID, tzToId))
                .withRowCollector(ambiguousRowResolver)
                .withSmokeTester(
                        prefixValidator(regionTzName, STATE, TZ_ID)
                                .withActualEntries(rowSinkFactory.lazyRead(regionTzName, STATE, TZ_ID))
                                .withExpectedRows(getLazyRows(ambiguousRowResolver))
                                .addValidator(canFindWholeValueMatch())
                                .build()
                )
                .withPostprocessor(expandStateAbbrevToFullName(STATE, new Function<String, Set<String>>() {
                    @Override
                    public Set<String> apply(String stateAbbreviation) {
                        return StateProvinceTranslations.getStateNamesFromAbbreviation(stateAbbreviation);
                    }
                }))
                .withSinkFactory(rowSinkFactory)
                .build();
    }

    /**
     * Defers getCollected until iteration time. The smoke tester is built here, before any row is
     * consumed, yet still sees the rows the resolver holds when it iterates. Every iterator() call
     * runs getCollected again, using NullBadRowReporter.INSTANCE as the reporter.
     */
    private static Iterable<Row> getLazyRows(final RowCollector rowCollector) {
        return new Iterable<Row>() {
            @Override
            public Iterator<Row> iterator() {
                return rowCollector.getCollected(NullBadRowReporter.INSTANCE).iterator();
            }
        };
    }

    /**
     * Maps the range bounds onto the compressor's minimum and maximum prefix size, e.g. 3..7 gives
     * min 3 and max 7. An empty metadata collection gives 0..0 from MetadataPrefixRangeCalculator,
     * so both limits would be 0.
     */
    private static RowCompressor phoneCompressor(Column prefixColumn, Column attrColumn, IntRange allowedPrefixRange) {
        return MajorAttributeCompressor.builder()
                .withMinPrefixSize(allowedPrefixRange.getMinimumInteger())
                .withMaxPrefixSize(allowedPrefixRange.getMaximumInteger())
                .withPrefixColumn(prefixColumn.column())
                .withAttributeColumn(attrColumn.column())
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Collection<String> getUsedVendorColumns() {
        return usedVendorColumns;
    }

    @Override
    public Collection<Processor> getProcessors() {
        // Returns the immutable list built in the constructor, in the order phoneTz, phoneRegion,
        // regionTz.
        return processors;
    }

    /**
     * Collects the sink registrations, time-zone map, range calculator and validator factory.
     * Registering the same SourceType twice replaces the earlier entry, because the map is keyed
     * by type.
     */
    public static final class Builder {

        private final Map<SourceType, Map.Entry<String, RowSinkFactory>> sourceToSink = Maps.newHashMap();
        private Map<String, String> tzToId;
        /**
         * Defaults to the metadata-based calculator; passing null to withPrefixRangeCalculator
         * makes build() fail.
         */
        private PrefixRangeCalculator prefixRangeCalculator = new MetadataPrefixRangeCalculator();
        private ColumnValidatorFactory columnValidatorFactory;

        private Builder() {
        }

        public Builder withPhoneTzSink(String sinkName, RowSinkFactory sinkFactory) {
            return addSourceToSinkConfiguration(SourceType.PHONE_TZ, sinkName, sinkFactory);
        }

        public Builder withPhoneRegionSink(String sinkName, RowSinkFactory sinkFactory) {
            return addSourceToSinkConfiguration(SourceType.PHONE_REGION, sinkName, sinkFactory);
        }

        public Builder withRegionTzSink(String sinkName, RowSinkFactory sinkFactory) {
            return addSourceToSinkConfiguration(SourceType.REGION_TZ, sinkName, sinkFactory);
        }

        private Builder addSourceToSinkConfiguration(SourceType sourceType,
                                                     String sinkName,
                                                     RowSinkFactory sinkFactory) {
            // Null or empty names and null factories are rejected at registration, so build() only
            // has to check that each type is present.
            checkArgument(!Strings.isNullOrEmpty(sinkName));
            checkNotNull(sinkFactory);
            this.sourceToSink.put(sourceType, new AbstractMap.SimpleImmutableEntry<>(sinkName, sinkFactory));
            return this;
        }

        public Builder withTzToId(Map<String, String> tzToId) {
            // Not checked here; the null check happens in build().
            this.tzToId = tzToId;
            return this;
        }

        public Builder withPrefixRangeCalculator(PrefixRangeCalculator prefixRangeCalculator) {
            this.prefixRangeCalculator = prefixRangeCalculator;
            return this;
        }

        public Builder withColumnValidatorFactory(ColumnValidatorFactory columnValidatorFactory) {
            this.columnValidatorFactory = columnValidatorFactory;
            return this;
        }

        /**
         * All three sink types must be registered, because the constructor builds all three
         * processors unconditionally. The time-zone map is checked only for null, not for its
         * contents.
         */
        public PlatinumProcessorFactory build() {
            checkNotNull(prefixRangeCalculator);
            checkNotNull(columnValidatorFactory);
            checkState(sourceToSink.containsKey(SourceType.PHONE_TZ) &&
                    sourceToSink.containsKey(SourceType.PHONE_REGION) &&
                    sourceToSink.containsKey(SourceType.REGION_TZ));
            checkNotNull(tzToId);
            return new PlatinumProcessorFactory(this);
        }
    }
}
