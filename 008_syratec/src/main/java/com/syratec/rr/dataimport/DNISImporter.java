/*
 * Rewrites each DNIS row before SimpleDataImporter's load writes it. The flags value goes through
 * FlagsUtil.unset with 18, provider_fk becomes the provider id given at construction, and
 * dial_plan_fk is cleared to null.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Table;
import com.syratec.rr.reader.DatabaseImporter;
import com.syratec.util.FlagsUtil;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.dataset.datatype.DataTypeException;

public class DNISImporter extends SimpleDataImporter implements DatabaseImporter {

    public static final String DIAL_PLAN = "dial_plan_fk";

    private final Long providerId;

    public DNISImporter(Table table, Long providerId) {
        super(table);
        this.providerId = providerId;
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        table().forEach(row -> {
            row.set("flags", resetSonusSBCFlag((BigInteger) row.get("flags")));
            row.set("provider_fk", providerId);
            row.set(DIAL_PLAN, null);
        });

        return super.load(connection, context);
    }

    /**
     * flags is read as a BigInteger, and longValue keeps only its low 64 bits before unset is
     * applied.
     */
    private long resetSonusSBCFlag(BigInteger flags) {
        return FlagsUtil.unset(flags.longValue(), 18);
    }


}
