package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.VerintEnvLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;
import com.syratec.util.StrUtils;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Entity bean for a primary/secondary URL pair. The container implements the abstract accessors,
 * and RisPairCMP redeclares them.
 */
public abstract class RisPairBean implements EntityBean
{

    //
    // constants
    // =========================================================================

    private static final Logger LOG = Logger.getLogger( RisPairBean.class );
    /**
     * the name of this entity.
     */
    public static final String ENTITY_NAME = "RisPair";

    //
    // persistent fields
    // =========================================================================

    public abstract Long getId();

    public abstract void setId( Long  value );

    /**
     * @return a short description built from the OTG ID and the URLs
     */
    public String getName(){

        // For example, a null OTG ID and only a primary URL gives "[--] " followed by the primary
        // URL cropped at 50.
        StringBuilder sb = new StringBuilder();
        // A null OTG ID is shown as "--", so the description always opens with a bracketed tag.
        sb.append( "[" ).append( this.getOtgId() == null ? "--" : this.getOtgId() ).append( "]" );

        //
        // setup using Primary Url
        if ( getSecondaryUrl() == null ){
            sb.append( " " ).append( StrUtils.crop( this.getPrimaryUrl(), 50, "..." ) );
        }

        //
        // setup using Primary & Secondary Url
        else{
            sb.append( " " ).append( StrUtils.crop( this.getPrimaryUrl(), 25, "..." ) );
            sb.append( " " ).append( StrUtils.crop( this.getSecondaryUrl(), 25, "..." ) );
        }

        return sb.toString();
    }

    public abstract String getEntityVersion();

    /**
     * @see #getEntityVersion()
     */
    public abstract void setEntityVersion( String value );

    @AdvancedSearch.Name( "Primary URL" )
    public abstract String getPrimaryUrl();

    public abstract void setPrimaryUrl( String url );

    /**
     * @return true if the Primary URL uses SSL.
     */
    @AdvancedSearch.Name( "Secure Primary URL" )
    public abstract boolean getSecurePrimaryUrl(); 
    
    /**
     * @see #getSecurePrimaryUrl()
     */
    public abstract void setSecurePrimaryUrl( boolean secure );

    /**
     * @return the SIPREC port for the Primary Verint Recorder.
     */
    @AdvancedSearch.Name( "Primary SIPREC Port" )
    public abstract Integer getPrimarySipRecPort();  
    
    /**
     * @see #getPrimarySipRecPort()
     */
    public abstract void setPrimarySipRecPort( Integer port );

    /**
     * @return the SIPREC transport mode for the Primary Verint Recorder.
     */
    public abstract int getPrimarySipRecTransport();  
    
    /**
     * @see #getPrimarySipRecTransport()
     */
    public abstract void setPrimarySipRecTransport( int transport );
    
    /**
     * The secondary fields are all boxed and may be null. A null secondary URL makes getName
     * describe the primary URL alone.
     */
    @AdvancedSearch.Name( "Secondary URL" )
    public abstract String getSecondaryUrl();    

    public abstract void setSecondaryUrl( String url );

    /**
     * @return true if the Secondary URL uses SSL.
     */
    @AdvancedSearch.Name( "Secure Secondary URL" )
    public abstract Boolean getSecureSecondaryUrl();
    
    /**
     * @see #getSecureSecondaryUrl()
     */
    public abstract void setSecureSecondaryUrl( Boolean secure );

    /**
     * @return the SIPREC port for the Secondary Verint Recorder.
     */
    @AdvancedSearch.Name( "Secondary SIPREC Port" )
    public abstract Integer getSecondarySipRecPort(); 
   
    /**
     * @see #getSecondarySipRecPort()
     */
    public abstract void setSecondarySipRecPort( Integer port );
    
    /**
     * @return the SIPREC transport mode for the Secondary Verint Recorder.
     */
    public abstract Integer getSecondarySipRecTransport();
    
    /**
     * @see #getSecondarySipRecTransport()
     */
    public abstract void setSecondarySipRecTransport( Integer transport );

    @AdvancedSearch.Name( "OTG ID" )
    public abstract String getOtgId();

    public abstract void setOtgId( String otgId );

    @AdvancedSearch.Name( "Verint Environment" )
    public abstract VerintEnvLocal getVerintEnv();

    /**
     * @param env_l the Verint environment this pair belongs to
     */
    public abstract void setVerintEnv( VerintEnvLocal env_l );

    abstract public Long getVerintEnvId();

    abstract public void setVerintEnvId( Long id );


    //
    // relational fields
    // =========================================================================
    public abstract Collection<DomainLocal> getDomains();
    public abstract void setDomains( Collection<DomainLocal> domains );
    
    
    //
    // home interface
    // =========================================================================

    public abstract Collection<?> ejbSelectSATSearch( String query, Object[] args ) throws FinderException;

    /**
     * Home method that gives clients the ejbSelect query, which EJB does not expose directly. The
     * query string and arguments pass through unchanged.
     */
    public Collection<?> ejbHomeExecuteQL( String querystr, Object[] args ) throws FinderException{
        return ejbSelectSATSearch( querystr, args );
    }

    //
    // create & finder methods
    // =========================================================================
    public Long ejbCreate( VerintEnvLocal env_l, String primaryUrl, boolean securePrimaryUrl, int primarySipRecTransport, String otgId )
        throws CreateException
    {
        // The FieldAppender is only built when debug logging is on, so normal creates skip the
        // string work.
        if( LOG.isDebugEnabled() ){
            FieldAppender fa = new FieldAppender();
            fa.append( "verintEnv", env_l );
            fa.append ("primaryUrl", primaryUrl );
            fa.append( "securePrimaryUrl", securePrimaryUrl );
            fa.append( "primarySipRecTransport", primarySipRecTransport );
            fa.append( "otgId", otgId );
            LOG.debug( "ejbCreate(): " + fa );
        }

        // The id is assigned before the other fields and is also the value returned as the primary
        // key. The key passed to IdFactory is the same text as ENTITY_NAME.
        setId( IdFactory.getIdFor( "RisPair" ) );
        setPrimaryUrl( primaryUrl );
        // Secondary URL fields, the port and the domains are not set here. They stay unset until a
        // caller assigns them.
        setSecurePrimaryUrl( securePrimaryUrl );
        setPrimarySipRecTransport( primarySipRecTransport );
        setOtgId( otgId );

        return getId();
    }

    /**
     * Parameters must mirror ejbCreate exactly, as the container pairs the two methods by
     * signature.
     */
    public void ejbPostCreate( VerintEnvLocal env_l, String primaryUrl, boolean securePrimaryUrl, int primarySipRecTransport, String otgId )
        throws CreateException
    {
        // Relationship fields cannot be set in ejbCreate under CMP rules, so the environment link
        // is made here, after the entity exists.
        setVerintEnv( env_l );
    }
}
