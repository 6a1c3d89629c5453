package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SbcEntityValue;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Container-facing subclass. It adds a value-object view and drops the cached copy on passivation.
 */
public abstract class SBCEntityCMP 
    extends SBCEntityBean
    implements EntityBean
{
  public void ejbLoad(){}
  public void ejbStore(){}
  public void ejbActivate(){}
  /**
   * The cached value object is not persistent state, so it is dropped before passivation.
   */
  public void ejbPassivate(){
      SbcEntityValue = null;
  }
  public void setEntityContext( EntityContext ctx ){}
  public void unsetEntityContext(){}
  
  /**
   * The super call clears the REST password from the vault. Without it, the secret would outlive
   * the entity.
   */
  @Override
  public void ejbRemove() throws EJBException, RemoteException, RemoveException {
    super.ejbRemove();
  }
  

  //
  // non-persistent fields
  // =========================================================================

  private SbcEntityValue SbcEntityValue = null;
  /**
   * A fresh value object is built on every call, so the field never hands back stale data. It
   * copies the id, name, description and REST user name, but never the password or its secret id.
   */
  public SbcEntityValue getSbcEntityValue(){
      SbcEntityValue = new SbcEntityValue();
      try{
          SbcEntityValue.setId( getId() );
          SbcEntityValue.setName( getName() );
          SbcEntityValue.setDescription( getDescription() );
          SbcEntityValue.setRESTUserName( getRESTUserName() );
      }catch( Exception e ){
          // Any failure reading the fields is rethrown as a system exception.
          throw new EJBException( e );
      }

      return SbcEntityValue;
  }

  //
  // cmp fields
  // =========================================================================

  /**
   * Entity ID
   * Long
   */
  @Override
  public abstract Long getId();
  
  /**
   * Entity ID
   * Long
   */
  @Override
  public abstract void setId( Long id );
  
  /**
   * Entity Name
   * String
   */
  @Override
  public abstract String getName();
  
  /**
   * Entity Name
   * String
   */
  @Override
  public abstract void setName( String name );
  
  /**
   * Entity Version
   * String
   */
  @Override
  public abstract String getEntityVersion();
  
  /**
   * Entity Version
   * String
   */
  @Override
  public abstract void setEntityVersion( String value );  
  
  /**
   * Entity Description
   * String
   */
  @Override
  public abstract String getDescription();

  /**
   * Entity Description
   * String
   */
  @Override
  public abstract void setDescription( String desc );
  
  /**
   * Secret ID for REST password
   * Long
   */
  @Override
  public abstract Long getRESTPasswordSecretId();

  /**
   * Secret ID for REST password
   * Long
   */
  @Override
  public abstract void setRESTPasswordSecretId( Long id );
  
  /**
   * Username for REST authentication
   * String
   */
  @Override
  public abstract String getRESTUserName();
  
  /**
   * Username for REST authentication
   * String
   */
  @Override
  public abstract void setRESTUserName( String name );


  /**
   * Entity DataCenter ID
   * Long
   */
  @Override
  public abstract Long getDataCenterId();

  /**
   * DataCenter ID
   * Long
   */
  @Override
  public abstract void setDataCenterId( Long value );

}
