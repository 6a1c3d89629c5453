/*
 * Phone-number entity bean whose persistent fields and relations are abstract accessors that the
 * container implements. Scalar fields are copied to and from a DNISValue. Home methods turn
 * selected numbers into summaries: master/backup summaries for a partition, a lookup by name that
 * skips numbers with flag bit 17, the numbers linked to one number, and values for a list of ids.
 * Campaign assignment lives in a per-partition campaign home, and ejbRemove clears it. The entity
 * context stored by setEntityContext is what the home methods use to reach this bean's local home.
 */
package com.syratec.inf.ejb;

import com.syratec.cc.interfaces.PDCampaignInfo;
import com.syratec.cc.interfaces.PDCampaignLocalHome;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.entities.customer.SatUser;
import com.syratec.inf.acct.interfaces.DialPlanLocal;
import com.syratec.inf.interfaces.DNISInfoLocal;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DNISLocalHome;
import com.syratec.inf.interfaces.DNISValue;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MasterBackupDNISValue;
import com.syratec.inf.interfaces.NumberCategoryLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.logging.flags.DNISFlagsInfo;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.hibernate.Session;

/**
 * Abstract because the container supplies the bodies of every abstract getter and setter below as
 * persistent or relationship fields.
 */
@AdvancedSearch.Name("Phone Number")
public abstract class DNISBean implements EntityBean
{		
	/**
	 * Used by getCampaign and getDidAgentName to record runtime failures that those methods then
	 * swallow by returning null.
	 */
	private final static Logger LOG = new Logger(DNISBean.class);

    /**
     * Set by setEntityContext and cleared by unsetEntityContext; ejbHomeGetNotOverflowDNISByName
     * and ejbHomeGetLinkedDNISes read the local home from it, so they work only while a context is
     * set.
     */
    private EntityContext context;

