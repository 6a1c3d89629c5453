/*
 * Turns a GsonStatusDetails into one sentence-style string. Migration data sets get a fixed
 * message. Other data sets get an error clause, a missing time zone clause, a sorted list of
 * sources with per-relation valid percentages, and the MD5, appended in that order. Each clause
 * checks for empty values from the getters and is skipped when empty.
 */
package com.syratec.cc.geo.dataset;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Transforms GSON status details into useful human readable string
 */
public class GsonStatusDetailsInterpreter implements Transformer<GsonStatusDetails, String> {

    /**
     * Error texts that already start with this prefix are not prefixed a second time.
     */
    private static final String FAILED_IMPORT_ERROR_PREFIX = "The import is failed";

    /**
     * Internal sources come first, because s2 is compared before s1 and false sorts below true.
     * Ties are broken by name, then by ascending processed row count.
     */
    private static final Ordering<GsonSource> GSON_SOURCE_ORDERING = Ordering.from(new Comparator<GsonSource>() {
        @Override
        public int compare(GsonSource s1, GsonSource s2) {
            return
                ComparisonChain.start()
                    .compare(s2.isInternal(), s1.isInternal())
                    .compare(s1.getName(), s2.getName())
                    .compare(s1.getProcessedRowCount(), s2.getProcessedRowCount())
                    .result();
        }
    });

    @Override
    public String transform(GsonStatusDetails gsonStatusDetails) {
        // For INITIAL the error, sources and MD5 are ignored completely.
        if (gsonStatusDetails.getDatasetType().equals(GsonDatasetType.INITIAL)) {
            return "This data set was created by the migration procedure. There is no ZIP and Region information";
        }

        StringBuilder builder = new StringBuilder();

        // Each clause ends with ". " except the MD5 one, which is appended last and leaves the
        // string ending in a quote.
        buildErrorClause(gsonStatusDetails, builder);
        buildMissingTimeZoneClause(gsonStatusDetails, builder);
        buildCommonClause(gsonStatusDetails, builder);

        return builder.toString();
    }

    private static void buildErrorClause(GsonStatusDetails gsonStatusDetails, StringBuilder statusDetailsBuilder) {
        String error = gsonStatusDetails.getError();
        if (!error.isEmpty()) {
            // Example: "bad file" becomes "The import is failed. bad file. ", while "The import is
            // failed: x" becomes "The import is failed: x. ".
            if (!error.startsWith(FAILED_IMPORT_ERROR_PREFIX)) {
                statusDetailsBuilder.append(FAILED_IMPORT_ERROR_PREFIX).append(". ");
            }
            statusDetailsBuilder.append(error).append(". ");
        }
    }

    private static void buildMissingTimeZoneClause(GsonStatusDetails gsonStatusDetails, StringBuilder builder) {
        if (!gsonStatusDetails.getMissingTimeZones().isEmpty()) {
            builder.append(
                String.format("There are some missed time zones: \"%1$s\"",
                    Joiner.on(", ").join(gsonStatusDetails.getMissingTimeZones()))
            ).append(". ");
        }
    }

    private void buildCommonClause(GsonStatusDetails gsonStatusDetails, StringBuilder builder) {
        Collection<GsonSource> sources = gsonStatusDetails.getSources();
        if (!sources.isEmpty()) {
            // sortedCopy sorts a new list and leaves the stored immutable list as it is.
            List<GsonSource> orderedSources = GSON_SOURCE_ORDERING.sortedCopy(sources);
            builder.append("Sources are: ").append(Joiner.on(" and ").join(getSourceDescriptions(orderedSources)))
                .append(". ");
        }

        if (!gsonStatusDetails.getMD5().isEmpty()) {
            builder.append("MD5 hash of the archive is \"")
                .append(gsonStatusDetails.getMD5()).append('"');
        }
    }

    private Iterable<String> getSourceDescriptions(Iterable<GsonSource> orderedSources) {
        return
            FluentIterable.from(orderedSources)
                .transform(new Function<GsonSource, String>() {
                    @Override
                    public String apply(GsonSource gsonSource) {
                        // Example: an internal source "A" becomes "A" data set for …, and an
                        // external "B" with 200 rows becomes "B" (200) for R1 (50.0%), R2. An
                        // empty relation list leaves nothing after " for ".
                        StringBuilder sourceDescription = new StringBuilder('"' + gsonSource.getName() + '"');

                        int processedRowCount = gsonSource.getProcessedRowCount();

                        if (gsonSource.isInternal()) {
                            sourceDescription.append(" data set");
                        } else {
                            sourceDescription.append(" (").append(processedRowCount).append(')');
                        }

                        sourceDescription.append(" for ")
                            .append(Joiner.on(", ").join(getRelationDescriptions(gsonSource, processedRowCount)));

                        return sourceDescription.toString();
                    }
                });
    }

    private static Iterable<String> getRelationDescriptions(GsonSource gsonSource, final int processedRowCount) {
        return FluentIterable.from(gsonSource.getRelations()).transform(new Function<GsonRelation, String>() {
            @Override
            public String apply(GsonRelation gsonRelation) {
                // A null or empty relation name throws IllegalStateException. The transform is
                // lazy, so this happens during the join and aborts the whole result.
                Preconditions.checkState(!Strings.isNullOrEmpty(gsonRelation.getName()));

                StringBuilder relationDescription = new StringBuilder(gsonRelation.getName());

                // Relations with zero valid rows are shown by name only, without a percentage.
                if (gsonRelation.getValidCount() != 0) {
                    relationDescription.append(" (")
                        .append(toPercentageOf(processedRowCount, gsonRelation.getValidCount()))
                        .append("%)");
                }
                return relationDescription.toString();
            }

            private String toPercentageOf(int totalCount, int validCount) {
                // Multiplying by 100d first forces floating-point division. Example: 2 valid of 3
                // gives 66.666…, which RoundingMode.DOWN truncates to "66.6", and 1 of 1001 gives
                // "0.0".
                double percentage = 100d * validCount / totalCount;

                // Locale.US fixes '.' as the decimal separator. The pattern "0.0" always prints
                // one decimal and at least one integer digit. A new formatter is built on every
                // call.
                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                decimalFormat.applyPattern("0.0");
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                return decimalFormat.format(percentage);
            }
        });
    }

}
