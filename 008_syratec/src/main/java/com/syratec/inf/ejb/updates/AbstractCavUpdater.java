/*
 * Gives customer-database updaters shared helpers for finding and inserting CAV groups, CAVs and
 * their field restrictions, plus a transactional run. Subclasses implement runInOneTransaction.
 * run switches the customer connection out of auto-commit and calls it, then commits on success,
 * or rolls back and rethrows on any exception. Either way it restores the earlier auto-commit
 * setting. All helpers build SQL by concatenation and execute it on the inherited customerStmt,
 * closing each result set before returning. Each insert first takes a new id from
 * customerIdFactory, keyed by entity name.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.inf.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public abstract class AbstractCavUpdater extends LocalDomainUpdater {

    public AbstractCavUpdater() {
        super(false, true);
    }

    /**
     * Looks up the CAV by its system id within the given group and returns the first matching row.
     * No row raises FinderException, whose message names the domain rather than the group.
     */
    protected final long findCavId( long groupId, CAVFullValue cav ) throws FinderException, SQLException {
        String findCavId = "SELECT id FROM cav WHERE system_id=" + cav.getSystemId() + " AND cav_group_fk=" + groupId;

        try (ResultSet rs = customerStmt.executeQuery( findCavId )) {
            if( rs.next() ) {
                return rs.getLong( 1 );
            } else {
                throw new FinderException( "Couldn't get cav_id for domain: " + domain.domainId );
            }
        }
    }

    /**
     * Strict form of getGroupId that turns a missing group into FinderException, for callers that
     * cannot proceed without it.
     */
    protected final long findGroupId( long cavGroupSystemId ) throws FinderException, SQLException {
        Long groupId = getGroupId( cavGroupSystemId );
        if( groupId != null ) {
            return groupId;
        } else {
            throw new FinderException( "Couldn't get cav_group_id for domain: " + domain.domainId );
        }
    }

    /**
     * Groups are scoped by domain, so the same system id in another domain is not matched. Returns
     * null rather than throwing when the group is absent, letting callers decide to create it with
     * addCavGroup.
     */
    protected final Long getGroupId( long cavGroupSystemId ) throws SQLException {
        String findGroupId = "SELECT id FROM cav_group WHERE system_id=" + cavGroupSystemId +
                " AND domain_fk=" + domain.domainId;
        try (ResultSet rs = customerStmt.executeQuery( findGroupId )) {
            if( rs.next() ) {
                return rs.getLong( 1 );
            } else {
                return null;
            }
        }
    }

    /**
     * Allocates the id before inserting and returns it, so the caller can pass it straight to
     * addCav. Name and description are quoted through SqlUtil, while numeric values are
     * concatenated as they are.
     */
    protected final Long addCavGroup( CAVGroupFullValue group ) throws SQLException {
        Long groupId = customerIdFactory.getIdFor( "CAVGroup" );

        log.debug( "Creating new system CAVGroup " + group );
        String sql = "INSERT INTO cav_group (id, name, system_id, description, domain_fk) VALUES (" +
                groupId + ","
                + SqlUtil.quoteSQLString(group.getName()) + ","
                + group.getSystemId() + ","
                + SqlUtil.quoteSQLString(group.getDescription()) + ","
                + domain.domainId +
                ")";
        log.debug( "Going to execute sql " + sql );
        customerStmt.executeUpdate( sql );
        return groupId;
    }

    /**
     * Stores the CAV type by its id and the CCF flag as 1 or 0. The CAV's restrictions are not
     * written here and need a separate addRestrictions call with the returned id.
     */
    protected final Long addCav( Long groupId, CAVFullValue cav ) throws EJBException, SQLException {
        Long cavId = customerIdFactory.getIdFor( "CAV" );

        log.debug( "Creating new system CAV " + cav + " in group " + groupId );
        String sql = "INSERT INTO cav (id, name, system_id, description, type, cav_group_fk, is_ccf, default_value) VALUES ("
                + cavId + ","
                + SqlUtil.quoteSQLString(cav.getName()) + ","
                + cav.getSystemId() + ","
                + SqlUtil.quoteSQLString(cav.getDescription()) + ","
                + cav.getType().getId() + ","
                + groupId + ","
                + (cav.isCCF() ? 1 : 0) + ", "
                + SqlUtil.quoteSQLString(cav.getDefaultValue())
                + ")";

        log.debug( "Going to execute sql " + sql );
        customerStmt.executeUpdate( sql );

        return cavId;
    }

    /**
     * Runs two inserts in order: the restriction row with a freshly allocated id, then the
     * cav_restrictions link pairing that id with the CAV.
     */
    protected final void addRestriction( Long cavId, CRMFieldRestrictionValue r ) throws EJBException, SQLException {
        Long rid = customerIdFactory.getIdFor( "CRMFieldRestriction" );
        String insertRestriction = "INSERT INTO crm_field_restriction (id, restriction_type, value) VALUES ("
                + rid + ","
                + r.getRestrictionType().getRestrictionTypeInternal() + ","
                + SqlUtil.quoteSQLString(r.getValue())
                + ")";
        log.debug( "Going to execute sql " + insertRestriction );
        customerStmt.executeUpdate( insertRestriction );

        String addRelation = "INSERT INTO cav_restrictions (cav_fk, crm_field_restriction_fk) VALUES ("
                + cavId + ","
                + rid + ")";
        log.debug( "Going to execute sql " + addRelation );
        customerStmt.executeUpdate( addRelation );
    }

    /**
     * Returns every restriction linked to the CAV, rebuilt through unsafeCreate with the stored id
     * and with the type resolved from its integer code. A CAV with no links gives an empty list.
     * Unlike the other helpers this method is not final, so subclasses may override it.
     */
    protected Collection<CRMFieldRestrictionValue> getCrmFieldRestrictions( long cavId ) throws SQLException {
        String readAllCavs = "SELECT r.id, r.restriction_type, r.value" +
                " FROM crm_field_restriction r" +
                " INNER JOIN cav_restrictions cr on cr.crm_field_restriction_fk=r.id" +
                " WHERE cr.cav_fk=" + cavId;
        Collection<CRMFieldRestrictionValue> restrictions = new LinkedList<>();

        try (ResultSet rs = customerStmt.executeQuery( readAllCavs )) {
            while( rs.next() ) {
                Long id = rs.getLong( 1 );
                int type = rs.getInt( 2 );
                String value = rs.getString( 3 );
                restrictions.add( CRMFieldRestrictionValue.unsafeCreate(
                        id,
                        CRMFieldRestrictionType.getCRMFieldRestrictionType( type ),
                        value ) );
            }
        }

        return restrictions;
    }

    protected final void addRestrictions( Long cavId, CAVFullValue cav ) throws EJBException, SQLException {
        for( CRMFieldRestrictionValue r : cav.getFieldRestrictions() ) {
            addRestriction( cavId, r );
        }
    }

    /**
     * Returns the same rows as getCrmFieldRestrictions. Here the CAV filter sits in the join
     * condition, which for an inner join selects the same rows, the result is an ArrayList, and
     * the SQL is logged.
     */
    protected final List<CRMFieldRestrictionValue> readRestrictions( Long cavId ) throws EJBException, SQLException {
        String selectRestrictions = "SELECT cfr.id, cfr.restriction_type, cfr.value " +
                "FROM crm_field_restriction cfr " +
                "INNER JOIN cav_restrictions cr ON cr.cav_fk=" + cavId + " AND cr.crm_field_restriction_fk=cfr.id";

        log.debug( "Going to execute sql " + selectRestrictions );

        ArrayList<CRMFieldRestrictionValue> result = new ArrayList<>();
        try (ResultSet rs = customerStmt.executeQuery( selectRestrictions )) {
            while( rs.next() ) {
                result.add( CRMFieldRestrictionValue.unsafeCreate(
                        rs.getLong( 1 ),
                        CRMFieldRestrictionType.getCRMFieldRestrictionType( rs.getInt( 2 ) ),
                        rs.getString( 3 )
                ) );
            }
        }

        return result;
    }

    public abstract void runInOneTransaction() throws Exception;

    @Override
    public void run() throws Exception {
        // Kept so the finally block returns the connection to its previous mode whether the body
        // commits or fails.
        final boolean autoCommit = customerConn.getAutoCommit();

        try {
            customerConn.setAutoCommit( false );

            runInOneTransaction();

            customerConn.commit();
        } catch( Exception e ) {
            // Undoes every statement run since auto-commit was turned off, then rethrows the same
            // exception to the caller.
            customerConn.rollback();
            throw( e );
        } finally {
            customerConn.setAutoCommit( autoCommit );
        }
    }
}
