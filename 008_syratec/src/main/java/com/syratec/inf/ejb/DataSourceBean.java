/*
 * Entity bean for a data source that is named, carries a database name and is linked to one
 * primary database server. Creation assigns the id and name, then links the server in the
 * post-create step. One home method resolves any database server id, primary or backup, to a data
 * source through the entity context stored by setEntityContext; another passes an arbitrary EJB-QL
 * query to the container's select method.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DataSourceLocal;
import com.syratec.inf.interfaces.DataSourceLocalHome;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PrimaryDBServerLocal;
import com.syratec.inf.interfaces.PrimaryDBServerLocalHome;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public abstract class DataSourceBean implements EntityBean
{
    private static final String RCSID = "$Id$";

    private static final Logger log = Logger.getLogger(DataSourceBean.class);

    /**
     * Set by setEntityContext and cleared by unsetEntityContext; ejbHomeGetByDbServer reads it to
     * reach this bean's local home, so it must be set before that method runs.
     */
    private EntityContext context;

    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);

    public abstract String getName();
    public abstract void setName(String name);

    public abstract PrimaryDBServerLocal getPrimaryDBServer();
    public abstract void setPrimaryDBServer(PrimaryDBServerLocal sv);

    public abstract String getDbName();
    public abstract void setDbName(String dbName);

    public abstract Collection<?> ejbSelectSATSearch(String query, Object[] params) throws FinderException;


    /**
     * Home method that runs the given query through the SAT search select method.
     */
    public Collection<?> ejbHomeExecuteQL(String ejbql, Object[] arguments) throws FinderException
    {
    	// The query text and its positional arguments go to the select method unchanged, so the
    	// element type of the result depends on the query.
    	return ejbSelectSATSearch(ejbql, arguments);
    }

    public Long ejbCreate(String name, PrimaryDBServerLocal primaryDBServer)
            throws CreateException
    {
        log.debug("ejbCreate(): name = " + name + "; primaryDBServer = " + primaryDBServer);

        // The id comes from IdFactory under the DataSource key; dbName is not set here and stays
        // unset until setDbName is called.
        setId(IdFactory.getIdFor("DataSource"));
        setName(name);

        return getId();
    }


    public void ejbPostCreate(String name, PrimaryDBServerLocal primaryDBServer)
            throws CreateException
    {
        // The server relationship is set here rather than in ejbCreate because the EJB entity
        // rules forbid setting relationship fields before the post-create step.
        setPrimaryDBServer(primaryDBServer);
    }

    public void setEntityContext(EntityContext context)
    {
        this.context = context;
    }


    public void unsetEntityContext()
    {
        this.context = null;
    }

    public DataSourceLocal ejbHomeGetByDbServer (long dbServerId)
            throws FinderException, NamingException
    {
        // find its primary db server
        PrimaryDBServerLocalHome pdh =
                LocalHomes.getPrimaryDBServerHome (false);
        PrimaryDBServerLocal pdb = null;
        try
        {
            // The id is first taken as a primary server's own key; if that lookup fails it is
            // taken as a backup server and the primary it backs is looked up instead.
            pdb = pdh.findByPrimaryKey (dbServerId);
        } catch (FinderException fe)
        {
            try
            {
                pdb = pdh.findByBackupDBServer (dbServerId);
            } catch (FinderException e1)
            {
                throw new FinderException("Cannot find a primary db server for db server id = " + dbServerId);
            }
        }

        // find a data source by a primary db server
        DataSourceLocalHome dsh = (DataSourceLocalHome)context.getEJBLocalHome();
        Collection<DataSourceLocal> dslist = dsh.findByPrimaryDBServer (pdb.getId());
        if (dslist.isEmpty())
        {
            throw new FinderException("Cannot find a data source for primary db server id = " + pdb.getId());
        }
        Iterator<DataSourceLocal> iter = dslist.iterator();
        // When several data sources share the primary server, the first one the finder's
        // collection yields is returned and the rest are ignored.
        DataSourceLocal dsl = iter.next();

        return dsl;
    }
}
