/*
 * Home interface for creating and finding PrimaryDBServerLocal beans. COMP_NAME is the
 * component-environment lookup name and JNDI_NAME the global binding. Finders returning Collection
 * may yield many or no beans. Those returning one bean follow EJB rules and raise a
 * FinderException when nothing matches.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.ejb.DBServerRole;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PrimaryDBServerLocalHome extends EJBLocalHome {
   public static final String COMP_NAME = "java:comp/env/ejb/PrimaryDBServerLocal";
   public static final String JNDI_NAME="ejb/five9/PrimaryDBServerLocal";

   /**
    * A new bean needs both its database server and its role bean.
    */
   public PrimaryDBServerLocal create(DBServerLocal dBServer, DBServerRoleLocal role)
      throws CreateException;
   public Collection findAll()
      throws FinderException;
   public Collection findAllHaEnabled()
      throws FinderException;
   /**
    * Matches on the role's id, while getByRole takes a DBServerRole value.
    */
   public Collection findByDBServerRole(Long role)
      throws FinderException;
   public PrimaryDBServerLocal findByDBServer(Long dbServerId)
         throws FinderException;
   public PrimaryDBServerLocal findByBackupDBServer(Long backupDBServerId)
      throws FinderException;
   public PrimaryDBServerLocal findByPrimaryKey(Long id)
      throws FinderException;
   public Collection getByRole(DBServerRole role
         ) throws FinderException;

}
