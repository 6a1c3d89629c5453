/*
 * Supplies the lifecycle callbacks and the value-object conversion for the inbound pattern entity;
 * the tags on the abstract accessors give each field's column. Reading the value builds a new
 * snapshot from id, pattern, output and order id. Writing it copies back only pattern, output and
 * order id, so id, entity version and the provider link are left alone.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SipProviderInboundPatternsValue;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public abstract class SipProviderInboundPatternsCMP extends SipProviderInboundPatternsBean implements javax.ejb.EntityBean { 

   /**
    * This pairs with ejbCreate(SipProviderInboundPatternsValue). It links nothing, so an entry
    * made this way has no provider set by creation.
    */
   public void ejbPostCreate(SipProviderInboundPatternsValue value) {} 

   public void ejbLoad() {} 
   public void ejbStore() {} 
   public void ejbActivate() {} 
   public void ejbPassivate() { SipProviderInboundPatternsValue = null; } 
   public void setEntityContext(javax.ejb.EntityContext context) {}
   public void unsetEntityContext() {}
   public void ejbRemove() throws RemoveException {} 

   /**
    * Holds the last snapshot handed out. Each getter call replaces it and passivation clears it,
    * and the getter never reads its old contents.
    */
   private SipProviderInboundPatternsValue SipProviderInboundPatternsValue = null; 

   public SipProviderInboundPatternsValue getSipProviderInboundPatternsValue() 
   { 
      // A new object is made on every call, so each caller gets its own snapshot, and later field
      // changes do not show through it.
      SipProviderInboundPatternsValue = new SipProviderInboundPatternsValue(); 
      try 
      { 
         SipProviderInboundPatternsValue.setId(getId()); 
         SipProviderInboundPatternsValue.setPattern(getPattern()); 
         SipProviderInboundPatternsValue.setOutput(getOutput()); 
         SipProviderInboundPatternsValue.setOrderId(getOrderId()); 
      } 
      catch (Exception e) 
      { 
         // A failed read is wrapped in the unchecked EJBException. Under EJB rules the container
         // treats that as a system exception: it rolls back the transaction and discards the
         // instance.
         throw new EJBException(e); 
      } 

      return SipProviderInboundPatternsValue; 
   } 

   public void setSipProviderInboundPatternsValue(SipProviderInboundPatternsValue valueHolder) 
   { 
      try 
      { 
         // The id is never copied from the holder, so a value object cannot change the primary
         // key. A null holder throws NullPointerException here, and the catch below wraps it.
         setPattern(valueHolder.getPattern());
         setOutput(valueHolder.getOutput());
         setOrderId(valueHolder.getOrderId());
      } 
      catch (Exception e) 
      { 
         throw new EJBException(e); 
      } 
   } 

   /**
    * @return Long
    * @ejb.pk-field
    * @ejb.interface-method view-type="both"
    * @ejb.persistence column-name="id" jdbc-type="BIGINT" sql-type="BIGINT"
    */
   public abstract Long getId(); 

   /**
    * @param id
    * @ejb.interface-method view-type="both"
    */ 
   public abstract void setId(Long id); 

   
   /**
    * @return java.lang.String
    * @ejb.persistence column-name="entity_version" jdbc-type="CHAR" sql-type="CHAR(32)"
    * @ejb.interface-method view-type="both"
    */ 
   public abstract String getEntityVersion(); 

   /**
    * @param entityVersion
    * @ejb.interface-method view-type="both"
    */ 
   public abstract void setEntityVersion(String entityVersion); 


   /**
    * @return String
    * @ejb.persistence column-name="pattern" jdbc-type="VARCHAR" sql-type="VARCHAR(255)"
    * @ejb.interface-method view-type="both"
    */ 
   public abstract String getPattern(); 

   /**
    * @param pattern
    * @ejb.interface-method view-type="both"
    */ 
   public abstract void setPattern(String pattern); 

   
   /**
    * @return String
    * @ejb.persistence column-name="output" jdbc-type="VARCHAR" sql-type="VARCHAR(255)"
    * @ejb.interface-method view-type="both"
    */ 
   public abstract String getOutput(); 

   /**
    * @param output
    * @ejb.interface-method view-type="both"
    */ 
   public abstract void setOutput(String output); 


   /**
    * @return int
    * @ejb.persistence column-name="order_id" jdbc-type="INTEGER" sql-type="INTEGER"
    * @ejb.interface-method view-type="both"
    */ 
   public abstract int getOrderId(); 

   /**
    * @param orderId
    * @ejb.interface-method view-type="both"
    */ 
   public abstract void setOrderId(int orderId); 

}
