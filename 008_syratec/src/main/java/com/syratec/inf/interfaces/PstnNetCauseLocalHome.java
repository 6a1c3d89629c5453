/*
 * Local home for net cause mappings that is also a QLExecutor. It creates a mapping under a
 * carrier group with a net cause and dial event. Its finders look one up by carrier group id and
 * net cause, or list those for one carrier group, all mappings, or one by Long key.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.CarrierGroupLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PstnNetCauseLocalHome extends EJBLocalHome, QLExecutor {

  public static final String COMP_NAME = "java:comp/env/ejb/PstnNetCauseLocal";
  public static final String JNDI_NAME = "ejb/five9/PstnNetCauseBeanLocal";

  public PstnNetCauseLocal create(CarrierGroupLocal parentCarrierGroup, int netCause, int dialEvent) throws CreateException;
  /**
   * Single-object finder: under EJB rules, no match raises ObjectNotFoundException, a
   * FinderException subtype, rather than returning null.
   */
  public PstnNetCauseLocal findByCarrierGroupIdNetCause(long carrierGroupId,  int netCause) throws FinderException;
  public Collection findByCarrierGroupId(long carrierGroupId) throws FinderException;
  public Collection findAll() throws FinderException;
  public PstnNetCauseLocal findByPrimaryKey(Long pk) throws FinderException;
}
