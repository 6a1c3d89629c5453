/*
 * Turns import outcomes into status-details objects and JSON, and parses such JSON back.
 * FromImportResult collects a dataset-name supplier, a lazy stats supplier, a provider-to-source
 * multimap and an MD5 sum, then yields an ImportResultToStatusDetailsImpl. That impl maps an
 * optional failure plus the stats into a GsonStatusDetails. compose chains it with toJson to give
 * the ImportResultToJson path. toJson keeps output near MAX_STATUS_DETAILS_JSON_SIZE by rebuilding
 * an oversized document around a shortened error only.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.common.ServiceNotAvailableException;
import com.syratec.cc.geo.processing.Stats;
import com.syratec.cc.geo.validation.Cause;
import com.syratec.cc.geo.validation.TimeZoneMissingCause;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Throwables.getRootCause;
import static com.google.common.base.Throwables.getStackTraceAsString;
import static com.google.common.collect.FluentIterable.from;
import static com.google.common.collect.Maps.uniqueIndex;

@SuppressWarnings("WeakerAccess")
public class GsonStatusDetailsTransformer
{
    /**
     * Limit, in characters of serialized JSON, above which toJson replaces the document with one
     * holding only the error.
     */
    public static final int MAX_STATUS_DETAILS_JSON_SIZE = 2048;

    /**
     * Returns a transformer that applies f first and then g to its output, so compose(toJson(), x)
     * maps x's input straight to JSON. Both arguments are checked for null when compose is called,
     * not on first use.
     */
    public static <A, B, C> Transformer<A, C> compose(final Transformer<B, C> g, final Transformer<A, ? extends B> f) {
        checkNotNull(g);
        checkNotNull(f);
        return new Transformer<A, C>() {
            @Override
            public C transform(A a) {
                return g.transform(f.transform(a));
            }
        };
    }

    /**
     * Parses with the shared Gson from GsonUtils and makes no size check, so documents larger than
     * the toJson limit are accepted.
     */
    public static JsonToStatusDetails fromJson() {
        return new JsonToStatusDetails() {
            @Override
            public GsonStatusDetails transform(String json) {
                return GsonUtils.getGson().fromJson(json, GsonStatusDetails.class);
            }
        };
    }

    public static StatusDetailsToJson toJson() {
        return new StatusDetailsToJson() {
            @Override
            public String transform(GsonStatusDetails gsonStatusDetails) {
                Gson gson = GsonUtils.getGson();
                String json = gson.toJson(gsonStatusDetails);
                // The document is rebuilt only when the normal serialization is too long: a
                // 3000-character result is replaced, while one of exactly 2048 is kept as is.
                if (json.length() > MAX_STATUS_DETAILS_JSON_SIZE) {
                    json = getTruncatedJsonString(gsonStatusDetails, gson);
                }
                return json;
            }

            // The replacement holds only the error. Sources, MD5 and missing time zones of the
            // input are dropped, so the whole budget left after the empty skeleton goes to the
            // message.
            private String getTruncatedJsonString(GsonStatusDetails gsonStatusDetails, Gson gson) {
                GsonStatusDetails statusDetailsWithNoError = new GsonStatusDetails().withError("");
                // The room for the error is the limit minus the length of a document whose error
                // is empty: if that skeleton were 20 characters, errorMaxSize would be 2028.
                // StringUtils.abbreviate needs this to be at least 4, or it throws.
                int errorMaxSize = MAX_STATUS_DETAILS_JSON_SIZE - GsonUtils.getGson().toJson(statusDetailsWithNoError).length();
                // A first cut on the raw text, so that the escaping below starts from at most
                // errorMaxSize characters.
                String abbreviatedError = StringUtils.abbreviate(gsonStatusDetails.getError(), errorMaxSize);
                // Escaping twice makes each character that needs escaping longer, so a message
                // that fit raw can exceed errorMaxSize here and is measured again in this form.
                String escapedJavaScript = StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeJavaScript(abbreviatedError));
                // The escaped text is cut again to errorMaxSize and ends in "...". Any unicode
                // escape split by that cut is then removed, so the unescaping below sees no
                // dangling escape.
                String escapedJavaScriptAbbreviated = withoutPartialUnicodeEscape(StringUtils.abbreviate(escapedJavaScript, errorMaxSize), escapedJavaScript);
                // Undoing both escape layers gives back plain text, shortened where escaping had
                // made it longer; Gson escapes it again when serializing.
                String unescapedJavaScriptAbbreviated = StringEscapeUtils.unescapeJavaScript(StringEscapeUtils.unescapeJavaScript(escapedJavaScriptAbbreviated));

                return gson.toJson(statusDetailsWithNoError.withError(unescapedJavaScriptAbbreviated));
            }

            // Works on doubly escaped text. There, a character written as a unicode escape appears
            // as two backslashes, a 'u' and four hex digits, and an original backslash appears as
            // four backslashes.
            private String withoutPartialUnicodeEscape(String abbreviated, String escaped) {
                // Equal strings mean abbreviate did not cut, so no escape can be split.
                if (abbreviated.equals(escaped)) {
                    return abbreviated;
                }
                // Drops the three-character "..." that abbreviate appended, leaving only the kept
                // prefix.
                String body = abbreviated.substring(0, abbreviated.length() - 3);
                // Only a 'u' among the last four characters can start an escape that lost some of
                // its four hex digits. For a body of length 10 the scan covers indexes 6 to 9.
                for (int i = Math.max(0, body.length() - 4); i < body.length(); i++) {
                    if (body.charAt(i) != 'u') {
                        continue;
                    }
                    int slashes = 0;
                    // Counts the run of backslashes directly before the 'u'.
                    while (i - slashes > 0 && body.charAt(i - slashes - 1) == '\\') {
                        slashes++;
                    }
                    // Original backslashes come in groups of four, so a remainder of 2 means the
                    // last two introduce a unicode escape. Six backslashes are one literal
                    // backslash plus an escape; four are only a literal backslash.
                    if (slashes % 4 == 2) {
                        // Cuts just before the two backslashes of the broken escape and appends
                        // the ellipsis again.
                        return body.substring(0, i - 2) + "...";
                    }
                }
                return abbreviated;
            }
        };
    }

    public static FromImportResult fromImportResult() {
        return new FromImportResult();
    }

    /**
     * Mutable builder. The setters return this for chaining and check nothing; the checks run in
     * toStatusDetailsTransformer.
     */
    public static class FromImportResult
    {
        private Supplier<String>                   internalDatasetNameSupplier;
        private Supplier<Collection<Stats>>        lazyStats;
        private Multimap<ProviderType, SourceType> providerToSource;
        private String                             md5Sum;

        public ImportResultToJson toJsonTransformer() {
            // Any missing required setting makes this call fail, through
            // toStatusDetailsTransformer, before a transformer is returned.
            final Transformer<Optional<Throwable>, String> transformer = compose(toJson(), toStatusDetailsTransformer());
            return new ImportResultToJson()
            {
                @Override
                public String transform(Optional<Throwable> input) {
                    return transformer.transform(input);
                }
            };
        }

        /**
         * Requires the dataset-name supplier, the stats supplier and the multimap. Each call
         * creates a separate impl with its own stats cache.
         */
        public ImportResultToStatusDetails toStatusDetailsTransformer() {
            checkNotNull(internalDatasetNameSupplier);
            checkNotNull(lazyStats);
            checkNotNull(providerToSource);
            checkNotNull(!Strings.isNullOrEmpty(md5Sum));
            return new ImportResultToStatusDetailsImpl(this);
        }

        public FromImportResult withInternalDatasetName(Supplier<String> internalDatasetNameSupplier) {
            this.internalDatasetNameSupplier = internalDatasetNameSupplier;
            return this;
        }

        public FromImportResult withStats(Supplier<Collection<Stats>> lazyStats) {
            this.lazyStats = lazyStats;
            return this;
        }

        public FromImportResult withMD5Sum(String md5Sum) {
            this.md5Sum = md5Sum;
            return this;
        }

        public FromImportResult withProviderToSource(Multimap<ProviderType, SourceType> providerToSource) {
            this.providerToSource = providerToSource;
            return this;
        }
    }

    /**
     * Not synchronized; the stats it caches on first use are shared by all later calls on the same
     * instance.
     */
    private static class ImportResultToStatusDetailsImpl implements ImportResultToStatusDetails
    {

        private final Supplier<String>                   internalDatasetNameSupplier;
        private final Supplier<Collection<Stats>>        lazyStats;
        private final Multimap<ProviderType, SourceType> providerToSource;
        private final String                             md5Sum;

        /**
         * Stats keyed by their name, built once from lazyStats and reused by every later transform
         * on this instance.
         */
        private Map<String, Stats> sourceToStats;

        /**
         * Copies the builder's references, so setting new values on the builder afterwards does
         * not affect this instance.
         */
        private ImportResultToStatusDetailsImpl(FromImportResult builder) {
            this.internalDatasetNameSupplier = builder.internalDatasetNameSupplier;
            this.lazyStats = builder.lazyStats;
            this.providerToSource = builder.providerToSource;
            this.md5Sum = builder.md5Sum;
        }

        /**
         * A failure takes precedence over stats causes: its root cause supplies the message, and a
         * root cause of ServiceNotAvailableException also suppresses sources and MD5. Without a
         * failure, the first error cause of any stats entry, in supplier order, becomes the
         * message. Missing time zones are added in both cases when there are any.
         */
        @Override
        public GsonStatusDetails transform(Optional<Throwable> errorOpt) {
            GsonStatusDetails gsonStatusDetails = new GsonStatusDetails();
            // Stats are loaded even when a failure is present, because the missing time zones
            // below always read them.
            loadStats();
            boolean shouldAddCommonData = true;
            if (errorOpt.isPresent()) {
                Map.Entry<String, Boolean> entry = getErrorMessage(errorOpt.get());
                String message = entry.getKey();
                shouldAddCommonData = entry.getValue();
                gsonStatusDetails.withError(message);
            }
            else {
                Optional<Cause> firstErrorCauseOpt = getErrorCauses().first();
                if (firstErrorCauseOpt.isPresent()) {
                    gsonStatusDetails.withError(firstErrorCauseOpt.get().getDescription());
                }
            }

            Collection<String> missingTimeZones = getMissingTimeZones();
            if (!missingTimeZones.isEmpty()) {
                gsonStatusDetails.withMissingTimeZones(missingTimeZones);
            }
            if (shouldAddCommonData) {
                return gsonStatusDetails.withSources(getSources()).withMD5(md5Sum);
            }
            else {
                return gsonStatusDetails;
            }
        }

        private static Map.Entry<String,Boolean> getErrorMessage(Throwable error) {
            Throwable rootCause = getRootCause(error);
            checkState(rootCause != null);

            boolean shouldAddCommonData = true;
            if (rootCause instanceof ServiceNotAvailableException) {
                shouldAddCommonData = false;
            }
            // Falls back to the full stack trace when the root cause has no message, so the error
            // text is never null.
            String message = MoreObjects.firstNonNull(rootCause.getMessage(), getStackTraceAsString(rootCause));
            return new AbstractMap.SimpleImmutableEntry<>(message, shouldAddCommonData);
        }


        private void loadStats() {
            if (sourceToStats == null) {
                // uniqueIndex throws IllegalArgumentException when two stats share a name, and it
                // keeps the supplier's iteration order.
                sourceToStats = uniqueIndex(lazyStats.get(), new Function<Stats, String>()
                {
                    @Override
                    public String apply(Stats stats) {
                        return stats.getName();
                    }
                });
            }
        }

        /**
         * Flattens the error causes of all stats in order. This is lazy, so first() stops at the
         * first stats entry that has one.
         */
        private FluentIterable<Cause> getErrorCauses() {

            return from(sourceToStats.values()).transformAndConcat(new Function<Stats, Iterable<Cause>>()
            {
                @Override
                public Iterable<Cause> apply(Stats stats) {
                    return stats.getErrorCauses();
                }
            });
        }

        /**
         * Takes time-zone names from major causes of type TimeZoneMissingCause; toSet removes
         * names reported by several sources.
         */
        private Collection<String> getMissingTimeZones() {
            return from(sourceToStats.values()).transformAndConcat(new Function<Stats, Iterable<Cause>>()
            {
                @Override
                public Iterable<Cause> apply(Stats stats) {
                    return stats.getMajorCauses();
                }
            }).filter(TimeZoneMissingCause.class).transform(new Function<TimeZoneMissingCause, String>()
            {
                @Override
                public String apply(TimeZoneMissingCause input) {
                    return input.getTimeZoneName();
                }
            }).toSet();
        }

        /**
         * Builds one source per provider key. The transform is lazy, so the dataset-name supplier
         * is queried each time the result is iterated, and only for providers with an empty file
         * name.
         */
        private Iterable<GsonSource> getSources() {
            return from(providerToSource.keySet()).transform(new Function<ProviderType, GsonSource>()
            {
                @Override
                public GsonSource apply(final ProviderType provider) {
                    Collection<SourceType> sourceTypes = providerToSource.get(provider);

                    GsonSource gsonSource = new GsonSource();
                    // An empty file name marks the internal dataset, which is flagged internal and
                    // named by the supplier.
                    if (provider.getFileName().isEmpty()) {
                        String internalDatasetName = internalDatasetNameSupplier.get();
                        gsonSource.withInternal().withName(internalDatasetName);
                    }
                    else {
                        gsonSource.withName(provider.getFileName());
                    }

                    // The same gsonSource is passed on so that its relations can raise its
                    // processed row count.
                    return gsonSource.withRelations(getRelations(sourceTypes, gsonSource));
                }
            });
        }

        /**
         * Relations are computed lazily, so the processed row count on gsonSource changes only
         * while this iterable is being iterated.
         */
        private Iterable<GsonRelation> getRelations(Iterable<SourceType> sourceTypes, final GsonSource gsonSource) {
            return from(sourceTypes).transform(new Function<SourceType, GsonRelation>()
            {
                @Override
                public GsonRelation apply(SourceType sourceType) {
                    String sourceName = sourceType.toString();
                    // Stats are matched by the source type's toString value, which must equal a
                    // stats name.
                    Optional<Stats> statsOpt = getStatsFor(sourceName);

                    if (statsOpt.isPresent()) {
                        Stats stats = statsOpt.get();
                        // Keeps the largest total row count among the source's relations: totals
                        // of 100 and 250 leave 250.
                        if (gsonSource.getProcessedRowCount() < stats.getTotalRowCount()) {
                            gsonSource.withProcessedRowCount(stats.getTotalRowCount());
                        }
                        GsonRelation gsonRelation = new GsonRelation();
                        gsonRelation.withValidCount(stats.getValidRowCount())
                                    .withMinorWarningCount(stats.getMinorCauseCount())
                                    .withMajorWarningCount(stats.getMajorCauses().size())
                                    .withFatalCount(stats.getErrorCauses().size());
                        return gsonRelation.withName(stats.getName());
                    }
                    else {
                        // Without matching stats, the relation carries only its name and no
                        // counts.
                        return new GsonRelation().withName(sourceName);
                    }
                }

                private Optional<Stats> getStatsFor(String sourceName) {
                    return Optional.fromNullable(sourceToStats.get(sourceName));
                }
            });
        }
    }

    public interface ImportResultToStatusDetails extends Transformer<Optional<Throwable>, GsonStatusDetails>
    {
    }

    public interface ImportResultToJson extends Transformer<Optional<Throwable>, String>
    {
    }

    public interface JsonToStatusDetails extends Transformer<String, GsonStatusDetails>
    {
    }

    public interface StatusDetailsToJson extends Transformer<GsonStatusDetails, String>
    {
    }
}
