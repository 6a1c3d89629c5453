package com.syratec.inf.ejb;

import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.interfaces.ProviderLocal;

import java.util.Collection;

import javax.ejb.EntityBean;

/**
 * Reseller entity with no create or finder methods of its own; all fields are container-managed
 * accessors.
 */
public abstract class ResellerBean implements EntityBean {

	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract Long getId();

	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract void setId(Long id);

	/**
	 * Get Name value
	 */
	public abstract String getName();

	/**
	 * Set Name value to specified value
	 *
	 * @param name
	 */
	public abstract void setName(String name);

	/**
	 * Get Account Local
	 *
	 * @return AccountLocal
	 */
	public abstract AccountLocal getAccount();

	/**
	 * Set Account Local to specified local object
	 *
	 * @param account
	 *         Account entity Local object
	 */
	public abstract void setAccount(AccountLocal account);

	/**
	 * Get Comments value
	 */
	public abstract String getComments();

	/**
	 * Set Comments value to specified value
	 *
	 * @param comments
	 */
	public abstract void setComments(String comments);

	/**
	 * Get the Flags value
	 */
	public abstract long getFlags();

	/**
	 * Set Flags value to specified value
	 *
	 * @param flags
	 */
	public abstract void setFlags(long flags);


	/**
	 * Get Provider value
	 */
	public abstract ProviderLocal getProvider();

	/**
	 * Set Provider vlaue to specified value
	 *
	 * @param provider
	 */
	public abstract void setProvider(ProviderLocal provider);

	/**
	 * Get Partitions Collection
	 */
	public abstract Collection getPartitions();

	/**
	 * Set Partition Collection to be specified collection
	 *
	 * @param collection
	 */
	public abstract void setPartitions(Collection collection);
}
