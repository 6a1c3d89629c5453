package com.syratec.cc.geo.npanxxdotcom;

import com.syratec.cc.geo.data.Column;
import com.syratec.cc.geo.data.Row;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

/**
 * Builds the NANP prefix of a phone platinum row: NPA and NXX, followed by the thousands block
 * digit when the row is about one block (a block id of A stands for the whole exchange and adds
 * nothing). For instance NPA 212, NXX 555 and block 1 give 2125551.
 */
public final class ConcatNpaNxxTransformer implements Function<Row, Row> {

    private final Column prefixColumn;
    private final Column npaColumn;
    private final Column nxxColumn;
    private final Column blockIdColumn;

    private ConcatNpaNxxTransformer(Column prefixColumn, Column npaColumn, Column nxxColumn, Column blockIdColumn) {
        this.prefixColumn = Preconditions.checkNotNull(prefixColumn);
        this.npaColumn = Preconditions.checkNotNull(npaColumn);
        this.nxxColumn = Preconditions.checkNotNull(nxxColumn);
        this.blockIdColumn = Preconditions.checkNotNull(blockIdColumn);
    }

    public static ConcatNpaNxxTransformer asPrefix(Column prefixColumn, Column npaColumn, Column nxxColumn,
                                                  Column blockIdColumn) {
        return new ConcatNpaNxxTransformer(prefixColumn, npaColumn, nxxColumn, blockIdColumn);
    }

    /**
     * Updates the row in place and returns it.
     */
    @Override
    public Row apply(Row row) {
        // Room for 3 + 3 + 1 digits.
        StringBuilder prefix = new StringBuilder(7);
        // NPA and NXX are trimmed without a null check, so both fields must be present; only the
        // block id may be missing.
        prefix.append(row.getField(npaColumn.column()).trim()).append(row.getField(nxxColumn.column()).trim());
        String blockId = row.getField(blockIdColumn.column());
        if (blockId != null) {
            blockId = blockId.trim();
            // Only a single digit is added; A, blanks or longer text leave the six-digit prefix,
            // e.g. 212555.
            if (blockId.length() == 1 && Character.isDigit(blockId.charAt(0))) {
                prefix.append(blockId);
            }
        }
        // Interned, so rows with the same prefix share one string.
        row.update(prefixColumn.column(), prefix.toString().intern());
        return row;
    }
}
