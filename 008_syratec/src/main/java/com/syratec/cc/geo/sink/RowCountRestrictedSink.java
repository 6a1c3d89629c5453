/*
 * Wraps another row sink and enforces a row-count window. consume counts each row and refuses any
 * row beyond the configured maximum before forwarding it. close closes the wrapped sink and then
 * fails if no row arrived at all. Both failures are IllegalStateException messages naming the sink
 * and the data source, taken from fields the Builder requires.
 */
package com.syratec.cc.geo.sink;

import com.syratec.cc.geo.data.Row;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.jboss.logging.Logger;

/**
 * {@link Sink} which throws {@link java.lang.IllegalStateException} on
 * processing more rows than defined, or no rows at all. Passes all data to
 * wrapped {@link Sink}.
 */
public class RowCountRestrictedSink implements Sink<Row> {

    private final Logger logger = Logger.getLogger(this.getClass());

    private final Sink<Row> original;

    private final String sinkName;

    private final int maxAllowedRowCount;

    private final String dataSourceName;

    /**
     * Rows processed so far
     */
    private int totalRowsConsumed;

    private RowCountRestrictedSink(Builder builder) {

        original = builder.original;
        sinkName = builder.sinkName;
        dataSourceName = builder.dataSourceName;
        maxAllowedRowCount = builder.maxAllowedRowCount;
    }

    @Override
    public void consume(Row row) {

        // Counting before the check means the row that exceeds the limit is rejected and never
        // reaches the wrapped sink. With a maximum of 2, the third row throws while rows 1 and 2
        // pass through.
        totalRowsConsumed++;
        Preconditions.checkState(totalRowsConsumed <= maxAllowedRowCount,
                String.format(
                        "More than %1$d rows are written to the \"%2$s\" table from"
                        + " the \"%3$s\" data source",
                        maxAllowedRowCount, sinkName, dataSourceName));
        original.consume(row);
    }

    @Override
    public void close() throws Exception {

        logger.debug(sinkName + " consumed " + totalRowsConsumed + " rows");
        // The wrapped sink is closed first, so its pending output is flushed even when the
        // zero-row check then fails. If both close and the check throw, the check's exception from
        // finally replaces the one from close.
        try {
            original.close();
        } finally {
            Preconditions.checkState(totalRowsConsumed != 0,
                    String.format("Zero rows are written to the \"%1$s\" table from"
                            + " the \"%2$s\" data source", sinkName, dataSourceName));
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Sink<Row> original;
        private String sinkName;
        private int maxAllowedRowCount;
        public String dataSourceName;

        private Builder() {
        }

        public Builder withOriginal(Sink<Row> original) {
            this.original = original;
            return this;
        }

        public Builder withSinkName(String sinkName) {
            this.sinkName = sinkName;
            return this;
        }

        public Builder withDataSourceName(String dataSourceName) {
            this.dataSourceName = dataSourceName;
            return this;
        }

        public Builder withMaxAllowedRowCount(int maxAllowedRowCount) {
            this.maxAllowedRowCount = maxAllowedRowCount;
            return this;
        }

        public RowCountRestrictedSink build() {
            Preconditions.checkNotNull(original);
            // A zero or negative limit is rejected, as is a missing or empty name, since both
            // names appear in the failure messages.
            Preconditions.checkArgument(maxAllowedRowCount > 0);
            Preconditions.checkArgument(!Strings.isNullOrEmpty(sinkName));
            Preconditions.checkArgument(!Strings.isNullOrEmpty(dataSourceName));
            return new RowCountRestrictedSink(this);
        }
    }

}
