/*
 * Summarises one processing run: a name, total and valid row counts, a count of minor warnings,
 * and the non-minor causes grouped by category. It is built through a staged builder: builder()
 * hands out a single Steps object typed as NameStep, and each setter's return type exposes only
 * the next setter. So name, total count, valid count and minor count must be set in that order
 * before withSeriousCauses (any number of times) or build. The bad row count is derived as total
 * minus valid, and build rejects a valid count larger than the total.
 */
package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.validation.Category;
import com.syratec.cc.geo.validation.Cause;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

public class Stats {

    private final String name;

    private final int totalRowCount;
    private final int validRowCount;

    /**
     * Minor warnings are only counted; withSeriousCauses drops MINOR_WARNING causes, so they never
     * appear in categoryToCauses.
     */
    private final int minorCauseCount;

    /**
     * Every non-minor cause, keyed by its own category and kept in insertion order, with
     * duplicates allowed by the list multimap.
     */
    private final Multimap<Category, Cause> categoryToCauses;

    /**
     * Takes the Steps object directly and keeps the builder's multimap instance itself rather than
     * a copy; Steps is package-private, so outside code reaches this only through builder().
     */
    public Stats(final Builder.Steps builder) {
        name = builder.name;
        totalRowCount = builder.totalRowCount;

        validRowCount = builder.validRowCount;
        minorCauseCount = builder.minorCauseCount;
        categoryToCauses = builder.categoryToCauses;
    }

    public String getName() {
        return name;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }

    public int getValidRowCount() {
        return validRowCount;
    }

    /**
     * Derived rather than stored, for example total 100 and valid 97 give 3; build guarantees
     * total >= valid, so this is never negative.
     */
    public int getBadRowCount() {
        return totalRowCount - validRowCount;
    }

    public int getMinorCauseCount() {
        return minorCauseCount;
    }

    /**
     * Guava returns a view for the key, so this is an empty collection, not null, when no major
     * warnings were added.
     */
    public Collection<Cause> getMajorCauses() {
        return categoryToCauses.get(Category.MAJOR_WARNING);
    }

    public Collection<Cause> getErrorCauses() {
        return categoryToCauses.get(Category.ERROR);
    }

    @Override
    public String toString() {
        return "Stats{" +
               "name='" + name + '\'' +
               ", totalRowCount=" + totalRowCount +
               ", validRowCount=" + validRowCount +
               ", badRowCount=" + getBadRowCount() +
               ", categoryToCauses=" + getCauseCountPerCategory() +
               '}';
    }

    /**
     * Built fresh on each call for toString; the minor entry uses the stored count, while the
     * other two use the sizes of the stored cause collections.
     */
    private Map<Category, Integer> getCauseCountPerCategory() {
        return ImmutableMap.of(
                Category.MINOR_WARNING, minorCauseCount,
                Category.MAJOR_WARNING, getMajorCauses().size(),
                Category.ERROR, getErrorCauses().size());
    }

    public static Builder.NameStep builder() {
        return new Builder.Steps();
    }

    public static class Builder {

        public interface NameStep {
            TotalRowCountStep withName(String name);
        }

        public interface TotalRowCountStep {
            ValidRowCountStep withTotalRowCount(int count);
        }

        public interface ValidRowCountStep {
            MinorCauseCountStep withValidRowCount(int count);
        }

        public interface MinorCauseCountStep {
            SeriousCausesStep withMinorCauseCount(int count);
        }

        /**
         * Extending BuildStep lets callers call build right after the minor count, or add causes
         * first and then build.
         */
        public interface SeriousCausesStep extends BuildStep {
            SeriousCausesStep withSeriousCauses(Collection<Cause> causes);
        }

        public interface BuildStep {
            Stats build();
        }

        static class Steps implements NameStep, TotalRowCountStep, ValidRowCountStep, MinorCauseCountStep, SeriousCausesStep, BuildStep {

            private String name;

            private int totalRowCount;
            private int validRowCount;

            private final Multimap<Category, Cause> categoryToCauses = LinkedListMultimap.create();
            private int minorCauseCount;


            @Override
            public Steps withName(String name) {
                this.name = name;
                return this;
            }

            @Override
            public Steps withTotalRowCount(int count) {
                this.totalRowCount = count;
                return this;
            }

            @Override
            public Steps withValidRowCount(int count) {
                this.validRowCount = count;
                return this;
            }

            @Override
            public Steps withMinorCauseCount(int count) {
                this.minorCauseCount = count;
                return this;
            }

            /**
             * Filters out minor warnings, for example causes [MINOR_WARNING, ERROR, MAJOR_WARNING]
             * store two entries; repeated calls accumulate, and a null collection fails with
             * NullPointerException in the loop.
             */
            @Override
            public Steps withSeriousCauses(Collection<Cause> causes) {
                for (final Cause cause : causes) {
                    if (!cause.getCategory().equals(Category.MINOR_WARNING)) {
                        this.categoryToCauses.put(cause.getCategory(), cause);
                    }
                }
                return this;
            }

            @Override
            public Stats build() {
                // Throws IllegalArgumentException when valid exceeds total; negative counts are
                // not checked.
                Preconditions.checkArgument(totalRowCount >= validRowCount);
                return new Stats(this);
            }
        }
    }


}
