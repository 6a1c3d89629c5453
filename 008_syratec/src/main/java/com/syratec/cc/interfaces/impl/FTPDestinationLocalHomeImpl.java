/*
 * Creates, finds and lists the FTP destinations that belong to a domain. create first makes the
 * destination's credentials through the credentials home for the same partition. It then links
 * them to a new FTPDestination and persists it in the current Hibernate session. The two single
 * finders look up an id with a named query, throw ObjectNotFoundException when nothing matches,
 * and wrap the id in a local object. findValuesByDomainId instead returns detached value objects.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FTPDestinationLocal;
import com.syratec.cc.interfaces.FTPDestinationLocalHome;
import com.syratec.cc.interfaces.FileTransferCredentialsLocal;
import com.syratec.cc.interfaces.FileTransferCredentialsUtil;
import com.syratec.datamodel.entities.customer.FTPDestination;
import com.syratec.datamodel.entities.customer.FileTransferCredentials;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FTPDestinationValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class FTPDestinationLocalHomeImpl 
    extends EntityHomeObject<FTPDestination, FTPDestinationLocal, FTPDestinationLocalImpl, Long>
    implements FTPDestinationLocalHome
{
    /**
     * Binds the key to this home's partition so the wrapper works against the same partition as
     * the home.
     */
    private FTPDestinationLocal createLocalObject( Long primaryKey ) 
    {
        return EntityLocalObject.createLocalObject( FTPDestinationLocalImpl.class, getPartitionId(), primaryKey );
    }

    @Override
    public FTPDestinationLocal create( Long domainId, FTPDestinationValue value ) throws CreateException
    {
        // Credentials are created before the destination because the destination must point at
        // them. If this throws CreateException, no destination is persisted.
        FileTransferCredentialsLocal fileTransferCredentialsLocal = FileTransferCredentialsUtil.getLocalHome( getPartitionId() ).create( domainId, value.getCredentials() );
        Session session = getCurrentSession();
        // Session.load gets a reference by the credentials' key without re-reading the row, so it
        // can be used as the association.
        FileTransferCredentials fileTransferCredentials = (FileTransferCredentials)session.load( FileTransferCredentials.class, fileTransferCredentialsLocal.getPrimaryKey() );
        
        FTPDestination entity = new FTPDestination();
        entity.setName( value.getName() );
        entity.setFilenamesPrefix( value.getFilenamesPrefix() );       
        // The time zone is stored as its ID string, for example "Europe/Paris" from
        // TimeZone.getID(). A null time zone stores null.
        entity.setTimeZoneString( value.getTimeZone() != null ? value.getTimeZone().getID() : null );
        entity.setDomainId( domainId );       
        entity.setFileTransferCredentials( fileTransferCredentials );
       
        session.persist( entity );
        // The id is read after persist, so this relies on persist having assigned it by this
        // point.
        return createLocalObject( entity.getId() );
    }    
        
    @Override
    public FTPDestinationLocal findByNameDomainId( String name, Long domainId ) throws FinderException
    {
        // uniqueResult returns null when no row matches. Hibernate throws NonUniqueResultException
        // if more than one row matches.
        Long id = (Long)getNamedQuery( "FTPDestination.findIdByNameDomainId" )
            .setParameter( "name", name )
            .setParameter( "domainId", domainId )
            .uniqueResult();
        if( id == null )
        {
            // ObjectNotFoundException is a FinderException, which matches the declared throws
            // clause.
            throw new ObjectNotFoundException( "Unable to find FTPDestination by name '" + name + "' and domainId " + domainId );
        }
        return createLocalObject( id );
    }
    
    @Override
    public FTPDestinationLocal findByIdDomainId( Long id, Long domainId ) throws FinderException
    {
        // Filtering by both id and domain means an id that belongs to another domain is reported
        // as not found, not returned.
        Long localId = (Long)getNamedQuery( "FTPDestination.findIdByIdDomainId" )
            .setParameter( "id", id )
            .setParameter( "domainId", domainId )
            .uniqueResult();
        if( localId == null )
        {
            throw new ObjectNotFoundException( "Unable to find FTPDestination by ID " + id + " and domainId " + domainId );
        }
        return createLocalObject( localId );
    }



    @Override
    public Collection< FTPDestinationValue > findValuesByDomainId( Long domainId )
    {
        // Loads full FTPDestination entities, not just ids, because each one is converted to a
        // value object below.
        List< ? > res = getNamedQuery( "FTPDestination.findByDomainId" ).setParameter( "domainId", domainId ).list();
        // Sized to the result count; a domain with no destinations yields an empty list, never
        // null.
        List< FTPDestinationValue > values = new ArrayList< FTPDestinationValue >( res.size() );
        for( Object name : res )
        {
             values.add( ( (FTPDestination)name ).getFTPDestinationValue() );
        }
        return values;
    }
}
