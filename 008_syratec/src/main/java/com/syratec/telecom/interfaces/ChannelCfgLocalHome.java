/*
 * Local EJB home for channel configuration entities. It creates one from a ChannelCfgValue and
 * finds them by primary key, board and channel, trunk, host with billing or register group, or
 * provider.
 */
package com.syratec.telecom.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ChannelCfgLocalHome extends EJBLocalHome
{
  /**
   * This is the 'public' JNDI name used to get access to this local object.
   */
  public final static String JNDI_NAME = "ejb/five9/ChannelCfgLocal";

  /**
   * Name inside the component's java:comp/env environment, the form a bean's own local reference
   * lookup uses, unlike the global JNDI_NAME above.
   */
  public final static String COMP_NAME = "java:" + "comp/" + "env/" + "ejb/ChannelCfgLocal";

  public ChannelCfgLocal create(ChannelCfgValue value) throws CreateException;

  public ChannelCfgLocal findByPrimaryKey(Long primaryKey) throws FinderException;

  /**
   * Returns a single entity, while the other finders here return a raw Collection that callers
   * must cast element by element.
   */
  public ChannelCfgLocal findByBoardChannel(String uuid, int chanId)
      throws FinderException;

  public Collection findByBoardChannelType(String uuid, int self)
      throws FinderException;

  public Collection findByBoardTrunk(String uuid, int trunk)
      throws FinderException;

  public Collection findByHostIdBillingGroupName(Long hostId, String groupName)
      throws FinderException;

  public Collection findByHostIdDefaultBillingGroup(Long hostId, String groupName)
      throws FinderException;

  public Collection findByHostIdDefaultBillingGroupChanType(Long hostId, String groupName,
      int type) throws FinderException;

  public Collection findByHostIdRegisterGroupName(Long hostId, String groupName)
      throws FinderException;

  public Collection findByHostIdDefaultRegisterGroup(Long hostId)
      throws FinderException;
  
  public Collection findTrunkGroupsByProviderId(Long providerId) 
      throws FinderException;
}
