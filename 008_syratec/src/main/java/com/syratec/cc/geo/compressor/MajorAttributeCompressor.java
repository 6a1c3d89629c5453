/*
 * Shrinks a list of rows that map a prefix string to an attribute by replacing sibling prefixes
 * that share a dominant attribute with their one-character-shorter parent. compress copies the
 * input, then repeatedly sorts it longest prefix first and runs a pass that gathers rows into
 * PrefixGroup objects keyed by the prefix minus its last character. Each group sends its minority
 * rows to a ResultConsumer and puts one representative row back into the list, so a later pass can
 * merge it a level higher. The ResultConsumer keeps rows whose prefix length lies in the
 * configured range and reports every other row as bad.
 */
package com.syratec.cc.geo.compressor;

import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.validation.BadRowReporter;
import com.syratec.cc.geo.validation.Category;
import com.syratec.cc.geo.validation.Cause;
import com.syratec.cc.geo.validation.PrefixLengthOutOfRangeCause;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.lang.math.IntRange;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Strings.isNullOrEmpty;
import static com.google.common.collect.Lists.newLinkedList;
import static com.google.common.collect.Maps.newHashMap;

public class MajorAttributeCompressor implements RowCompressor {

    private final String prefixColumn;
    private final String attrColumn;
    private final int minPrefixSize;
    private final int maxPrefixSize;

    private final Comparator<Row> rowComparator;
    /**
     * Orders rows by prefix alone; the per-attribute TreeSets built with it keep one row per
     * prefix and yield the smallest prefix first.
     */
    private final Comparator<Row> byPrefixComparator;

