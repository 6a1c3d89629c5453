/*
 * Local home for operand entities, which creates one from an HAOperandFullValue and finds one by
 * primary key or by operation id plus a type name given as a String. The two constants are the
 * component-environment and global JNDI names used for lookup.
 */
package com.syratec.ha.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface HAOperandLocalHome extends EJBLocalHome {
    public static final String COMP_NAME = "java:comp/env/ejb/HAOperandLocal";
    public static final String JNDI_NAME = "ejb/five9/ha/HAOperandLocal";

    public HAOperandLocal create( HAOperandFullValue haoValue )
            throws CreateException;

    public HAOperandLocal findByOperationIdType( Long haoId, String type )
            throws FinderException;

    public HAOperandLocal findByPrimaryKey( java.lang.Long aLong )
            throws FinderException;
}
