/*
 * CMP layer for the RIS pair entity. It supplies empty EJB lifecycle callbacks and re-declares
 * each persistent accessor of RisPairBean as abstract, so the container can generate their
 * implementations. Create logic, the derived getName label and the query home method all stay in
 * the parent. The relationship accessors for the Verint environment and the domains are not
 * re-declared here and remain abstract from the parent.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class RisPairCMP
    extends RisPairBean
    implements EntityBean
{

    /**
     * The container callbacks are empty because all state lives in container-managed fields, so
     * loading, storing, activation and passivation need no bean code.
     */
    public void ejbLoad(){}
    public void ejbStore(){}
    public void ejbActivate(){}
    public void ejbPassivate(){}
    public void setEntityContext( EntityContext ctx ){}
    public void unsetEntityContext(){}


    /**
     * Removal adds no bean-side steps before the container deletes the entity.
     */
    public void ejbRemove()
        throws RemoveException
    {
    }
    
    @Override
    public abstract Long getId();
    @Override
    public abstract void setId( Long id );

    @Override
    public abstract String getEntityVersion();
    @Override
    public abstract void setEntityVersion( String value );

    @Override
    public abstract String getPrimaryUrl();
    @Override
    public abstract void setPrimaryUrl( String url );

    @Override
    public abstract boolean getSecurePrimaryUrl();
    @Override
    public abstract void setSecurePrimaryUrl( boolean secure );

    @Override
    public abstract Integer getPrimarySipRecPort();  
    @Override
    public abstract void setPrimarySipRecPort( Integer port );

    @Override
    public abstract int getPrimarySipRecTransport();
    @Override
    public abstract void setPrimarySipRecTransport( int transport );
  
    @Override
    public abstract String getSecondaryUrl();
    @Override
    public abstract void setSecondaryUrl( String url );

    @Override
    public abstract Boolean getSecureSecondaryUrl();
    @Override
    public abstract void setSecureSecondaryUrl( Boolean secure );

    @Override
    public abstract Integer getSecondarySipRecPort(); 
    @Override
    public abstract void setSecondarySipRecPort( Integer port ); 

    @Override
    public abstract Integer getSecondarySipRecTransport();
    @Override
    public abstract void setSecondarySipRecTransport( Integer transport );

    @Override
    public abstract String getOtgId();
    @Override
    public abstract void setOtgId( String otgId );

    @Override
    public abstract Long getVerintEnvId();
    @Override
    public abstract void setVerintEnvId( Long value );
    
}
