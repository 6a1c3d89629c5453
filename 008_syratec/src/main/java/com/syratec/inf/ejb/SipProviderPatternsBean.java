package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipProviderLocal;
import com.syratec.inf.interfaces.SipProviderPatternsValue;

import javax.ejb.CreateException;

/**
 * Entity for one pattern of a SIP provider. It holds a pattern, its output and an order id.
 */
public abstract class SipProviderPatternsBean implements javax.ejb.EntityBean { 

   private final static String RCSID = "$Id$"; 


   /**
    * Get accessor for persistent attribute: Id
    */
   public abstract Long getId(); 

   /**
    * Set accessor for persistent attribute: Id
    */

   public abstract void setId(Long newId); 

   /**
    * Get accessor for persistent attribute: EntityVersion
    */
   public abstract java.lang.String getEntityVersion(); 
   public abstract void setEntityVersion(java.lang.String newEntityVersion); 
   
   /**
    * Get accessor for persistent attribute: Pattern
    */
   public abstract String getPattern(); 
   public abstract void setPattern(String pattern); 
   
   public abstract String getOutput(); 
   public abstract void setOutput(String output); 

   public abstract int getOrderId(); 
   public abstract void setOrderId(int orderId); 

   /**
    * Get accessor for persistent attribute: sipProvider
    */
   public abstract SipProviderLocal getSipProvider();
   /**
    * Set accessor for persistent attribute: sipProvider
    */
   public abstract void setSipProvider(SipProviderLocal sipProvider);


   /**
    * Returns the id of the related SIP provider.
    */
   public Long getSipProviderId() {
      // Throws NullPointerException when no provider is related. This is the case for entities
      // made from a value holder until a provider is set.
      return getSipProvider().getId();
   }
   
   /**
    * Get accessor for persistent attribute: SipProviderPatternsValue
    */
   public abstract SipProviderPatternsValue getSipProviderPatternsValue(); 
   /**
    * Set accessor for persistent attribute: SipProviderPatternsValue
    */
   public abstract void setSipProviderPatternsValue(SipProviderPatternsValue newSipProviderPatternsValue); 
   
   /**
    * A fresh id is drawn from IdFactory every time, so any id in the holder is ignored. No
    * provider is attached on this path.
    */
   public Long ejbCreate(SipProviderPatternsValue value) throws CreateException 
   { 
      setId(IdFactory.getIdFor("SipProviderPatterns")); 
      setSipProviderPatternsValue(value); 
      return getId(); 
   }            
   
	/**
	 * Plain fields are set here. The provider waits for ejbPostCreate, because relations cannot be
	 * set before the entity has an identity.
	 */
	public Long ejbCreate(SipProviderLocal sipProvider,
			String pattern, String output, int orderId) throws CreateException {
		setId(IdFactory.getIdFor("SipProviderPatterns"));
		setPattern(pattern);
		setOutput(output);
		setOrderId(orderId);
		return getId();
	}
	
	public void ejbPostCreate(SipProviderLocal sipProvider,
			String pattern, String output, int orderId) throws CreateException {
		setSipProvider(sipProvider);
	}
	   
   //----------------------------------------------------------------------
   // SQL Select Methods
   //----------------------------------------------------------------------

   public abstract java.util.Collection<?> ejbSelectSATSearch(java.lang.String query, Object[] params)
      throws javax.ejb.FinderException;

   /**
    * Home method that exposes the ejbSelect query, since clients cannot call ejbSelect methods.
    */
   public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String query, Object[] params)
      throws javax.ejb.FinderException
   {
      return ejbSelectSATSearch(query, params);
   }


}
