/*
 * Local EJB home for board configurations. It creates a board from its host, manuf, type and name,
 * and finds boards by name, by host, by manuf within a host, by primary key, or all at once.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface BoardCfgLocalHome extends EJBLocalHome, QLExecutor
{
  /**
   * COMP_NAME is looked up in the caller's component environment under java:comp/env, while
   * JNDI_NAME is a separate name outside it.
   */
  final String COMP_NAME="java:comp/env/ejb/BoardCfgLocal";
  final String JNDI_NAME="ejb/five9/BoardCfgLocal";

  BoardCfgLocal create( HostLocal host, int manuf, int type, String name) throws CreateException;

  Collection/*<BoardCfgLocal>*/    findAll               ()                              throws FinderException;
  /**
   * Under the EJB rules, a single-object finder like this one throws a FinderException when no
   * board matches, rather than returning null.
   */
  BoardCfgLocal     findByName             (String id)                         throws FinderException;
	Collection/*<BoardCfgLocal>*/    findBoardsByManuf         (Long hostId, int manuf)       throws FinderException;
	Collection/*<BoardCfgLocal>*/    findBoardsByHost       (Long hostId)       throws FinderException;
  BoardCfgLocal     findByPrimaryKey      (Long id)                         throws FinderException;
}