    private MajorAttributeCompressor(Builder builder) {
        this.prefixColumn = builder.prefixColumn;
        this.attrColumn = builder.attrColumn;
        this.minPrefixSize = builder.minPrefixSize;
        this.maxPrefixSize = builder.maxPrefixSize;

        rowComparator = new Comparator<Row>() {
            @Override
            public int compare(Row r1, Row r2) {
                String p1 = getPrefix(r1);
                String p2 = getPrefix(r2);

                // The reversed length comparison puts the longest prefixes first; equal lengths
                // then sort by text, so siblings such as "AB1" and "AB2" end up adjacent, with the
                // attribute as a final tie-break.
                return ComparisonChain.start()
                        .compare(p2.length(), p1.length())
                        .compare(p1, p2)
                        .compare(getAttr(r1), getAttr(r2))
                        .result();
            }
        };
        byPrefixComparator = new Comparator<Row>() {
            @Override
            public int compare(Row r1, Row r2) {
                return getPrefix(r1).compareTo(getPrefix(r2));
            }
        };
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<Row> compress(List<Row> rows, BadRowReporter badRowReporter) {
        // Works on a linked copy, so the caller's list is untouched and the iterator's remove and
        // add calls are cheap.
        List<Row> rowsCopy = newLinkedList(rows);
        Map<String, String> defaultPrefixToAttr = newHashMap();
        for (Row row : rowsCopy) {
            String prefix = getPrefix(row);
            // Rows at the maximum length or longer are left out of the defaults; for a repeated
            // prefix the last row's attribute wins.
            if (prefix.length() < maxPrefixSize) {
                defaultPrefixToAttr.put(prefix, getAttr(row));
            }
        }
        ResultConsumer resultConsumer = new ResultConsumer(defaultPrefixToAttr, badRowReporter);
        doCompress(rowsCopy, resultConsumer);
        return resultConsumer.getResult();
    }

    private String getPrefix(Row row) {
        return row.getField(prefixColumn);
    }

    private String getAttr(Row row) {
        return row.getField(attrColumn);
    }

    private void doCompress(List<Row> rows, ResultConsumer resultConsumer) {
        while (!rows.isEmpty()) {
            // Re-sorting each round is needed because promoted rows are inserted out of order near
            // the head of the list.
            Collections.sort(rows, rowComparator);
            singlePass(rows, resultConsumer);
        }
    }

    // Groups the longest prefixes by their parent prefix; each group's major row is put back
    // into the list so the next pass can merge it one level up.
    private void singlePass(List<Row> rows, ResultConsumer resultConsumer) {
        ListIterator<Row> iterator = rows.listIterator();

        PrefixGroup currGroup = null;

        while (iterator.hasNext()) {
            Row row = iterator.next();
            // Each visited row leaves the list; rows added through iterator.add land before the
            // cursor, so this pass never visits them.
            iterator.remove();

            String prefix = getPrefix(row);

            // Prefixes shorter than the minimum cannot form a group and go straight to the
            // consumer, which reports them as out of range.
            if (prefix.length() >= minPrefixSize) {
                String groupKey = getGroupKey(prefix);
                if (currGroup == null) {
                    currGroup = new PrefixGroup(groupKey);
                } else if (!currGroup.getKey().equals(groupKey)) {
                    currGroup.collectResults(iterator, resultConsumer);

                    // A change of key length means all rows of the longest length are done, so the
                    // row is put back and the pass ends, letting promoted parents be sorted in
                    // with it.
                    if (currGroup.getKey().length() != groupKey.length()) {
                        iterator.add(row);
                        return;
                    }

                    currGroup = new PrefixGroup(groupKey);
                }
                currGroup.addRowToAttr(row, getAttr(row));
            } else {
                resultConsumer.consume(row);
            }
        }
        // The last group is finished here because no later key change will trigger it.
        if (currGroup != null) {
            currGroup.collectResults(iterator, resultConsumer);
        }
    }

    private static String getGroupKey(String prefix) {
        // Drops the last character, so "AB12" belongs to group "AB1"; prefixes reaching here are
        // at least minPrefixSize long, which build keeps above zero.
        return prefix.substring(0, prefix.length() - 1);
    }

    private interface RowConsumer {
        void consume(Row row);
    }

    private class PrefixGroup {

        private final String groupKey;

        /**
         * Attribute to the group's rows with that attribute; a second row with the same prefix and
         * attribute is not added to the set.
         */
        private final Map<String, Collection<Row>> attrToRow = Maps.newHashMap();

        private PrefixGroup(String groupKey) {
            this.groupKey = groupKey;
        }

        public void addRowToAttr(Row row, String attr) {
            Collection<Row> rows = attrToRow.get(attr);
            if (rows == null) {
                rows = Sets.newTreeSet(byPrefixComparator);
                attrToRow.put(attr, rows);
            }
            rows.add(row);
        }

        private Row collectMinor(ResultConsumer result) {
            String defaultAttribute = result.getDefaultAttribute(groupKey);
            // A row whose prefix equals the group key supplies the preferred attribute; otherwise
            // the attribute with the most rows wins. If the preferred attribute has no rows here,
            // majorRow stays null and every row is emitted.
            String majorAttribute = firstNonNull(defaultAttribute, getMajorAttrEntry().getKey());
            Row majorRow = null;
            for (Map.Entry<String, Collection<Row>> entry : attrToRow.entrySet()) {
                String attr = entry.getKey();
                if (attr.equals(majorAttribute)) {
                    // Only the smallest-prefix row of the major attribute is kept as the
                    // representative; the other rows with that attribute are dropped, since the
                    // parent prefix will stand for them.
                    majorRow = entry.getValue().iterator().next();
                } else {
                    for (Row row : entry.getValue()) {
                        result.consume(row);
                    }
                }
            }
            return majorRow;
        }

        private Map.Entry<String, Collection<Row>> getMajorAttrEntry() {
            Map.Entry<String, Collection<Row>> maxAttrEntry = null;
            for (Map.Entry<String, Collection<Row>> candidate : attrToRow.entrySet()) {
                // The strict comparison keeps the first largest set seen, so ties depend on hash
                // map iteration order.
                if (maxAttrEntry == null || maxAttrEntry.getValue().size() < candidate.getValue().size()) {
                    maxAttrEntry = candidate;
                }
            }
            return maxAttrEntry;
        }

        private void collectAll(RowConsumer result) {
            for (Collection<Row> rows : attrToRow.values()) {
                for (Row row : rows) {
                    result.consume(row);
                }
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PrefixGroup{");
            sb.append("groupKey='").append(groupKey).append('\'');
            sb.append(", attrToRows=").append(attrToRow);
            sb.append('}');
            return sb.toString();
        }

        public String getKey() {
            return groupKey;
        }

        public int getPrefixLength() {
            return groupKey.length() + 1;
        }

        public void collectResults(ListIterator<Row> iterator, ResultConsumer resultConsumer) {
            // At the minimum length no shorter parent is allowed, so the whole group is emitted
            // unmerged.
            if (getPrefixLength() == minPrefixSize) {
                collectAll(resultConsumer);
            } else {
                // Example: "AB1"=X, "AB2"=X and "AB3"=Y with no "AB" row give X two rows, so "AB3"
                // is emitted, "AB2" is dropped and "AB1" returns as the representative that later
                // becomes "AB"=X.
                Row majorRow = collectMinor(resultConsumer);
                if (majorRow != null) {
                    // An EntryRow has its prefix cut to the group key in place and is queued for
                    // the next pass.
                    if (majorRow instanceof EntryRow) {
                        majorRow.update(prefixColumn, groupKey);
                        iterator.add(majorRow);
                    } else {
                        // Any other row is replaced by a two-column EntryRow that still carries
                        // its own prefix; it is cut to the group key when a later pass groups it
                        // again.
                        iterator.add(new EntryRow(prefixColumn, getPrefix(majorRow),
                                attrColumn, getAttr(majorRow)));
                    }
                }
            }
        }
    }

    private class ResultConsumer implements RowConsumer {

        private final List<Row> result = newLinkedList();
        private final Map<String, String> defaultPrefixToAttr;
        private final BadRowReporter badRowReporter;
        /**
         * Bounds are inclusive: with a minimum of 3 and a maximum of 6, prefixes of length 3 to 6
         * are kept.
         */
        private final IntRange prefixRange = new IntRange(minPrefixSize, maxPrefixSize);

        private ResultConsumer(Map<String, String> defaultPrefixToAttr, BadRowReporter badRowReporter) {
            this.defaultPrefixToAttr = defaultPrefixToAttr;
            this.badRowReporter = badRowReporter;
        }

        @Override
        public void consume(Row row) {
            String prefix = getPrefix(row);
            // Rows outside the range are not returned but passed to the reporter as errors.
            if (prefixRange.containsInteger(prefix.length())) {
                result.add(row);
            } else {
                Cause cause = PrefixLengthOutOfRangeCause.create(Category.ERROR, prefixColumn, prefix, prefixRange);
                badRowReporter.onBad(row, cause);
            }
        }

        public List<Row> getResult() {
            return result;
        }

        /**
         * Returns null when no input row below the maximum length had exactly this prefix.
         */
        public String getDefaultAttribute(String prefix) {
            return defaultPrefixToAttr.get(prefix);
        }
    }

    public static final class Builder {
        private String prefixColumn;
        private String attrColumn;
        private int minPrefixSize;
        private int maxPrefixSize;

        private Builder() {
        }

        public Builder withPrefixColumn(String prefixColumn) {
            this.prefixColumn = prefixColumn;
            return this;
        }

        public Builder withMinPrefixSize(int minPrefixSize) {
            this.minPrefixSize = minPrefixSize;
            return this;
        }

        public Builder withMaxPrefixSize(int maxPrefixSize) {
            this.maxPrefixSize = maxPrefixSize;
            return this;
        }

        public Builder withAttributeColumn(String attrColumn) {
            this.attrColumn = attrColumn;
            return this;
        }

        public MajorAttributeCompressor build() {
            checkArgument(!isNullOrEmpty(prefixColumn));
            checkArgument(!isNullOrEmpty(attrColumn));
            checkArgument(minPrefixSize > 0);
            // Equal bounds are allowed, leaving a single permitted prefix length.
            checkArgument(maxPrefixSize >= minPrefixSize);
            return new MajorAttributeCompressor(this);
        }
    }
}
