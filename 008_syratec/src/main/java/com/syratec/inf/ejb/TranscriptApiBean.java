/*
 * Stores a transcript API URL with a note, the Verint environment it belongs to, and two
 * collections of domains; the container implements the abstract accessors. ejbCreate takes the id
 * from IdFactory under ENTITY_NAME and sets the URL and note. The environment link is set
 * afterwards in ejbPostCreate. ejbHomeExecuteQL passes a query string and its arguments straight
 * to the container's select method. The AdvancedSearch.Name annotations give the labels under
 * which URL, note and environment appear in searches.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Entity bean for a transcript API URL of a Verint environment. The container implements the
 * abstract accessors.
 */
public abstract class TranscriptApiBean implements EntityBean
{

    //
    // constants
    // =========================================================================

    private static final Logger LOG = Logger.getLogger( TranscriptApiBean.class );
    /**
     * the name of this entity.
     */
    public static final String ENTITY_NAME = "TranscriptApi";

    //
    // persistent fields
    // =========================================================================

    public abstract Long getId();

    public abstract void setId( Long value );

    /**
     * @return the URL, which names the transcript API
     */
    public String getName(){
        // Has no field of its own, so changing the URL changes the name as well.
        return getUrl();
    }

    public abstract String getEntityVersion();

    public abstract void setEntityVersion( String value );

    @AdvancedSearch.Name( "URL" )
    public abstract String getUrl();

    public abstract void setUrl( String url );

    @AdvancedSearch.Name( "Note" )
    public abstract String getNote();

    public abstract void setNote( String note );

    @AdvancedSearch.Name( "Verint Environment" )
    public abstract VerintEnvLocal getVerintEnv();

    public abstract void setVerintEnv( VerintEnvLocal env_l );

    abstract public Long getVerintEnvId();

    abstract public void setVerintEnvId( Long id );


    //
    // relational fields
    // =========================================================================
    public abstract Collection<DomainLocal> getPdcDomains();
    /**
     * Relationship collections: the container keeps them in step with the domain side of each
     * relation.
     */
    public abstract void setPdcDomains( Collection<DomainLocal> domains );

    public abstract Collection<DomainLocal> getBdcDomains();
    public abstract void setBdcDomains( Collection<DomainLocal> domains );


    //
    // home interface
    // =========================================================================

    public abstract Collection<?> ejbSelectSATSearch( String query, Object[] args ) throws FinderException;

    /**
     * Home method: the container's select method runs the query text with the positional
     * arguments, and the element type of the result depends on that query.
     */
    public Collection<?> ejbHomeExecuteQL( String querystr, Object[] args ) throws FinderException{
        return ejbSelectSATSearch( querystr, args );
    }

    //
    // create & finder methods
    // =========================================================================
    public Long ejbCreate( VerintEnvLocal env_l, String url, String note )
        throws CreateException
    {
        // The field dump is built only when debug logging is on, so ordinary creates skip the
        // string work.
        if( LOG.isDebugEnabled() ){
            FieldAppender fa = new FieldAppender();
            fa.append( "verintEnv", env_l );
            fa.append( "url", url );
            fa.append( "note", note );
            LOG.debug( "ejbCreate(): " + fa );
        }

        // The id is set before ejbCreate returns; the returned value is the primary key the
        // container registers for the new entity.
        setId( IdFactory.getIdFor( ENTITY_NAME ) );
        setUrl( url );
        setNote( note );

        return getId();
    }

    /**
     * Takes the same arguments as ejbCreate, since the container calls the pair with one argument
     * list.
     */
    public void ejbPostCreate( VerintEnvLocal env_l, String url, String note )
        throws CreateException
    {
        // Relationship fields are set once the entity exists.
        setVerintEnv( env_l );
    }
}
