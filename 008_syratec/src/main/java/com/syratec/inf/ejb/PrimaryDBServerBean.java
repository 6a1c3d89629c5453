/*
 * Entity holding the primary-server settings of a database server: its role, state,
 * high-availability flag, backup server and data sources. Its key is copied from the DBServer it
 * describes. The role is stored as a relation to a DBServerRole entity. getRole and setRole
 * translate between that entity and the DBServerRole value. The home method getByRole uses the
 * entity context saved by setEntityContext to reach its own home and find servers by role id.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBServerLocal;
import com.syratec.inf.interfaces.DBServerRoleLocal;
import com.syratec.inf.interfaces.DBServerStateLocal;
import com.syratec.inf.interfaces.DataSourceLocal;
import com.syratec.inf.interfaces.PrimaryDBServerLocalHome;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class PrimaryDBServerBean implements EntityBean
    {
    private static final String RCSID = "$Id$";

    private static final Logger log = Logger.getLogger(PrimaryDBServerBean.class);

    @AdvancedSearch.Ignore
    public abstract Long getId();
    public abstract void setId(Long v);
    
    @AdvancedSearch.Ignore
    public abstract DBServerLocal getDBServer();
    public abstract void setDBServer(DBServerLocal dbServer);

    public abstract boolean getHighAvailability();
    public abstract void setHighAvailability(boolean highAvailability);

    /**
     * Requires the role relation to be set, as ejbPostCreate does; otherwise the dereference
     * throws NullPointerException.
     */
    public DBServerRole getRole()
        {
        return getDBServerRole().getRole();
        }
    /**
     * Looks up the role entity matching the value and stores it as the relation. A missing role
     * becomes the unchecked EJBException.
     */
    public void setRole(DBServerRole role)
        {
        try
            {
            setDBServerRole(LocalHomes.getDBServerRoleHome(true).getByRole(role));
            }
        catch (FinderException e)
            {
            throw new EJBException("DBServerRole " + role + "not found in DB", e);
            }
        }
    
    @AdvancedSearch.Name("DB Server Role")
    public abstract DBServerRoleLocal getDBServerRole();
    public abstract void setDBServerRole(DBServerRoleLocal dbServerRole);

    public abstract DBServerStateLocal getState();
    public abstract void setState(DBServerStateLocal dbServerState);
    
    @AdvancedSearch.Name("Backup DB Server")
    public abstract DBServerLocal getBackupDBServer();
    public abstract void setBackupDBServer(DBServerLocal backupDBServer);
    
    @AdvancedSearch.Name("Backup DB Server Id")
    public abstract Long getBackupDBServerId();
    public abstract void setBackupDBServerId(Long id);
    
    public abstract Collection<DataSourceLocal> getDataSources();
    public abstract void setDataSources(Collection<DataSourceLocal> dataSources);
    
    /**
     * Turns a role value into its entity id, then runs the home finder on that id. A
     * FinderException from the role lookup or the finder reaches the caller. The context must have
     * been set by the container before this runs.
     */
    public Collection ejbHomeGetByRole(DBServerRole role) throws FinderException
        {
        return ((PrimaryDBServerLocalHome)context.getEJBLocalHome()).findByDBServerRole(LocalHomes.getDBServerRoleHome(false).getByRole(role).getId());
        }
    
    /**
     * The role argument is only used in ejbPostCreate, because relations cannot be assigned here.
     */
    public Long ejbCreate(DBServerLocal dbServer, DBServerRoleLocal role) throws CreateException
        {
        log.debug("ejbCreate()");
        // The key is the DBServer's own id, so each DBServer can have at most one such row, and
        // its key matches the server's.
        setId(dbServer.getId());
        return getId();
        }
    
    public void ejbPostCreate(DBServerLocal dbServer, DBServerRoleLocal role) throws CreateException
        {
        // The role relation is assigned after creation, when container relations may be set;
        // getRole depends on it.
        setDBServerRole(role);
        }
    
    /**
     * Kept only so the home method can reach this bean's local home.
     */
    private EntityContext context;
    
    public void setEntityContext(EntityContext context)
        {
        this.context = context;
        }
    
    public void unsetEntityContext()
        {
        // Cleared when the container releases the instance, so a released instance does not keep
        // the old context.
        context = null;        
        }
    
    }
