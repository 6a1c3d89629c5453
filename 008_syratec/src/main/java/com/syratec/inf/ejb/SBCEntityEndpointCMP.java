/*
 * CMP layer for the endpoint entity. Its lifecycle callbacks are empty apart from passivation, and
 * it re-declares the persistent accessors as abstract for the container to implement. It adds a
 * value-object view that is built fresh from the current field values on each call and kept in an
 * instance field until passivation.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SBCEntityEndpointValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SBCEntityEndpointCMP 
    extends SBCEntityEndpointBean 
    implements EntityBean
{
  public void ejbLoad(){}
  public void ejbStore(){}
  public void ejbActivate(){}
  /**
   * Passivation drops the last built snapshot, so an instance returned to the pool carries no data
   * from the entity it served.
   */
  public void ejbPassivate(){
      SBCEntityEndpointValue = null;
  }

  public void setEntityContext( EntityContext ctx ){}
  public void unsetEntityContext(){}
  public void ejbRemove()
  throws RemoveException{
  }
  
  //
  // non-persistent fields
  // =========================================================================
  private SBCEntityEndpointValue SBCEntityEndpointValue = null;
  /**
   * The field shares its type's name: in new SBCEntityEndpointValue() the name means the type, and
   * everywhere else it means the field. Each call replaces the stored value, so objects returned
   * earlier do not see later changes.
   */
  public SBCEntityEndpointValue getSBCEntityEndpointValue(){
      SBCEntityEndpointValue = new SBCEntityEndpointValue();
      try{
          SBCEntityEndpointValue.setId( getId() );
          SBCEntityEndpointValue.setName( getName() );
          SBCEntityEndpointValue.setAddress( getAddress() );
          SBCEntityEndpointValue.setType( getType() );
          SBCEntityEndpointValue.setDescription( getDescription() );
      }catch( Exception e ){
          // Any failure while reading a field or filling the value is rethrown as an unchecked
          // EJBException.
          throw new EJBException( e );
      }

      return SBCEntityEndpointValue;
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
   * Entity Address
   * String
   */
  @Override
  public abstract String getAddress();
  
  /**
   * Entity Address
   * String
   */
  @Override
  public abstract void setAddress( String value );
  
  /**
   * Entity Type
   * int
   */
  @Override
  public abstract int getType();
  
  /**
   * Entity Type
   * int
   */
  @Override
  public abstract void setType( int value );  
  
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
}