    public abstract Long getId();
    public abstract void setId(Long uid);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String uid);

    @AdvancedSearch.Name("Number")
    public abstract String getName();
    public abstract void setName(String name);

    public abstract String getComments();
    public abstract void setComments(String comments);

    /**
     * A long bit set; bit 17 is tested in ejbHomeGetNotOverflowDNISByName.
     */
    @AdvancedSearch.LongFlags(DNISFlagsInfo.class)
    public abstract long getFlags();
    public abstract void setFlags(long flags);

    @AdvancedSearch.Name("Billing Group")
	public abstract String getGroup();
    public abstract void setGroup(String group);

    public abstract String getDateAssigned();
    public abstract void setDateAssigned(String dateAssigned);

    public abstract String getDateAvailable();
    public abstract void setDateAvailable(String dateAvailable);

    public abstract Integer getFailSipCode();
    public abstract void setFailSipCode(Integer failSipCode);

    @AdvancedSearch.Merge
    public abstract DNISInfoLocal getDNISInfo();
    public abstract void setDNISInfo(DNISInfoLocal dnisInfo);

    //number related
    public abstract NumberCategoryLocal getNumberCategory();
	public abstract void setNumberCategory(NumberCategoryLocal ncl);

	public abstract Long getNumberCategoryId();
	public abstract void setNumberCategoryId(Long uid);


    //provider related
    public abstract ProviderLocal getProvider();
	public abstract void setProvider(ProviderLocal pl);

    public abstract Long getProviderId();
	
    
    //Partition related
    @AdvancedSearch.Name("Account")
    public abstract PartitionLocal getPartition();
    public abstract void setPartition(PartitionLocal dl);

    @AdvancedSearch.Name("Account Id")
    public abstract Long getPartitionId();
    public abstract void setPartitionId(Long partitionId);

    
    //DialPlan
    @AdvancedSearch.Name("Rate Plan")
    public abstract DialPlanLocal getDialPlan();
    public abstract void setDialPlan(DialPlanLocal planLocal);

    @AdvancedSearch.Name("Rate Plan Id")
    public abstract Long getDialPlanId();
    public abstract void setDialPlanId(Long dialPlanId);
 

   //Master
    @AdvancedSearch.Ignore
	// CMR field
    public abstract DNISLocal getMasterDNIS();
    public abstract void setMasterDNIS(DNISLocal dl);
    
    //Backup
    @AdvancedSearch.Name("Backup Number")
    public abstract DNISLocal getBackupDNIS();
    public abstract void setBackupDNIS(DNISLocal dl);

    //PDC Number
    @AdvancedSearch.Ignore
    public abstract DNISLocal getPDCDNIS();
    public abstract void setPDCDNIS(DNISLocal dl);

    //BDC Number
    @AdvancedSearch.Name("Backup Data Center Number")
    public abstract DNISLocal getBDCDNIS();
    public abstract void setBDCDNIS(DNISLocal dl);

    //SMS enabled
    @AdvancedSearch.Name("SMS Enabled")
    public abstract boolean getSMSEnabled();
    public abstract void setSMSEnabled(boolean smsEnabled);

    /**
     * Builds a new value object from the scalar fields only; id, name, comments, flags, group,
     * both dates and SMS flag are copied, while relations, FailSipCode and the entity version are
     * left out, and any failure is rethrown as EJBException.
     */
    public DNISValue getDNISValue()
    {
        try
        {
            DNISValue dnisValue = new DNISValue();

            dnisValue.setId( getId() );
            dnisValue.setName( getName() );
            dnisValue.setComments( getComments() );
            dnisValue.setFlags( getFlags() );
            dnisValue.setGroup( getGroup() );
            dnisValue.setDateAssigned( getDateAssigned() );
            dnisValue.setDateAvailable( getDateAvailable() );            
            dnisValue.setSMSEnabled( getSMSEnabled() );

            return dnisValue;
        }
        catch( Exception e )
        {
            throw new EJBException( e );
        }
    }


    /**
     * Copies the same scalar fields back except the id, so a value object can never change the
     * primary key; a null argument fails inside the try and is rethrown as EJBException.
     */
    public void setDNISValue( DNISValue dnisValue )
    {
        try
        {            
            setName( dnisValue.getName() );
            setComments( dnisValue.getComments() );
            setFlags( dnisValue.getFlags() );
            setGroup( dnisValue.getGroup() );
            setDateAssigned( dnisValue.getDateAssigned() );
            setDateAvailable( dnisValue.getDateAvailable() );            
            setSMSEnabled( dnisValue.isSMSEnabled() );
        }
        catch( Exception e )
        {
            throw new EJBException( e );
        }
    }

    public abstract Collection<DNISLocal> ejbSelectPDCMasterDNISsByPartitionId(Long id) throws FinderException;
    /**
     * Takes a partition id and returns one MasterBackupDNISValue per number from
     * ejbSelectPDCMasterDNISsByPartitionId; if the select finds nothing the result is an empty
     * list and no campaign, user or partition lookup is made.
     */
    public Collection<MasterBackupDNISValue> ejbHomeGetMasterDNISsByPartitionId(Long id) {
        try {
            Collection<MasterBackupDNISValue> result = new ArrayList<MasterBackupDNISValue>();
            Collection<DNISLocal> dnisLocals = ejbSelectPDCMasterDNISsByPartitionId(id);

            if (!dnisLocals.isEmpty()) {
                // The campaign and user maps are fetched once, before the loop, and then read by
                // DNIS id for each number instead of querying per number.
                PDCampaignLocalHome cpgLH = PDCampaignUtil.getLocalHome(id);
                Map<Long, Long> dnisIdToCampaignIdMap = cpgLH.getDNISIdToCampaignIdMap();

                // The user map is scoped by the domain of the partition found by id; if that
                // partition is missing, findById throws a FinderException that is wrapped below.
                Map<Long, Long> dnisIdToUserIdMap = CustomerLocalHomes.getUserHome(id)
                        .getDNISIdToUserIdMap(LocalHomes.getPartitionHome(false).findById(id).getDomain().getId());

                DNISValue masterDNISValue;
                String backupDNISName;
                DNISLocal bdcMasterDNIS;
                DNISLocal bdcBackupDNIS;
                String bdcMasterDNISName;
                String bdcBackupDNISName;
                for (DNISLocal masterDNIS : dnisLocals) {
                    masterDNISValue = masterDNIS.getDNISValue();
                    // Backup name is null when the number has no backup.
                    backupDNISName = masterDNIS.getBackupDNIS() == null ? null : masterDNIS.getBackupDNIS().getDNISValue().getName();
                    bdcMasterDNIS = masterDNIS.getBDCDNIS();
                    // The backup data centre chain is followed two steps with a null guard at
                    // each: a master with BDC number B whose backup is C yields names B and C, and
                    // no BDC yields null for both.
                    bdcBackupDNIS = bdcMasterDNIS == null ? null : bdcMasterDNIS.getBackupDNIS();
                    bdcMasterDNISName = bdcMasterDNIS == null ? null : bdcMasterDNIS.getName();
                    bdcBackupDNISName = bdcBackupDNIS == null ? null : bdcBackupDNIS.getName();
                    // Map lookups return null for numbers that have no campaign or no user, and
                    // those nulls go straight into the summary.
                    result.add(new MasterBackupDNISValue(masterDNISValue, backupDNISName, bdcMasterDNISName, bdcBackupDNISName, dnisIdToCampaignIdMap.get(masterDNISValue.getId()), dnisIdToUserIdMap.get(masterDNISValue.getId())));
                }
            }
            return result;
        } catch (FinderException ex) {
            throw new EJBException(ex);
        }
    }

    /**
     * A null campaign id removes the number from its campaign and any other value assigns it;
     * ejbRemove uses the null form.
     */
    public void ejbHomeSetCampaignId(Long partitionId, Long dnisId, Long cpgId) {
        PDCampaignLocalHome cpgLH = PDCampaignUtil.getLocalHome(partitionId);
        if (cpgId == null) {
            cpgLH.removeDNISFromCampaign(dnisId);
        } else {
            cpgLH.assignDNISToCampaign(dnisId, cpgId);
        }
    }

    /**
     * Returns null when the number has no partition, and also when the campaign lookup throws, so
     * callers cannot tell a failure from an unassigned number.
     */
    public PDCampaignInfo getCampaign() {
        try {
            return (getPartition() != null ? PDCampaignUtil.getLocalHome(getPartition().getId()).getCampaignInfoByDNISID(getId()) : null);
        } catch (RuntimeException ex) {
            LOG.error(ex);
            return null;
        }
    }

    /**
     * Finds the name of the user whose DID is this number, through a Hibernate named query run in
     * this number's partition; null when there is no partition, no such user or an error.
     */
    public String getDidAgentName() {
        Long partitionId = getPartitionId();
        if (partitionId == null)
            return null;
        
        // The thread's previous partition id is kept and restored in finally, so the caller's
        // partition setting survives both normal returns and exceptions.
        Long oldPartitonId = EntityUtils.setPartitionIdLocal(partitionId);
        try {
            Session session = EntityUtils.getCurrentSession(partitionId);
            // uniqueResult throws a runtime exception if more than one user matches, which the
            // catch below logs and turns into null.
            SatUser user = (SatUser) session.getNamedQuery("SatUser.selectByDnisId").setParameter("dnisId", getId()).uniqueResult();
            if (user != null)
                return user.getName();
            LOG.debug("DNIS id=" + getId() + " isn't used as DID by any user");
            return null;
        } catch (RuntimeException ex) {
            LOG.error(ex);
            return null;
        } finally {
            EntityUtils.setPartitionIdLocal(oldPartitonId);
        }
    }

    /**
     * Returns the first number from findByName whose flag bit 17 is clear, in the finder's order;
     * if none qualifies, including when no number has that name, ObjectNotFoundException is
     * thrown.
     */
    public DNISLocal ejbHomeGetNotOverflowDNISByName(String name) throws ObjectNotFoundException {
        DNISLocalHome home = (DNISLocalHome) context.getEJBLocalHome();
        Collection<DNISLocal> dnises;
        try {
            dnises = home.findByName(name);
        } catch (FinderException ex) {
            throw new EJBException(ex);
        }
        for (DNISLocal dnis : dnises) {
            // flag 17 marks an overflow number
            if (FlagsUtil.isNotSet(dnis.getFlags(), 17)) {
                return dnis;
            }
        }
        throw new ObjectNotFoundException("there is no not-overflow dnis \"" + name + "\"");
    }

    public Collection<DNISValue> ejbHomeGetLinkedDNISes(Long owDnisId) throws ObjectNotFoundException {
        Collection<DNISValue> linkedDNISes = new ArrayList<DNISValue>();
        DNISLocal dnis;
        try {
            dnis = ((DNISLocalHome) context.getEJBLocalHome()).findById(owDnisId);
        } catch (ObjectNotFoundException ex) {
            throw ex;
        } catch (FinderException ex) {
            throw new EJBException(ex);
        }
        // Order of the result is backup, then BDC number, then the BDC number's backup; a number
        // with only a backup yields one element and one with nothing linked yields an empty list.
        if (dnis.getBackupDNIS() != null)
            linkedDNISes.add(dnis.getBackupDNIS().getDNISValue());
        if (dnis.getBDCDNIS() != null) {
            linkedDNISes.add(dnis.getBDCDNIS().getDNISValue());
            // The BDC number's backup is looked at only when a BDC number exists.
            if (dnis.getBDCDNIS().getBackupDNIS() != null)
                linkedDNISes.add(dnis.getBDCDNIS().getBackupDNIS().getDNISValue());
        }
        return linkedDNISes;
    }

    /**
     * Builds one EJB-QL query with the ids inlined into an IN list: ids 5 and 9 give "SELECT
     * OBJECT(o) FROM DNIS o WHERE o.id IN (5,9)"; an empty collection returns an empty list
     * without issuing a query with an empty IN list.
     */
    public Collection<DNISValue> ejbHomeGetDNISValuesByIDs(Collection<Long> ids) {
        Collection<DNISValue> values = new ArrayList<DNISValue>(ids.size());
        if (!ids.isEmpty()) {
            StringBuilder ql = null;
            for (Long id : ids) {
                // A null builder marks the first id, so the prefix is written once and commas fall
                // only between ids.
                if (ql == null) {
                    ql = new StringBuilder(256);
                    ql.append("SELECT OBJECT(o) FROM DNIS o WHERE o.id IN (");
                } else {
                    ql.append(',');
                }
                ql.append(id);
            }
            ql.append(')');
            Collection<?> locals;
            try {
                locals = ejbSelectGeneric(ql.toString(), new Object[] { });
            } catch (FinderException ex) {
                throw new EJBException(ex);
            }
            int i = 0;
            // Values follow the order the query returns, not the order of the given ids.
            for (Object obj : locals) {
                values.add(((DNISLocal) obj).getDNISValue());
            }
        }
        return values;
    }

    public abstract Collection<?> ejbSelectForItsp(String ql, Object[] args) throws FinderException;
    /**
     * Passes the caller's query and arguments straight to the container-implemented select.
     */
    public Collection<?> ejbHomeSelectForItsp(String ql, Object[] args) throws FinderException {
        return ejbSelectForItsp(ql, args);
    }
    
    public abstract Collection<?> ejbSelectGeneric(String q1, Object[] args) throws FinderException;
    /**
     * Same pass-through as above, through the generic select also used by
     * ejbHomeGetDNISValuesByIDs.
     */
    public Collection<?> ejbHomeExecuteQL(String q1, Object[] args) throws FinderException
    {
        return ejbSelectGeneric(q1, args);
    }
    
    /**
     * Draws a new id for "DNIS" and stores the number as the name; the provider is set in
     * ejbPostCreate because EJB 2.x lets relationship fields be set only after the entity exists.
     */
    public Long ejbCreate(ProviderLocal p, String number ) throws CreateException
    {
        setId( generateId() );
        setName( number );

        return getId();
    }

    public void ejbPostCreate(ProviderLocal p, String number ) throws CreateException
    {
        setProvider(p);                        
    }
    
    /**
     * Static so that an id can be drawn from the same "DNIS" sequence outside of ejbCreate.
     */
    public static Long generateId()
    {
        return IdFactory.getIdFor( "DNIS" );

    }

    /**
     * Before the entity is deleted, a number that belongs to a partition is removed from its
     * campaign; with no partition there is nothing to clear.
     */
    public void ejbRemove() throws RemoveException {
        PartitionLocal partLocal = getPartition();
        if (partLocal != null)
            ejbHomeSetCampaignId(partLocal.getId(), getId(), null);
    }

    /**
     * Keeps the context for the home methods that need the local home.
     */
    public void setEntityContext(EntityContext context) {
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }
	
}
