/*
 * Looks up dataset names by id with one query through DbExecutor. Every requested id comes back,
 * mapped either to its name or to absent, and SQLException is wrapped in OperationIOException.
 */
package com.syratec.cc.geo.dataset;

import com.syratec.cc.geo.SqlFactory;
import com.syratec.cc.geo.common.OperationIOException;
import com.syratec.cc.geo.db.DbExecutor;
import com.syratec.cc.geo.db.StatementCallback;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

@SuppressWarnings("WeakerAccess")
public class JdbcDatasetNameRepository extends DatasetNameRepository
{
    private final DbExecutor dbExecutor;

    private JdbcDatasetNameRepository(DbExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public static JdbcDatasetNameRepository create(final DbExecutor dbExecutor) {
        checkNotNull(dbExecutor);
        return new JdbcDatasetNameRepository(dbExecutor);
    }

    @Override
    protected Map<Long, Optional<String>> lookupNamesByIds(final Collection<Long> datasetIds) throws OperationIOException {
        // An empty request returns an empty immutable map without touching the database.
        if (datasetIds.isEmpty()) {
            return ImmutableMap.of();
        }
        try {
            return dbExecutor.execute(new StatementCallback<Map<Long, Optional<String>>>()
            {
                @Override
                public Map<Long, Optional<String>> doInStatement(Statement statement) throws SQLException {
                    // Each requested id is first set to absent, so ids without a row still appear.
                    // Rows then overwrite those entries, and a null name also stays absent. The
                    // result is a mutable HashMap.
                    Map<Long, Optional<String>> idToName = Maps.newHashMap();
                    for (Long datasetId : datasetIds) {
                        idToName.put(datasetId, Optional.<String>absent());
                    }
                    try (ResultSet rs = statement.executeQuery(SqlFactory.getGeoValuesSql(datasetIds, "id", "name"))) {
                        while (rs.next()) {
                            idToName.put(rs.getLong("id"), Optional.fromNullable(rs.getString("name")));
                        }
                    }
                    return idToName;
                }
            });
        }
        catch (SQLException error) {
            throw OperationIOException.create(error);
        }
    }
}
