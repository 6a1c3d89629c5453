/*
 * Home interface for disposition emails, offering lookup by primary key only.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

public interface PDEmailLocalHome
    extends EntityHome<Long>
{
    public PDEmailLocal findByPrimaryKey( Long id )
            throws FinderException;
}
