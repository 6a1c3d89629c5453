/*
 * Entity-local view of one stored disposition, keyed by a Long id and tied to a partition and a
 * campaign. It offers getters and setters for the same scalar fields as the value objects. It also
 * exposes email child operations that report failure through EJB create, finder and remove
 * exceptions. Whole state can be read or written at once as PDDispositionValue or
 * PDDispositionFullValue.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface PDDispositionLocal
    extends EntityLocal<Long>
{
    public Long getId( );

    public Long getPartitionId( );

    public long getFlags( );

    public void setFlags( long flags );

    public String getName( );

    public void setName( String name );

    public String getDescription( );

    public void setDescription( String description );

    public String getReplyTo( );

    public void setReplyTo( String replyTo );

    /**
     * These mirror the value object's email methods but work on stored emails. Each one signals
     * failure with its own checked exception.
     */
    public void addPDEmail( PDEmailValue added ) throws CreateException;    

    public void updatePDEmail( PDEmailValue updated ) throws FinderException;    

    public void removePDEmail( PDEmailValue removed ) throws RemoveException;

    public Collection<PDEmailValue> findEmails( ) throws FinderException;

    public long getTimeout( );

    public void setTimeout( long timeout );

    public byte getAttempts( );

    public void setAttempts( byte attempts );

    public long getSystemResult( );

    public void setSystemResult( long systemResult );

    public PDCampaignLocal getPDCampaign( );

    public PDDispositionValue getPDDispositionValue( );
    
    /**
     * The full value gathers scalar fields and children in one object. Its setter takes a full
     * value in the other direction.
     */
    public PDDispositionFullValue getPDDispositionFullValue( );

    public void setPDDispositionFullValue( PDDispositionFullValue value );

    /**
     * @return a collection of dial profiles that are used in this disposition
     */
    public Collection<Long> getDialProfilesUsedInt( );

    /**
     * @return a collection of connectors that use this disposition
     */
    public Collection<Long> getConnectorsUsedIn( );
}
