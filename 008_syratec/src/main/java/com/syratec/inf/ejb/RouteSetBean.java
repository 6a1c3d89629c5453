/*
 * Route set entity owned by a domain. ejbCreate draws the primary key from IdFactory and stores
 * the name, and ejbPostCreate then links the domain. Besides the domain relationship, the entity
 * exposes the raw domain id as its own field. ejbHomeExecuteQL passes any query string and
 * arguments straight to the container-implemented ejbSelectSATSearch.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class RouteSetBean implements EntityBean
{


    //
    // constants
    // =========================================================================

    private static final String RCSID = "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/inf/ejb/NASBean.java#1 $";

    private static final Logger LOG = Logger.getLogger( NASBean.class );

    //
    // CMP fields
    // =========================================================================

    public abstract Long getId();
    public abstract void setId( Long  value );

    public abstract String getEntityVersion();
    /**
     * @see #getEntityVersion()
     */
    public abstract void setEntityVersion( String value );

    public abstract String getName();
    public abstract void setName( String name );

    //
    // relational fields
    // =========================================================================
    public abstract DomainLocal getDomain();
    public abstract void setDomain( DomainLocal domain_l );
  

    /**
     * @return the local ID of the Domain this route set belongs to.
     */
    public abstract Long getDomainId();

    public abstract void setDomainId( Long val );

    //
    // home interface
    // =========================================================================
    public abstract Collection<?> ejbSelectSATSearch( String query, Object[] args )
            throws FinderException;    

    /**
     * This home method exposes the select method to clients, since ejbSelect methods cannot be
     * called from outside the bean.
     */
    public Collection<?> ejbHomeExecuteQL( String querystr, Object[] args )
            throws FinderException
    {
        return ejbSelectSATSearch( querystr, args );
    }

    //
    // create & finder methods
    // =========================================================================

    public Long ejbCreate( DomainLocal domain_l, String name ) throws CreateException {
        // The guard keeps the FieldAppender from being built when debug logging is off.
        if( LOG.isDebugEnabled() ){
            FieldAppender fa = new FieldAppender();
            fa.append( "domain", domain_l );
            fa.append( "name", name );
            LOG.debug( "ejbCreate(): " + fa );
        }

        // The key comes from IdFactory under the name "RouteSet" and is returned as the primary
        // key.
        setId( IdFactory.getIdFor( "RouteSet" ) );
        setName( name );

        return getId();
    }

    public void ejbPostCreate( DomainLocal domain_l, String name ) throws CreateException {
        // The domain link is set here rather than in ejbCreate because relationship fields may
        // only be assigned once the new entity has its identity.
        setDomain( domain_l );
    }
}
