/*
 * Gives unique, non-empty names to the campaigns in one domain whose names are duplicated or
 * empty. A grouped query first checks whether any such name exists. If one does, every id and name
 * is loaded. The first campaign seen for each name keeps it, and later duplicates and empty names
 * are collected. Each collected entry is renamed by a NameGenerator that avoids the kept names.
 * The new names are written back in one batched UPDATE. The generator comes from a
 * NameGeneratorFactory, so tests can supply their own.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class CampaignNameUpdater extends LocalDomainUpdater {

    private final NameGeneratorFactory nameGeneratorFactory;

    /**
     * Package-private so a custom factory can be injected. enforceUniqueNames supplies the factory
     * that builds UniqueNameGeneratorImpl.
     */
    CampaignNameUpdater(NameGeneratorFactory nameGeneratorFactory) {
        super(false, true);
        this.nameGeneratorFactory = nameGeneratorFactory;
    }

    public static Updater enforceUniqueNames() {
        return new CampaignNameUpdater(new NameGeneratorFactory() {
            @Override
            public NameGenerator createNameGenerator(Set<String> reservedNames) {
                return new UniqueNameGeneratorImpl(reservedNames);
            }
        });
    }

    @Override
    public void run() throws SQLException {
        // The grouped query decides first whether any rename is needed, so every campaign name of
        // the domain is loaded only when one is.
        if (!hasCampaignEntriesToRename()) {
            log.debug("Partition " + domain.partitionId + " does not have campaigns to rename");
            return;
        }
        CampaignEntriesToRename toRenameEntries = getCampaignEntriesToRename();
        // The grouped query only reports that some row matched. The in-memory scan decides which
        // entries are renamed and may still find none.
        if (toRenameEntries.isEmpty()) {
            log.debug("No campaign entries to rename found");
            return;
        }

        log.debug("Found campaign entries to rename = " + toRenameEntries);

        String updateSql = "UPDATE pd_campaign SET name=? where id=?";
            // All renames go in one JDBC batch. The statement is closed in finally even if
            // building or executing the batch fails.
            PreparedStatement preparedStatement = customerConn.prepareStatement(updateSql);
            try {
                Set<Map.Entry<Long, String>> renamedEntries = toRenameEntries.rename(nameGeneratorFactory).entrySet();
        for (Map.Entry<Long, String> renamedEntry : renamedEntries) {
                    preparedStatement.setString(1, renamedEntry.getValue());
                    preparedStatement.setLong(2, renamedEntry.getKey());
                    preparedStatement.addBatch();
                }
                preparedStatement.executeBatch();
            } finally {
                SqlUtil.close(preparedStatement);
            }
        }

    @VisibleForTesting
    boolean hasCampaignEntriesToRename() throws SQLException {
        // A row comes back for any name that more than one campaign of this domain shares, or that
        // is blank after trimming. Only whether a first row exists matters.
        String duplicateOrEmptySql = "SELECT name FROM pd_campaign WHERE domain_fk=" + domain.domainId + " GROUP BY name HAVING COUNT(name)>1 OR LENGTH(TRIM(name))=0";
        try (ResultSet duplicateOrEmptyRs = customerStmt.executeQuery(duplicateOrEmptySql)) {
            boolean hasDuplicateOrEmptyNames = duplicateOrEmptyRs.next();
            return hasDuplicateOrEmptyNames;
        }
    }

    /**
     * Keeps the first campaign met for each name and marks later ones, plus every empty name, for
     * renaming. HashMap iteration order decides which duplicate keeps its name: if ids 5 and 9 are
     * both named "Sales", whichever is visited second is renamed. Empty names never reach the
     * reserved set because the isEmpty test short-circuits the add.
     */
    private CampaignEntriesToRename getCampaignEntriesToRename() throws SQLException {
        Set<String> uniqueNames = Sets.newHashSet();
        Map<Long, String> duplicateOrEmptyEntries = Maps.newHashMap();
        for (Map.Entry<Long, String> nameEntry : getAllCampaignNameEntries().entrySet()) {
            String campaignName = nameEntry.getValue();
            if (campaignName.isEmpty() || !uniqueNames.add(campaignName)) {
                duplicateOrEmptyEntries.put(nameEntry.getKey(), campaignName);
            }
        }
        return new CampaignEntriesToRename(duplicateOrEmptyEntries, uniqueNames);
    }

    @VisibleForTesting
    Map<Long, String> getAllCampaignNameEntries() throws SQLException {
        String selectNamesSql = "SELECT id, name FROM pd_campaign WHERE domain_fk=" + domain.domainId;
        Map<Long, String> result = Maps.newHashMap();
        try (ResultSet namesRs = customerStmt.executeQuery(selectNamesSql)) {
            while (namesRs.next()) {
                Long id = namesRs.getLong(1);
                String name = namesRs.getString(2);
                result.put(id, name);
            }
        }
        return result;
    }

    private static class CampaignEntriesToRename {
        private final Map<Long, String> toRenameEntries;
        private final Set<String> reservedNames;

        private CampaignEntriesToRename(Map<Long, String> toRenameEntries, Set<String> reservedNames) {
            this.toRenameEntries = toRenameEntries;
            this.reservedNames = reservedNames;
        }

        public boolean isEmpty() {
            return toRenameEntries.isEmpty();
        }

        @Override
        public String toString() {
            return "CampaignEntriesToRename{" + toRenameEntries + '}';
        }

        /**
         * Works on a copy and replaces each value in place through Map.Entry.setValue, so the
         * result maps each id to its new name. One generator serves all entries, so its per-prefix
         * counters keep two duplicates of the same old name from getting the same new name.
         */
        public Map<Long, String> rename(NameGeneratorFactory nameGeneratorFactory) {
            NameGenerator nameGenerator = nameGeneratorFactory.createNameGenerator(reservedNames);
            Map<Long, String> result = Maps.newHashMap(toRenameEntries);
            for (Map.Entry<Long, String> toRenameEntry : result.entrySet()) {
                String prefix = toRenameEntry.getValue();
                String generatedName = nameGenerator.generateNameFrom(prefix);
                toRenameEntry.setValue(generatedName);
            }
            return result;
        }
    }

    static class UniqueNameGeneratorImpl implements NameGenerator {
        private final Map<String, Integer> prefixToIndex = Maps.newHashMap();
        private final Set<String> reservedNames;

        UniqueNameGeneratorImpl(Iterable<String> reservedNames) {
            this.reservedNames = Sets.newHashSet(reservedNames);
        }

        @Override
        public String generateNameFrom(String prefix) {
            // Resumes after the last index handed out for this prefix. With "Sales_@1" reserved,
            // the first call tries @1, skips it and returns "Sales_@2", storing 3. The next call
            // for "Sales" returns "Sales_@3" without rechecking 1 and 2.
            Integer index = prefixToIndex.getOrDefault(prefix, 1);
            while (true) {
                String generatedName = combine(prefix, index++);
                if (!reservedNames.contains(generatedName)) {
                    prefixToIndex.put(prefix, index);
                    return generatedName;
                }
            }
        }

        private static String combine(String prefix, Integer index) {
            return (prefix.isEmpty() ? "" : prefix + "_") + "@" + index;
        }
    }

    /**
     * Lets the naming strategy be replaced. It receives the names that must not be produced.
     */
    public static interface NameGeneratorFactory {
        NameGenerator createNameGenerator(Set<String> reservedNames);
    }

    public static interface NameGenerator {
        String generateNameFrom(String prefix);
    }
}
