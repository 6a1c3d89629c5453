/*
 * Creates trunk configuration entities from a TrunkCfgValue and finds them by primary key, all at
 * once, or by device name paired with a trunk number or an NFAS group. COMP_NAME and JNDI_NAME are
 * the names this home is looked up under.
 */
package com.syratec.telecom.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TrunkCfgLocalHome
    extends EJBLocalHome
{

  public static final String COMP_NAME="java:comp/env/ejb/TrunkCfgLocal";
  public static final String JNDI_NAME="ejb/five9/TrunkCfgLocal";

  public TrunkCfgLocal create( TrunkCfgValue value )
      throws CreateException;

  public Collection findAll()
      throws FinderException;
  
  public TrunkCfgLocal findByAudioCodesTrunk( String deviceName, int acTrunk )
      throws FinderException;

  public Collection findByAudioCodesNfasGroup( String deviceName, int nfasGroup )
      throws FinderException;

  public TrunkCfgLocal findByPrimaryKey(Long id )
      throws FinderException;

}
