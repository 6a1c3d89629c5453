package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SipProviderPatternsValue;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

/**
 * Lifecycle callbacks and value holder mapping for the pattern entity. The context is not stored.
 */
abstract public class SipProviderPatternsCMP
   extends SipProviderPatternsBean   
   implements javax.ejb.EntityBean
{

   /**
    * Pairs with the value-holder ejbCreate. The holder carries no provider, so nothing is left to
    * set after creation.
    */
   public void ejbPostCreate(SipProviderPatternsValue value)
   {
   }

   /**
    * @see javax.ejb.EntityBean#ejbLoad()
    */
   public void ejbLoad() {}

   /**
    * @see javax.ejb.EntityBean#ejbStore()
    */
   public void ejbStore() {}

   /**
    * @see javax.ejb.EntityBean#ejbActivate()
    */
   public void ejbActivate() {}

   /**
    * @see javax.ejb.EntityBean#ejbPassivate()
    */
   public void ejbPassivate() { SipProviderPatternsValue = null; }

   /**
    * @see javax.ejb.EntityBean#setEntityContext(EntityContext)
    */
   public void setEntityContext(javax.ejb.EntityContext context)
   {
   }

   /**
    * @see javax.ejb.EntityBean#unsetEntityContext()
    */
   public void unsetEntityContext()
   {
   }

   /**
    * @see javax.ejb.EntityBean#ejbRemove()
    */
   public void ejbRemove()
      throws RemoveException
   {
   }

   /**
    * Holds only the last holder returned by the getter, and is cleared on passivation. It shares
    * its name with its type, which Java still resolves as the type after "new".
    */
   private SipProviderPatternsValue SipProviderPatternsValue = null;

   /**
    * Get accessor for persistent attribute: SipProviderPatternsValue
    */
   public SipProviderPatternsValue getSipProviderPatternsValue()
   {
	   // A fresh holder is built per call, so one caller's edits do not reach another caller. They
	   // reach the entity only when passed to the setter.
	   SipProviderPatternsValue = new SipProviderPatternsValue();

      try
      {
    	  SipProviderPatternsValue.setId(getId());
    	  SipProviderPatternsValue.setPattern(getPattern());
    	  SipProviderPatternsValue.setOutput(getOutput());
    	  SipProviderPatternsValue.setOrderId(getOrderId());
      }
      catch (Exception e)
      {
         // A copy failure becomes an EJBException, a system exception, so the container rolls back
         // the transaction.
         throw new EJBException(e);
      }

      return SipProviderPatternsValue;
   }

   /**
    * Set accessor for persistent attribute: SipProviderPatternsValue
    */
   public void setSipProviderPatternsValue(SipProviderPatternsValue valueHolder)
   {
      try
      {
    	  // Pattern, output and order id are copied, while the id and provider stay as they are. A
    	  // null holder surfaces as an EJBException.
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
    * @ejb.pk-field
    * @ejb.interface-method view-type="both"
    * @ejb.persistence column-name="id" jdbc-type="BIGINT" sql-type="BIGINT"
    * @ejb.transaction type="Required"
    */
   public abstract Long getId(); 
   public abstract void setId(Long id); 

   /**
    * @ejb.persistence column-name="entity_version" jdbc-type="CHAR" sql-type="CHAR(32)"
    * @ejb.interface-method view-type="both"
    * @ejb.transaction type="Required"
    */
   public abstract java.lang.String getEntityVersion(); 
   public abstract void setEntityVersion(java.lang.String entityVersion); 


   /**
    * @return String
    * @ejb.persistence column-name="pattern" jdbc-type="VARCHAR" sql-type="VARCHAR(255)"
    * @ejb.interface-method view-type="both"
    * @ejb.transaction type="Required"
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
    * @ejb.transaction type="Required"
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
    * @ejb.transaction type="Required"
    */ 
   public abstract int getOrderId(); 

   /**
    * @param orderId
    * @ejb.interface-method view-type="both"
    */ 
   public abstract void setOrderId(int orderId); 

}
