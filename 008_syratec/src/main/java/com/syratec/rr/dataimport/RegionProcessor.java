/*
 * Translates region ids in imported rows from source-server ids to destination-server ids by
 * matching region names. The constructor reads the destination's region table once into a
 * name-to-id map. setRegionToRow then looks up the source id in the source region table, takes its
 * name, and writes the destination id found under that name.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Row;
import com.syratec.rr.database.Table;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RegionProcessor {
    public static final String REGION_EXTRACTOR_QUERY = "SELECT id, name FROM region";
    /**
     * If two destination regions share a name, HashMap.put keeps the id read last.
     */
    private final Map<String, Long> regionMap = new HashMap<>();
    private final Table sourceRegions;

    public RegionProcessor(Connection connection, Table sourceRegions) throws SQLException {
        try (PreparedStatement regionStatement = connection.prepareStatement(REGION_EXTRACTOR_QUERY);) {
            ResultSet resultSet = regionStatement.executeQuery();
            while (resultSet.next()) {
                regionMap.put(resultSet.getString("name"), resultSet.getLong("id"));
            }
        }
        log.debug("Found regions on destination server: " + regionMap);
        this.sourceRegions = sourceRegions;
    }

    public void setRegionToRow(Row row, String column, ExecutionContext context) {
        // The column value must be a BigInteger or null; null leaves the row untouched.
        BigInteger regionId = (BigInteger) row.get(column);
        if (regionId != null) {
            Optional<Row> sourceRegion = sourceRegions.findRow("id", regionId);
            if (sourceRegion.isPresent()) {
                String sourceRegionName = (String) sourceRegion.get().get("name");
                Long destRegionId = regionMap.get(sourceRegionName);
                // If no destination region has this name, destRegionId stays null, and that null
                // is written to the row after the warning.
                if (destRegionId == null) {
                    context.getCurrentPhase().addWarn("For region id " + regionId + " with name " + sourceRegionName + " no region on destination server with same name found, setting null instead");
                }
                log.debug("For region source id {} with name {} following id on destination found {}", regionId, sourceRegionName, destRegionId);
                row.set(column, destRegionId);
            } else {
                // A source id with no matching row in the source region table is also replaced by
                // null.
                row.set(column, null);
                log.debug("Region id is null for row num {}", row.num());
            }
        }
    }
}
