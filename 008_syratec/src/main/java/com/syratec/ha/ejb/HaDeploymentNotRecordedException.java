package com.syratec.ha.ejb;

import javax.ejb.FinderException;

/**
 * Thrown when HaManager has not yet recorded a deployment decision for a domain.
 */
public final class HaDeploymentNotRecordedException extends FinderException 
{


    private static final long serialVersionUID = 4750181191797701240L;

    private static final String RCSID = "$Id$";
    
    public HaDeploymentNotRecordedException() 
    {
        super();
    }
    /**
     * The domain id is put only into the message.
     */
    public HaDeploymentNotRecordedException(Object domainId) 
    {
        super("HaManager has not yet recorded deployment desision for domain " + domainId);
    }
}
