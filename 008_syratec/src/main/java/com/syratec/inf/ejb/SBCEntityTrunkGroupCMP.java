/*
 * CMP layer for the trunk group entity. It re-declares the persistent accessors as abstract for
 * the container and adds a value-object snapshot of the id, name and recorder settings. Its
 * lifecycle callbacks do nothing except passivation, which drops the cached snapshot, and removal
 * adds no bean-side steps. The SBC entity relationship is not part of the snapshot.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SBCEntityTrunkGroupValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class SBCEntityTrunkGroupCMP 
    extends SBCEntityTrunkGroupBean 
    implements EntityBean
{
  public void ejbLoad(){}
  public void ejbStore(){}
  public void ejbActivate(){}
  /**
   * Clearing the cached snapshot keeps a pooled instance from holding data of the entity it last
   * served.
   */
  public void ejbPassivate(){
      SBCEntityTrunkGroupValue = null;
  }

  public void setEntityContext( EntityContext ctx ){}
  public void unsetEntityContext(){}
  /**
   * No bean-side cleanup runs on removal.
   */
  public void ejbRemove()
  throws RemoveException{
  }
  
  //
  // non-persistent fields
  // =========================================================================
  private SBCEntityTrunkGroupValue SBCEntityTrunkGroupValue = null;
  /**
   * Builds a new value on each call and stores it in the same-named field, replacing any earlier
   * one. Inside this class the bare name means the field, except after new, where it names the
   * type.
   */
  public SBCEntityTrunkGroupValue getSBCEntityTrunkGroupValue(){
      SBCEntityTrunkGroupValue = new SBCEntityTrunkGroupValue();
      try{
          SBCEntityTrunkGroupValue.setId( getId() );
          SBCEntityTrunkGroupValue.setName( getName() );
          
          SBCEntityTrunkGroupValue.setRecorderAddress( getRecorderAddress() );
          SBCEntityTrunkGroupValue.setRecorderPort( getRecorderPort() );
          SBCEntityTrunkGroupValue.setRecorderTransport( getRecorderTransport() );
      }catch( Exception e ){
          // Any failure while copying fields surfaces as an unchecked EJBException with the cause
          // attached.
          throw new EJBException( e );
      }

      return SBCEntityTrunkGroupValue;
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
   * Recorder Address
   * String
   */
  @Override
  public abstract String getRecorderAddress();
  
  /**
   * Recorder Address
   * String
   */
  @Override
  public abstract void setRecorderAddress( String value );
  
  /**
   * Entity RecorderPort
   * int
   */
  @Override
  public abstract int getRecorderPort();
  
  /**
   * Entity RecorderPort
   * int
   */
  @Override
  public abstract void setRecorderPort( int value );
  
  /**
   * Entity RecorderTransport
   * int
   */
  @Override
  public abstract int getRecorderTransport();
  
  /**
   * Entity RecorderTransport
   * int
   */
  @Override
  public abstract void setRecorderTransport( int value );

}
