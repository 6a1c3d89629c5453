/*
 * Persists an HA operation entity and its links to domains, hosts, providers, data centers, backup
 * groups and operands, and converts it to and from value objects. Each add or remove method looks
 * up the related entity through its local home from the key in a value object, then changes the
 * matching relation collection. Operands differ: they are created on add and deleted on remove,
 * not just linked. The two getters copy fields and every relation into a fresh value object, kept
 * in a field until passivation clears it. The setter replays a write value's added, removed and
 * updated lists through the same add, remove and update methods, inside one Required transaction.
 */
package com.syratec.ha.ejb;

import com.syratec.ha.interfaces.HAOperandFullValue;
import com.syratec.ha.interfaces.HAOperandLocal;
import com.syratec.ha.interfaces.HAOperandLocalHome;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.ha.interfaces.HAOperationWriteValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.BackupGroupBeanPK;
import com.syratec.inf.interfaces.BackupGroupKeyValue;
import com.syratec.inf.interfaces.BackupGroupLocal;
import com.syratec.inf.interfaces.BackupGroupLocalHome;
import com.syratec.inf.interfaces.DataCenterKeyValue;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DataCenterLocalHome;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;
import com.syratec.inf.interfaces.HostKeyValue;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.HostLocalHome;
import com.syratec.inf.interfaces.ProviderKeyValue;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.ProviderLocalHome;

import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * *
 * 
 * @ejb.bean
 *           name="HAOperation"
 *           jndi-name="com/syratec/ha/ejb/HAOperationHome"
 *           local-jndi-name="com/syratec/ha/ejb/HAOperationLocalHome"
 *           type="CMP"
 *           view-type="local"
 *           primkey-field="id"
 *           reentrant="false"
 * @jboss.container-configuration name="com/syratec/etl"
 * @jboss.audit created-time="createTime" created-by="createdBy" updated-time="lastUpdateTime" updated-by="lastUpdatedBy"
 * @jboss.persistence table-name="T_HAOPERATION"
 * @ejb.transaction type="Required"
 * @ejb.finder
 *             signature="java.util.Collection findUnprocessed()"
 *             unchecked="true"
 *             query="SELECT OBJECT(o) FROM HAOperation o WHERE NOT EXISTS (SELECT r FROM HAOperationResult r WHERE r.operation.id = o.id)"
 *             transaction-type="Supports"
 * @ejb.finder
 *             signature="java.util.Collection findProcessed()"
 *             unchecked="true"
 *             query="SELECT OBJECT(o) FROM HAOperation o WHERE EXISTS (SELECT r FROM HAOperationResult r WHERE r.operation.id = o.id)"
 *             transaction-type="Supports"
 * @ejb.finder
 *             signature="java.util.Collection findAll()"
 *             unchecked="true"
 *             query="SELECT OBJECT(o) FROM HAOperation o"
 *             transaction-type="Supports"
 * @ejb.finder
 *             signature="java.util.Collection findAllSortedByIdReverse()"
 *             unchecked="true"
 *             query="SELECT OBJECT(o) FROM HAOperation o ORDER BY o.id DESC"
 *             transaction-type="Supports"
 * @ejb.finder
 *             signature="java.util.Collection findAllHaviningAncestor(com.syratec.inf.interfaces.DataCenterLocal sourceDataCenter, java.lang.Long joinDataCenterId)"
 *             unchecked="true"
 *             query="SELECT OBJECT(o) FROM HAOperation o WHERE o.sourceDataCenter = ?1 AND EXISTS (SELECT jdc FROM o.dataCenters AS jdc WHERE jdc.id = ?2)" transaction-type="Supports"
 * @jonas.jdbc-mapping jdbc-field-name="id" jdbc-field-type="BIGINT" sql-type="BIGINT" not-null="true"
 * @jboss.query signature="java.util.Collection findUnprocessed()" read-ahead-strategy="on-find"
 * @jboss.query signature="java.util.Collection findProcessed()" read-ahead-strategy="on-find"
 * @jboss.query signature="java.util.Collection findAll()" read-ahead-strategy="on-find"
 * @jboss.query signature="java.util.Collection findAllSortedByIdReverse()" read-ahead-strategy="on-find"
 * @jboss.query signature="java.util.Collection findAllHaviningAncestor(com.syratec.inf.interfaces.DataCenterLocal sourceDataCenter, java.lang.Long joinDataCenterId)" read-ahead-strategy="on-find"
 */

