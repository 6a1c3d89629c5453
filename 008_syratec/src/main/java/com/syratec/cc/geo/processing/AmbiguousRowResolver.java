package com.syratec.cc.geo.processing;

import com.syratec.cc.geo.common.MessageConstants;
import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.syratec.cc.geo.validation.BadRowReporter;
import com.syratec.cc.geo.validation.Category;
import com.syratec.cc.geo.validation.Cause;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * This collector collects rows with unambiguous postal codes
 * and reports rows with ambiguous postal codes. For an ambiguous prefix
 * only the row with the most frequent attribute value is kept.
 * <p/>
 * A postal code is considered as ambiguous if its prefix
 * corresponds to multiple values of an attribute which is used to
 * describe geographic regions (for example postal code A has
 * {metropolitan statistical area = 12345} attribute while postal
 * code B with the same prefix  has
 * {metropolitan statistical area = 6789} attribute.
 *
 */
public class AmbiguousRowResolver implements RowCollector {
    private final Ordering<Row> sortByAttribute;
    /**
     * Counts every consumed row, including those the TreeSet later drops as duplicates, so a
     * majority reflects raw input frequency.
     */
    private final Map<String, TObjectIntMap<String>> prefixToAttributeCounts = Maps.newHashMap();
    private final Collection<Row> sortedRows ;
    private final Column prefixCol;
    private final Column attrCol;
    private List<Row> unambiguousRows;
    private final Cause ambiguousCause;

    private AmbiguousRowResolver(Column prefixCol, Column attrCol) {
        this.prefixCol = prefixCol;
        this.attrCol = attrCol;

        // Used only to order reported ambiguous rows by attribute so they are reported in a stable
        // order.
        sortByAttribute = Ordering.natural().onResultOf(new Function<Row, Comparable>() {
            @Override
            public Comparable apply(Row row) {
                return getAttr(row);
            }
        });

        // Orders rows by prefix length descending, then prefix, then attribute, so rows sharing a
        // prefix are adjacent and grouped by attribute. Rows equal on all three are treated as
        // duplicates by the TreeSet and only the first one consumed is kept.
        sortedRows = new TreeSet<>(new Comparator<Row>() {
            @Override
            public int compare(Row r1, Row r2) {
                String p1 = getPrefix(r1);
                String p2 = getPrefix(r2);

                return ComparisonChain.start()
                        .compare(p2.length(), p1.length())
                        .compare(p1, p2)
                        .compare(getAttr(r1), getAttr(r2))
                    .result();
            }
        });

        ambiguousCause = Cause.create(Category.MINOR_WARNING,  MessageConstants.ambiguousPrefix(prefixCol.column(), attrCol.column()));
    }

    private String getPrefix(Row row) {
        return row.getField(prefixCol.column());
    }

    private String getAttr(Row row) {
        return row.getField(attrCol.column());
    }

    public static RowCollector create(Column prefixCol, Column attrCol) {
        Preconditions.checkNotNull(prefixCol);
        Preconditions.checkNotNull(attrCol);

        return new AmbiguousRowResolver(prefixCol, attrCol);
    }

    @Override
    public void consume(Row row) {
        updatePrefixToAttributeCounts(row);
        sortedRows.add(row);
    }

    private void updatePrefixToAttributeCounts(Row row) {
        final String prefix = getPrefix(row);
        TObjectIntMap<String> attributeCounts = prefixToAttributeCounts.get(prefix);

        if (attributeCounts == null) {
            attributeCounts = new TObjectIntHashMap<>();
            prefixToAttributeCounts.put(prefix, attributeCounts);
        }

        String attribute = getAttr(row);
        // Starts a new attribute at 1 or increments an existing one; e.g. three rows with
        // attribute "A" under one prefix give a count of 3.
        attributeCounts.adjustOrPutValue(attribute, 1, 1);
    }

    /**
     * Does nothing.
     * No need for any clean up because data is collected in memory and we do not specify any other resources.
     * @throws Exception
     */
    @Override
    public void close() throws Exception {
        // do nothing
    }


    /**
     * Returns a collection of unambiguous rows.
     * The result is computed on the first invocation and reused afterwards.
     *
     * @param badRowReporter consumer for rows which don't meet validation criteria
     * @return unambiguous rows.
     */
    @Override
    public List<Row> getCollected(BadRowReporter badRowReporter) {
        // Computed once because extraction empties sortedRows; a second extraction would return an
        // empty list.
        if (unambiguousRows == null) {
            unambiguousRows = extractToList(sortedRows, badRowReporter);
        }

        return Collections.unmodifiableList(unambiguousRows);
    }

    private List<Row> extractToList(Iterable<Row> rows, BadRowReporter badRowReporter) {
        Iterator<Row> iterator = rows.iterator();

        // Walks the sorted rows once, keeping one candidate per prefix and dropping the rest.
        final List<Row> orderedList = Lists.newLinkedList();
        final Collection<Row> ambiguousRows = Sets.newTreeSet(sortByAttribute);

        Row currRow = null;

        while (iterator.hasNext()) {
            Row nextRow = iterator.next();
            // Removes each row from the TreeSet as it is read, so rows are released as the result
            // is built.
            iterator.remove();

            if (currRow == null) {
                currRow = nextRow;
                continue;
            }

            final String nextPrefix = getPrefix(nextRow);
            final String currPrefix = getPrefix(currRow);

            if (nextPrefix.equals(currPrefix)) {
                final String currAttr = getAttr(currRow);
                final String nextAttr = getAttr(nextRow);

                // Same prefix and attribute can only happen via differing sort keys elsewhere;
                // such rows are not ambiguous and are skipped silently.
                if (currAttr.equals(nextAttr)) {
                    continue;
                }

                // Both rows go into a set, so a candidate added repeatedly while the group is
                // scanned is reported once.
                ambiguousRows.add(currRow);
                ambiguousRows.add(nextRow);

                TObjectIntMap<String> attributeCounts = prefixToAttributeCounts.get(currPrefix);

                final int currAttrCount = attributeCounts.get(currAttr);
                final int nextAttrCount = attributeCounts.get(nextAttr);

                // The candidate switches only on a strictly higher count; on a tie the earlier row
                // in sort order, which has the smaller attribute, wins. For counts A=2, B=5 the B
                // row is kept.
                if (nextAttrCount > currAttrCount) {
                    currRow = nextRow;
                }

                continue;
            }

            // The prefix changed, so the previous group is complete: report its ambiguous rows and
            // emit its winner. The winner itself is also among the reported rows.
            reportIfAny(ambiguousRows, badRowReporter);
            orderedList.add(currRow);
            currRow = nextRow;
        }

        // Flushes the last group; with no input rows nothing is reported and an empty list is
        // returned.
        if (currRow != null) {
            reportIfAny(ambiguousRows, badRowReporter);
            orderedList.add(currRow);
        }

        return orderedList;
    }

    private void reportIfAny(Collection<Row> ambiguousRows, BadRowReporter badRowReporter) {
        for(Row row : ambiguousRows) {
            badRowReporter.onBad(row, ambiguousCause);
        }

        ambiguousRows.clear();
    }
}
