/*
 * Builds Updater objects that add, delete, rename or update the description of one system CAV row
 * in a customer database. Each public factory checks its arguments and returns a private
 * AbstractCavUpdater subclass. The work happens later, in runInOneTransaction. That method turns
 * the CAV's group system id into this domain's group id with findGroupId, then runs SQL on the
 * inherited customerConn. The delete, rename and description updaters log a warning and skip when
 * a FinderException shows the domain lacks the group or the CAV; they log and rethrow other
 * exceptions. The add path logs and rethrows every exception.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.cav.CAVValueUtils;
import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.StrUtils;
import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.OptionalLong;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

import org.apache.commons.lang.Validate;

public class SystemCavUpdater {
        /**
         * Private constructor: instances are never made, only the static factories are used.
         */
        private SystemCavUpdater() {
    }

    /**
     * Makes an add updater that first looks for the CAV and inserts it only when findCavId throws
     * FinderException. If the CAV is found, the updater logs the existing cavId and changes
     * nothing.
     */
    public static Updater addSystemCavIfNotExists(CAVFullValue cav) {
        Preconditions.checkNotNull(cav, "cav");
        Preconditions.checkArgument(cav.isSystem(), "cav.isSystem()");

        return new AddSystemCavUpdater(cav){
            @Override
            public void runInOneTransaction() throws Exception {
                // Before creating system CAV check if it exist in DB
                long groupSystemId = CAVValueUtils.getCAVGroupSystemId(cav);
                // This lookup sits outside the inner try, so a FinderException for a missing group
                // is not treated as a missing CAV and propagates out of the updater.
                long groupId = findGroupId(groupSystemId);
                try {
                    long cavId = findCavId(groupId, cav);
                    log.debug("CAV "+cav.getFullName()+" with cavId="+cavId+" already exists. Do nothing.");
                } catch (FinderException ignored) {
                    log.debug("CAV "+cav.getFullName()+" does NOT exist in DB. Add new CAV.");
                    // The inherited add step resolves the group id again, inserts the CAV and
                    // attaches its restrictions, and rethrows any failure after logging it.
                    super.runInOneTransaction();
                }
            }
        };
    }

    /**
     * Adds the CAV without any existence check, unlike addSystemCavIfNotExists. What happens when
     * the row already exists is up to addCav and the schema.
     */
    public static Updater addSystemCav(CAVFullValue cav){
        Preconditions.checkNotNull(cav, "cav");
        Preconditions.checkArgument(cav.isSystem(), "cav.isSystem()");

        return new AddSystemCavUpdater(cav);
    }

    /**
     * Shared insert updater. It inserts the CAV row first and then attaches restrictions to the id
     * addCav returns, so the two steps cannot be swapped.
     */
    private static class AddSystemCavUpdater extends AbstractCavUpdater{
        private final CAVFullValue cav;

        private AddSystemCavUpdater(CAVFullValue cav) {
            this.cav = cav;
            setRunForNewDomain(false);
        }

        @Override
        public void runInOneTransaction() throws Exception {
            try {
                long groupSystemId = CAVValueUtils.getCAVGroupSystemId(cav);
                long groupId = findGroupId(groupSystemId);
                Long cavId = addCav(groupId, cav);
                addRestrictions(cavId, cav);
            }
            catch (Exception e)
            {
                // The exception is logged with the CAV's full name and then rethrown unchanged, so
                // the failure still reaches the caller.
                log.error("Exception while adding "+cav.getFullName()+" CAV in DB", e);
                throw e;
            }
        }
    }
    
    /**
     * Removes a system CAV, found by its group's id and its name, together with all of its field
     * restrictions.
     */
    private static class DeleteSystemCavUpdater extends AbstractCavUpdater{
        private final NamedIdObject<Long> systemGroup;
        private final String cavName;

        private DeleteSystemCavUpdater(NamedIdObject<Long> systemGroup, String cavName) {
            this.systemGroup = systemGroup;
            this.cavName = cavName;
            setRunForNewDomain(false);
        }

        @Override
        public void runInOneTransaction() throws Exception {
            try {
                long groupId = findGroupId(systemGroup.getId());
                deleteCav(groupId, cavName);
            }
            catch (FinderException ex){
                log.warn("Domain does NOT have cav_group_id for "+systemGroup+". Skip update.", ex);
            }
            catch (Exception e) {
                log.error("Exception while deleting '" + systemGroup.getName() + "." + cavName + "' in DB", e);
                throw e;
            }
        }

        /**
         * If no system CAV row in the group has this name, nothing is deleted and only a debug
         * line is written, so running the delete twice is harmless.
         */
        private void deleteCav(Long groupId, String cavName) throws EJBException, SQLException {
            log.debug("Delete system CAV '"+systemGroup.getName() + "." + cavName+"'; with groupId="+groupId);

            OptionalLong cavIdOpt = readCavId(cavName, groupId, customerConn);
            if (cavIdOpt.isPresent()){
                long cavId = cavIdOpt.getAsLong();
                // Restrictions are removed while the cav row still exists. Their cav_restrictions
                // link rows refer to this cav id, so they are deleted before the cav row.
                removeRestrictions(cavId);
                removeCav(cavId);
            }
            else {
                log.debug("System CAV '"+systemGroup.getName() + "." + cavName+"'; with groupId="+groupId+" NOT found");
            }
        }

        private void removeCav(long cavId) throws SQLException {
            log.debug("Remove cav with cavId="+cavId);

            final String deleteCavSql = "DELETE FROM cav WHERE id = ?";
            try (PreparedStatement statement = customerConn.prepareStatement(deleteCavSql)) {
                statement.setLong(1, cavId);
                statement.executeUpdate();
            }
        }

        private void removeRestrictions(long cavId) throws SQLException {
            log.debug("Remove restrictions with cavId="+cavId);
            // For each restriction, the link row is deleted before the crm_field_restriction row,
            // so no cav_restrictions row is left pointing at a removed restriction. Each pass
            // prepares two new statements and closes them.
            for (CRMFieldRestrictionValue crmFieldRestriction: getCrmFieldRestrictions(cavId)){
                Long restrictionId = crmFieldRestriction.getId();

                final String deleteCavRestrictionSql =
                    "DELETE FROM cav_restrictions WHERE cav_fk = ? AND crm_field_restriction_fk = ?";
                try (PreparedStatement statement = customerConn.prepareStatement(deleteCavRestrictionSql)) {
                    statement.setLong(1, cavId);
                    statement.setLong(2, restrictionId);
                    statement.executeUpdate();
                }

                final String deleteRestrictionSql = "DELETE FROM crm_field_restriction WHERE id = ? ";
                try (PreparedStatement restrictionStatement = customerConn.prepareStatement(deleteRestrictionSql)) {
                    restrictionStatement.setLong(1, restrictionId);
                    restrictionStatement.executeUpdate();
                }
            }
        }

        /**
          Helper reading function. Get cav_id for given name, groupId
          <br>
          Statement: <br>
          'SELECT id FROM cav WHERE cav_group_fk = <groupId> AND name = <name> AND system_id IS NOT NULL'
         */
        private static OptionalLong readCavId(String name, Long groupId,
                                              Connection connection) throws SQLException {
            final String findCavIdSql =
                "SELECT id FROM cav WHERE cav_group_fk = ? AND name = ? AND system_id IS NOT NULL";
            try (PreparedStatement statement = connection.prepareStatement(findCavIdSql)) {
                statement.setLong(1, groupId);
                statement.setString(2, name);

                try (ResultSet rs = statement.executeQuery()) {
                    // Only the first matching row is read. Rows whose system_id is null are never
                    // matched, so a non-system CAV with the same name is left alone.
                    if (rs.next()) {
                        return OptionalLong.of(rs.getLong(1));
                    }
                }
            }
            // An empty result means only that no row matched; an SQLException propagates instead.
            return OptionalLong.empty();
        }
    }

    /**
     * Refuses a blank cavName. It also refuses to build the updater while
     * SystemCAVGroup.getSystemCAVs still lists a CAV with this group id and name, so the entry
     * must be removed there first. Validate.isTrue signals both refusals with
     * IllegalArgumentException.
     */
    public static Updater deleteSystemCav(NamedIdObject<Long> systemGroup, String cavName)
    {
        Preconditions.checkNotNull(systemGroup, "systemGroup");
        Validate.isTrue(!StrUtils.isBlank(cavName), "!StrUtils.isBlank(cavName)");
        Validate.isTrue(!SystemCAVGroup.getSystemCAVs()
            .stream()
            .filter(c->c.getCavGroup().getId().equals(systemGroup.getId()))
            .filter(c->c.getName().equals(cavName))
            .findFirst()
            .isPresent(),
            "System variable '"+systemGroup.getName()+"."+cavName+"' must be manually removed from SystemCAVGroup");
        
        return new DeleteSystemCavUpdater(systemGroup, cavName);
    }

    /**
     * Renames a system CAV in place. The row is matched by system_id, group and old name, and its
     * new name and description both come from newCav.
     */
    private static class RenameSystemCavUpdater extends AbstractCavUpdater {
        private final String oldName;
        private final CAVFullValue newCav;

        private RenameSystemCavUpdater(String oldName, CAVFullValue newCav) {
            this.oldName = oldName;
            this.newCav = newCav;
            setRunForNewDomain(false);
        }

        @Override
        public void runInOneTransaction() throws Exception {
            try {
                long groupId = findGroupId(CAVValueUtils.getCAVGroupSystemId(newCav));
                renameCav(oldName, groupId, newCav);
            }
            catch (FinderException ex){
                log.warn("Domain does NOT have cav_group_id for "+newCav.getCavGroup()+". Skip update.", ex);
            }
            catch (Exception e) {
                log.error("Exception while renaming '" + oldName + "' to '" + newCav.getFullName() + "' CAV in DB", e);
                throw e;
            }
        }

        private void renameCav(String oldName, Long groupId, CAVFullValue newCav) throws EJBException, SQLException {
            log.debug("Update system CAV oldName="+oldName+
                "; with newName="+newCav.getName()+"; for system_id="+newCav.getSystemId()+"; groupId="+groupId);

            final String updateCavSql = ""
//                                        1            2                        3   4   5
                    +"UPDATE cav SET name=?, description=? WHERE system_id=? AND cav_group_fk=? AND name=?";
            try (
                PreparedStatement updateStmt = customerConn.prepareStatement(updateCavSql);
            )
            {
                updateStmt.setString(1, newCav.getName());
                updateStmt.setString(2, newCav.getDescription());
                updateStmt.setLong(3, newCav.getSystemId());
                updateStmt.setLong(4, groupId);
                updateStmt.setString(5, oldName);
                // A count of zero, for example when no row still has the old name, is only logged.
                // The rename therefore does not fail when run again.
                int rowsAffected = updateStmt.executeUpdate();
                log.debug("Update CAV rowsAffected="+rowsAffected);
            }
        }
    }

    public static Updater renameSystemCav(String oldName, CAVFullValue newCav){
        Validate.isTrue(!StrUtils.isBlank(oldName), "!StrUtils.isBlank(oldName)");
        Validate.notNull(newCav, "newCav");
        Validate.isTrue(newCav.isSystem(), "newCav.isSystem()");

        return new RenameSystemCavUpdater(oldName, newCav);
    }

    /**
     * Overwrites only the description column of an existing system CAV. The row is found by
     * looking up the group first and then the CAV within it.
     */
    private static class UpdateDescriptionSystemCavUpdater extends AbstractCavUpdater {
        private final CAVFullValue cav;

        private UpdateDescriptionSystemCavUpdater(CAVFullValue toUpdate) {
            this.cav = toUpdate;
            setRunForNewDomain(false);
        }

        @Override
        public void runInOneTransaction() throws Exception {
            try {
                long groupSystemId = CAVValueUtils.getCAVGroupSystemId(cav);
                long groupId = findGroupId(groupSystemId);
                long cavId = findCavId(groupId, cav);
                updateDescCav(cavId, cav);
            }
            catch (FinderException ex){
                log.warn("Domain does NOT have system cav "+cav.getFullName()+". Skip update.", ex);
            }
            catch (Exception e) {
                log.error("Exception while updating description of "+cav.getFullName()+" in DB", e);
                throw e;
            }
        }

        private void updateDescCav(Long cavId, CAVFullValue cav) throws EJBException, SQLException {
            log.debug("Update description of system CAV " +
                cav.getFullName()+" with cavId="+cavId);

            final String updateCavSql = ""
//                                       1                        2
                    + "UPDATE cav SET description=? WHERE id=?";
            try (
                PreparedStatement updateStmt = customerConn.prepareStatement(updateCavSql);
            )
            {
                updateStmt.setString(1, cav.getDescription());
                // The row is addressed by the primary key that findCavId returned, so at most one
                // row changes.
                updateStmt.setLong(2, cavId);
                int rowsAffected = updateStmt.executeUpdate();
                log.debug("Update CAV rowsAffected="+rowsAffected);
            }
        }
    }

    /**
     * These checks carry no message text. A null cav or a non-system cav raises an exception
     * before any updater is created.
     */
    public static Updater updateDescOfSystemCav(CAVFullValue cav){
        Validate.notNull(cav);
        Validate.isTrue(cav.isSystem());

        return new UpdateDescriptionSystemCavUpdater(cav);
    }
    
}