public abstract class HAOperationCMP extends HAOperationBean implements EntityBean {

	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbActivate() {
	}

	/**
	 * Drops both cached value objects, so an instance sent back to the pool keeps no snapshot
	 * built from the entity it last served.
	 */
	public void ejbPassivate() {
		HAOperationReadValue = null;
		HAOperationWriteValue = null;
	}

	public void setEntityContext(EntityContext ctx) {
		// Passes the context on to HAOperationBean; the abstract CMP accessors used below only
		// work once the container has supplied it.
		super.setEntityContext(ctx);
	}

	public void unsetEntityContext() {
		super.unsetEntityContext();
	}

	public void ejbRemove() throws RemoveException {
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void addDomain(DomainKeyValue added) throws FinderException {
		// Only FinderException, the checked type this method declares, is rethrown as is; any
		// other failure, such as a missing home, becomes an EJBException, which the container
		// treats as a system error and rolls the transaction back.
		try {
			// The domain is matched by its Long id alone; other fields of the key value object are
			// not read.
			Long pk = added.getId();
			DomainLocalHome home = LocalHomes.getDomainHome(true);
			DomainLocal relation = home.findByPrimaryKey(pk);
			// Adding to the container-managed collection is enough to store the link; no other
			// write is needed.
			getSwitchedDomains().add(relation);

		} catch (Exception e) {
			if (e instanceof FinderException) {
				throw (FinderException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void removeDomain(DomainKeyValue removed) throws RemoveException {
		// findByPrimaryKey throws FinderException, which is not a RemoveException, so an unknown
		// domain id reaches the caller wrapped in an EJBException.
		try {
			Long pk = removed.getId();
			DomainLocalHome home = LocalHomes.getDomainHome(true);
			DomainLocal relation = home.findByPrimaryKey(pk);
			// Only the link is removed; the domain entity itself stays in place.
			getSwitchedDomains().remove(relation);

		} catch (Exception e) {
			if (e instanceof RemoveException) {
				throw (RemoveException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void addHost(HostKeyValue added) throws FinderException {
		try {
			Long pk = added.getId();
			HostLocalHome home = LocalHomes.getHostHome(true);
			HostLocal relation = home.findByPrimaryKey(pk);
			// Same pattern as addDomain: look up the host by id, then link it to this operation.
			getHosts().add(relation);

		} catch (Exception e) {
			if (e instanceof FinderException) {
				throw (FinderException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void removeHost(HostKeyValue removed) throws RemoveException {
		try {
			Long pk = removed.getId();
			HostLocalHome home = LocalHomes.getHostHome(true);
			HostLocal relation = home.findByPrimaryKey(pk);
			// As with domains, an unknown host id surfaces as an EJBException, and the host entity
			// is left untouched.
			getHosts().remove(relation);

		} catch (Exception e) {
			if (e instanceof RemoveException) {
				throw (RemoveException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void addProvider(ProviderKeyValue added) throws FinderException {
		try {
			Long pk = added.getId();
			ProviderLocalHome home = LocalHomes.getProviderHome(true);
			ProviderLocal relation = home.findByPrimaryKey(pk);
			// Links an existing provider; the provider must already exist, otherwise
			// FinderException is thrown.
			getProviders().add(relation);

		} catch (Exception e) {
			if (e instanceof FinderException) {
				throw (FinderException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void removeProvider(ProviderKeyValue removed) throws RemoveException {
		try {
			Long pk = removed.getId();
			ProviderLocalHome home = LocalHomes.getProviderHome(true);
			ProviderLocal relation = home.findByPrimaryKey(pk);
			// Unlinks the provider; the provider row is not deleted.
			getProviders().remove(relation);

		} catch (Exception e) {
			if (e instanceof RemoveException) {
				throw (RemoveException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void addDataCenter(DataCenterKeyValue added) throws FinderException {
		try {
			Long pk = added.getId();
			DataCenterLocalHome home = LocalHomes.getDataCenterHome(true);
			DataCenterLocal relation = home.findByPrimaryKey(pk);
			// Links a data center into the joined set that the ancestor finder matches on by id.
			getDataCenters().add(relation);

		} catch (Exception e) {
			if (e instanceof FinderException) {
				throw (FinderException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void removeDataCenter(DataCenterKeyValue removed) throws RemoveException {
		try {
			Long pk = removed.getId();
			DataCenterLocalHome home = LocalHomes.getDataCenterHome(true);
			DataCenterLocal relation = home.findByPrimaryKey(pk);
			// Unlinks only; a lookup miss becomes an EJBException, as in the other remove methods.
			getDataCenters().remove(relation);

		} catch (Exception e) {
			if (e instanceof RemoveException) {
				throw (RemoveException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void addBackupGroup(BackupGroupKeyValue added) throws FinderException {
		try {
			// Backup groups use a composite BackupGroupBeanPK from getPrimaryKey instead of a Long
			// id, so the whole key object is passed to the finder.
			BackupGroupBeanPK pk = added.getPrimaryKey();
			BackupGroupLocalHome home = LocalHomes.getBackupGroupHome(true);
			BackupGroupLocal relation = home.findByPrimaryKey(pk);
			getBackupGroups().add(relation);

		} catch (Exception e) {
			if (e instanceof FinderException) {
				throw (FinderException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void removeBackupGroup(BackupGroupKeyValue removed) throws RemoveException {
		try {
			BackupGroupBeanPK pk = removed.getPrimaryKey();
			BackupGroupLocalHome home = LocalHomes.getBackupGroupHome(true);
			BackupGroupLocal relation = home.findByPrimaryKey(pk);
			// Drops the link to the backup group; the group itself is kept.
			getBackupGroups().remove(relation);

		} catch (Exception e) {
			if (e instanceof RemoveException) {
				throw (RemoveException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void addHAOperand(HAOperandFullValue added) throws CreateException {
		try {
			added.getId();
			// Unlike the other add methods, the operand is not looked up but created from the full
			// value object, so every call makes a new operand row.
			HAOperandLocalHome home = LocalHomes.getHAOperandHome(true);
			HAOperandLocal relation = home.create(added);
			// The new key is written back into the caller's value object, so after
			// setHAOperationWriteValue the caller's added operands carry their assigned ids.
			added.setPrimaryKey((Long)relation.getPrimaryKey());
			getHAOperands().add(relation);

		} catch (Exception e) {
			if (e instanceof CreateException) {
				throw (CreateException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void removeHAOperand(HAOperandFullValue removed) throws RemoveException {
		// Operands are owned by the operation: the link is removed first and then the operand
		// entity itself is deleted.
		try {
			Long pk = removed.getId();
			HAOperandLocalHome home = LocalHomes.getHAOperandHome(true);
			HAOperandLocal relation = home.findByPrimaryKey(pk);
			getHAOperands().remove(relation);
			// Deletes the operand row; a RemoveException from this call is rethrown unchanged.
			relation.remove();

		} catch (Exception e) {
			if (e instanceof RemoveException) {
				throw (RemoveException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void updateHAOperand(HAOperandFullValue updated) throws FinderException {
		try {
			Long pk = updated.getId();
			HAOperandLocalHome home = LocalHomes.getHAOperandHome(true);
			HAOperandLocal relation = home.findByPrimaryKey(pk);
			// Overwrites the stored fields of an existing operand with the value object; its link
			// to this operation is not touched.
			relation.setHAOperandFullValue(updated);

		} catch (Exception e) {
			if (e instanceof FinderException) {
				throw (FinderException) e;
			} else {
				throw new EJBException(e);
			}
		}
	}

	/**
	 * Last snapshot built by getHAOperationReadValue; each call replaces it and passivation resets
	 * it to null.
	 */
	private HAOperationReadValue HAOperationReadValue = null;

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public HAOperationReadValue getHAOperationReadValue() {
		// A new object on every call, so a snapshot returned earlier is not changed by later
		// calls.
		HAOperationReadValue = new HAOperationReadValue();
		try {
			HAOperationReadValue.setId(getId());
			HAOperationReadValue.setTimestampValue(getTimestampValue());
			HAOperationReadValue.setType(getType());
			HAOperationReadValue.setCauseOperationId(getCauseOperationId());
			// The source data center is optional; when it is null the read value's source is
			// simply left unset.
			if (getSourceDataCenter() != null) {
				HAOperationReadValue.setSourceDataCenter(getSourceDataCenter().getDataCenterKeyValue());
			}
			// Each relation follows the same steps: empty the value object's set, add one key
			// value per related entity, then run its clean step.
			HAOperationReadValue.clearSwitchedDomains();
			{
				Iterator iSwitchedDomain = getSwitchedDomains().iterator();
				while (iSwitchedDomain.hasNext()) {
					// Each linked domain is loaded to produce its key value, so the work grows
					// with the number of related entities.
					HAOperationReadValue.addSwitchedDomain(((DomainLocal) iSwitchedDomain.next()).getDomainKeyValue());
				}
			}
			HAOperationReadValue.cleanSwitchedDomain();
			HAOperationReadValue.clearHosts();
			{
				Iterator iHost = getHosts().iterator();
				while (iHost.hasNext()) {
					HAOperationReadValue.addHost(((HostLocal) iHost.next()).getHostKeyValue());
				}
			}
			HAOperationReadValue.cleanHost();
			HAOperationReadValue.clearProviders();
			{
				Iterator iProvider = getProviders().iterator();
				while (iProvider.hasNext()) {
					HAOperationReadValue.addProvider(((ProviderLocal) iProvider.next()).getProviderKeyValue());
				}
			}
			HAOperationReadValue.cleanProvider();
			HAOperationReadValue.clearDataCenters();
			{
				Iterator iDataCenter = getDataCenters().iterator();
				while (iDataCenter.hasNext()) {
					HAOperationReadValue.addDataCenter(((DataCenterLocal) iDataCenter.next()).getDataCenterKeyValue());
				}
			}
			HAOperationReadValue.cleanDataCenter();
			HAOperationReadValue.clearBackupGroups();
			{
				Iterator iBackupGroup = getBackupGroups().iterator();
				while (iBackupGroup.hasNext()) {
					HAOperationReadValue.addBackupGroup(((BackupGroupLocal) iBackupGroup.next()).getBackupGroupKeyValue());
				}
			}
			HAOperationReadValue.cleanBackupGroup();
			// Operands are copied as full values, not key values, because they are owned rows
			// whose fields belong to this operation.
			HAOperationReadValue.clearOperands();
			{
				Iterator iOperand = getHAOperands().iterator();
				while (iOperand.hasNext()) {
					HAOperationReadValue.addOperand(((HAOperandLocal) iOperand.next()).getHAOperandFullValue());
				}
			}
			HAOperationReadValue.cleanOperand();
		} catch (Exception e) {
			// Any failure while reading the entity or its relations, checked or not, is wrapped,
			// so callers only ever see EJBException from this method.
			throw new EJBException(e);
		}
		return HAOperationReadValue;
	}

	/**
	 * Last snapshot built by getHAOperationWriteValue, replaced on each call and reset on
	 * passivation.
	 */
	private HAOperationWriteValue HAOperationWriteValue = null;

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public HAOperationWriteValue getHAOperationWriteValue() {
		// Holds the id plus exactly what setHAOperationWriteValue can change: type, cause
		// operation id and relations; the timestamp and source data center are left out.
		HAOperationWriteValue = new HAOperationWriteValue();
		try {
			HAOperationWriteValue.setId(getId());
			HAOperationWriteValue.setType(getType());
			HAOperationWriteValue.setCauseOperationId(getCauseOperationId());
			HAOperationWriteValue.clearSwitchedDomains();
			{
				Iterator iSwitchedDomain = getSwitchedDomains().iterator();
				while (iSwitchedDomain.hasNext()) {
					HAOperationWriteValue.addSwitchedDomain(((DomainLocal) iSwitchedDomain.next()).getDomainKeyValue());
				}
			}
			HAOperationWriteValue.cleanSwitchedDomain();
			HAOperationWriteValue.clearHosts();
			{
				Iterator iHost = getHosts().iterator();
				while (iHost.hasNext()) {
					HAOperationWriteValue.addHost(((HostLocal) iHost.next()).getHostKeyValue());
				}
			}
			HAOperationWriteValue.cleanHost();
			HAOperationWriteValue.clearProviders();
			{
				Iterator iProvider = getProviders().iterator();
				while (iProvider.hasNext()) {
					HAOperationWriteValue.addProvider(((ProviderLocal) iProvider.next()).getProviderKeyValue());
				}
			}
			HAOperationWriteValue.cleanProvider();
			HAOperationWriteValue.clearDataCenters();
			{
				Iterator iDataCenter = getDataCenters().iterator();
				while (iDataCenter.hasNext()) {
					HAOperationWriteValue.addDataCenter(((DataCenterLocal) iDataCenter.next()).getDataCenterKeyValue());
				}
			}
			HAOperationWriteValue.cleanDataCenter();
			HAOperationWriteValue.clearBackupGroups();
			{
				Iterator iBackupGroup = getBackupGroups().iterator();
				while (iBackupGroup.hasNext()) {
					HAOperationWriteValue.addBackupGroup(((BackupGroupLocal) iBackupGroup.next()).getBackupGroupKeyValue());
				}
			}
			HAOperationWriteValue.cleanBackupGroup();
			HAOperationWriteValue.clearOperands();
			{
				Iterator iOperand = getHAOperands().iterator();
				while (iOperand.hasNext()) {
					HAOperationWriteValue.addOperand(((HAOperandLocal) iOperand.next()).getHAOperandFullValue());
				}
			}
			HAOperationWriteValue.cleanOperand();
		} catch (Exception e) {
			throw new EJBException(e);
		}
		return HAOperationWriteValue;
	}

	/**
	 * @ejb.interface-method
	 * @ejb.transaction type="Required"
	 */
	public void setHAOperationWriteValue(HAOperationWriteValue valueHolder) {
		// The id, timestamp and source data center are never written here; only type, cause
		// operation id and relation changes are applied.
		try {
			setType(valueHolder.getType());
			setCauseOperationId(valueHolder.getCauseOperationId());
			{
				// Additions for each relation run before its removals, so a domain listed in both
				// ends up unlinked: it is added, then removed again.
				Iterator iSwitchedDomain = valueHolder.getAddedSwitchedDomains().iterator();
				while (iSwitchedDomain.hasNext()) {
					DomainKeyValue o = (DomainKeyValue) iSwitchedDomain.next();
					addDomain(o);
				}
			}
			{
				Iterator iSwitchedDomain = valueHolder.getRemovedSwitchedDomains().iterator();
				while (iSwitchedDomain.hasNext()) {
					DomainKeyValue o = (DomainKeyValue) iSwitchedDomain.next();
					removeDomain(o);
				}
			}
			{
				Iterator iHost = valueHolder.getAddedHosts().iterator();
				while (iHost.hasNext()) {
					HostKeyValue o = (HostKeyValue) iHost.next();
					addHost(o);
				}
			}
			{
				Iterator iHost = valueHolder.getRemovedHosts().iterator();
				while (iHost.hasNext()) {
					HostKeyValue o = (HostKeyValue) iHost.next();
					removeHost(o);
				}
			}
			{
				Iterator iProvider = valueHolder.getAddedProviders().iterator();
				while (iProvider.hasNext()) {
					ProviderKeyValue o = (ProviderKeyValue) iProvider.next();
					addProvider(o);
				}
			}
			{
				Iterator iProvider = valueHolder.getRemovedProviders().iterator();
				while (iProvider.hasNext()) {
					ProviderKeyValue o = (ProviderKeyValue) iProvider.next();
					removeProvider(o);
				}
			}
			{
				Iterator iDataCenter = valueHolder.getAddedDataCenters().iterator();
				while (iDataCenter.hasNext()) {
					DataCenterKeyValue o = (DataCenterKeyValue) iDataCenter.next();
					addDataCenter(o);
				}
			}
			{
				Iterator iDataCenter = valueHolder.getRemovedDataCenters().iterator();
				while (iDataCenter.hasNext()) {
					DataCenterKeyValue o = (DataCenterKeyValue) iDataCenter.next();
					removeDataCenter(o);
				}
			}
			{
				Iterator iBackupGroup = valueHolder.getAddedBackupGroups().iterator();
				while (iBackupGroup.hasNext()) {
					BackupGroupKeyValue o = (BackupGroupKeyValue) iBackupGroup.next();
					addBackupGroup(o);
				}
			}
			{
				Iterator iBackupGroup = valueHolder.getRemovedBackupGroups().iterator();
				while (iBackupGroup.hasNext()) {
					BackupGroupKeyValue o = (BackupGroupKeyValue) iBackupGroup.next();
					removeBackupGroup(o);
				}
			}
			{
				// Operand updates run before additions and removals, so an operand that is both
				// updated and removed is still deleted, and a newly added operand is not updated
				// in this call.
				Iterator iOperand = valueHolder.getUpdatedOperands().iterator();
				while (iOperand.hasNext()) {
					HAOperandFullValue o = (HAOperandFullValue) iOperand.next();
					updateHAOperand(o);
				}
			}
			{
				Iterator iOperand = valueHolder.getAddedOperands().iterator();
				while (iOperand.hasNext()) {
					HAOperandFullValue o = (HAOperandFullValue) iOperand.next();
					// Each added operand becomes a new row and gets its key set by addHAOperand.
					addHAOperand(o);
				}
			}
			{
				Iterator iOperand = valueHolder.getRemovedOperands().iterator();
				while (iOperand.hasNext()) {
					HAOperandFullValue o = (HAOperandFullValue) iOperand.next();
					// Removal deletes the operand entity, not only its link.
					removeHAOperand(o);
				}
			}
		} catch (Exception e) {
			// Checked exceptions from the helper methods (FinderException, CreateException,
			// RemoveException) are wrapped too, so one failing element rolls back every change
			// made earlier in this call.
			throw new EJBException(e);
		}
	}

	// Generated accessors

	public abstract Long getId();

	/**
	 * Primary key field named in primkey-field; the container maps it to a non-null BIGINT column.
	 */
	public abstract void setId(Long value);

	/**
	 * Primitive long, so the timestamp can never be null, unlike the boxed id and cause operation
	 * id.
	 */
	public abstract long getTimestampValue();

	public abstract void setTimestampValue(long value);

	public abstract Long getCauseOperationId();

	/**
	 * Boxed Long, so a null cause operation id from a write value is passed straight through to
	 * storage.
	 */
	public abstract void setCauseOperationId(Long value);
}
