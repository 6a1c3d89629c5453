/*
 * Wraps one FTP destination by primary key and exposes it as an FTPDestinationValue. Writes pass
 * the current session to the entity so it can resolve related records while applying the value.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FTPDestinationLocal;
import com.syratec.datamodel.entities.customer.FTPDestination;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FTPDestinationValue;

public class FTPDestinationLocalImpl extends EntityLocalObject< FTPDestination, FTPDestinationLocal, Long > implements FTPDestinationLocal
{
    @Override
    public Long getId()
    {
        // Answers from the wrapper's primary key rather than from the entity's getId().
        return getPrimaryKey();
    }
        
    @Override
    public FTPDestinationValue getFTPDestinationValue()
    {
        return getEntity().getFTPDestinationValue();
    }
        
    @Override
    public void setFTPDestinationValue( FTPDestinationValue ftpDestinationValue )
    {
        getEntity().setFTPDestinationValue( ftpDestinationValue, getCurrentSession() );
    }     
}
