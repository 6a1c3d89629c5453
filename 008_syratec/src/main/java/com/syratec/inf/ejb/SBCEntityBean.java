package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SBCEntityEndpointLocal;
import com.syratec.inf.interfaces.SBCEntityTrunkGroupLocal;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.sat.AdvancedSearch;
import com.google.common.base.Throwables;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * SBC entity bean. The REST password itself is kept in the main customer vault, and only its
 * secret id is persisted here.
 */
public abstract class SBCEntityBean implements EntityBean {

	/**
	 * dataCenterLocal is unused here because relationships can only be set in ejbPostCreate.
	 */
	public Long ejbCreate(String name, DataCenterLocal dataCenterLocal) throws CreateException {
		// primary key values
		setId(IdFactory.getIdFor("SBCEntity"));

		setName(name);

		return getId();
	}

	public void ejbPostCreate(String name, DataCenterLocal dataCenterLocal) throws CreateException {
		//
		// relational dependencies
		// =========================================================================

		// store data center
		setDataCenter(dataCenterLocal);
	}

	/**
	 * Removing the entity also clears the vault secret. Subclasses that override this must call it
	 * to keep that cleanup.
	 */
	public void ejbRemove() throws RemoveException, EJBException, RemoteException {
		// clear the password from the vault
		clearRESTPassword();
	}

	
	//
	// local store
	// =========================================================================	
	public abstract Long getId();
	public abstract void setId( Long id );

	public abstract String getName();
	public abstract void setName( String name );

	@AdvancedSearch.Ignore
	public abstract String getEntityVersion();

	/**
	 * @see #getEntityVersion()
	 */
	public abstract void setEntityVersion( String value );
	
	public abstract String getDescription(); 
	public abstract void setDescription( String desc );	
	
	
	/**
	 * @see #getRESTPasswordSecretId()
	 */
	public abstract void setRESTPasswordSecretId( Long id );
	/**
	 * @see #setRESTPasswordSecretId(Long)
	 */
	@AdvancedSearch.Ignore
	public abstract Long getRESTPasswordSecretId();

	
	/**
	 * @see #getRESTUserName()
	 */
	public abstract void setRESTUserName( String name );

	/**
	 * @see #setRESTUserName( String )
	 */
	@AdvancedSearch.Name( "REST User Name" )
	public abstract String getRESTUserName();
	
	
	//
	// relational fields
	// =========================================================================
	public abstract void setDataCenter(DataCenterLocal dataCenter);
	public abstract DataCenterLocal getDataCenter();
	public abstract Long getDataCenterId();
	public abstract void setDataCenterId(Long dataCenterId);
	
	public abstract void setTrunkGroups(Collection<SBCEntityTrunkGroupLocal> trunkGroups);
	public abstract Collection<SBCEntityTrunkGroupLocal> getTrunkGroups();
	
	public abstract void setEndpoints(Collection<SBCEntityEndpointLocal> endpoints);
	public abstract Collection<SBCEntityEndpointLocal> getEndpoints();

	
	/**
	 * @return the password for the REST account of the SBC.
	 */
	public String getRESTPassword() {
		// retrieve the secret id from local storage, along with a reference
		// to the main vault secret store.
		
		SecretStore sStore = getMainSecretStore(true);
		// The entity id is the vault path and the stored secret id is the key, so both are needed
		// to read.
		Long pathId = getId();
		Long storeId = getRESTPasswordSecretId();
		
		// A null secret id means no password was ever set or it was cleared. In that case null is
		// returned without touching the vault.
		if (storeId != null) {
			return sStore.readSecret(storeId, pathId);
		
		} else {
			// no password yet
			return null;
		}
	}


	/**
	 * Stores a copy of the password in the main customer vault and updates the local id.
	 * A null value removes the current password.
	 * 
	 * @param value
	 *            the password
	 */
	public void setRESTPassword(String value) {
		// get the secret id and a reference to the secret store
		Long pathId = getId();
		// There are four cases. With an existing id and a value, the secret is updated in place
		// and the id is kept. With an existing id and null, the secret is cleared. With no id and
		// a value, a new secret is written and its id stored. With no id and null, nothing
		// happens.
		Long storeId = getRESTPasswordSecretId();
		SecretStore sStore = getMainSecretStore(true);
		
		// REST password currently set?
		if (storeId != null) {
			// update the current one
			if (value != null) {
				sStore.updateSecret(storeId, value, pathId);
			
			} else{   
			    // remove the current password since a null value was passed in and a secret ID is present
			    clearRESTPassword();
			}

		} else if (value != null) {
			// store it for the first time and get the storeId
			setRESTPasswordSecretId(sStore.writeSecret(value, pathId));
		}
	}	


	//
	// home interface
	// =========================================================================
	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;


	public Collection<?> ejbHomeExecuteQL( String querystr, Object[] args ) throws FinderException{
		return ejbSelectSATSearch( querystr, args );
	}
	
	
	// private methods
	// =========================================================================
	/**
	 * Remove the current REST password from the main vault. Executes a dummy finder query
	 * before deleting the secret.
	 */
	private void clearRESTPassword() {
		// The id is read before the field is nulled, because the vault delete below still needs
		// it.
		try {
			Long secretId = getRESTPasswordSecretId();
			setRESTPasswordSecretId(null);
			// dummy finder query, matches no rows
			ejbSelectSATSearch("SELECT OBJECT(o) FROM SBCEntity o WHERE o.id = -1", new Object[0]);

			// remove the secret from the main store
			getMainSecretStore(true).deleteSecret(secretId);
		} catch (FinderException e) {
			// The checked FinderException is rethrown unchecked, so clearRESTPassword declares no
			// exceptions.
			throw Throwables.propagate(e);
		}
	}


	/**
	 * Every caller in this class passes true, so reads also get a read-write store.
	 */
	private SecretStore getMainSecretStore(boolean readWrite) {
		return CustomerVaultUtils.getMainSecretStore(readWrite);
	}
	
}
