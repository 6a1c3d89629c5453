/*
 * Holds an inbound pattern entry of a SIP provider: a pattern, an output and an order id, plus a
 * link to the provider. All of these are container-implemented abstract accessors. An entry can be
 * created from a value object or from separate arguments, and both paths draw a fresh id from
 * IdFactory. Only the argument form links the provider, and it does so in ejbPostCreate.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipProviderInboundPatternsValue;
import com.syratec.inf.interfaces.SipProviderLocal;

import javax.ejb.CreateException;

public abstract class SipProviderInboundPatternsBean implements javax.ejb.EntityBean { 

   private final static String RCSID = "$Id$"; 

   public abstract Long getId(); 
   public abstract void setId(Long id); 
   
   public abstract String getEntityVersion(); 
   public abstract void setEntityVersion(String entityVersion); 
   
   public abstract String getPattern(); 
   public abstract void setPattern(String pattern); 
   
   public abstract String getOutput(); 
   public abstract void setOutput(String output); 

   public abstract int getOrderId(); 
   public abstract void setOrderId(int orderId); 

   public abstract SipProviderLocal getSipProvider();
   public abstract void setSipProvider(SipProviderLocal sipProvider);

   public abstract SipProviderInboundPatternsValue getSipProviderInboundPatternsValue(); 
   public abstract void setSipProviderInboundPatternsValue(SipProviderInboundPatternsValue value); 
   
   /**
    * The id is set first. Then pattern, output and order id are copied through the subclass
    * setter, which ignores any id the value carries.
    */
   public Long ejbCreate(SipProviderInboundPatternsValue value) throws CreateException 
   { 
      setId(IdFactory.getIdFor("SipProviderInboundPatterns")); 
      setSipProviderInboundPatternsValue(value); 
      return getId(); 
   }            
   
	public Long ejbCreate(SipProviderLocal sipProvider,
			String pattern, String output, int orderId) throws CreateException {
		setId(IdFactory.getIdFor("SipProviderInboundPatterns"));
		setPattern(pattern);
		setOutput(output);
		setOrderId(orderId);
		return getId();
	}
	
	/**
	 * The provider link is set here rather than in ejbCreate, because container-managed
	 * relationships can only be assigned after creation.
	 */
	public void ejbPostCreate(SipProviderLocal sipProvider,
			String pattern, String output, int orderId) throws CreateException {
		setSipProvider(sipProvider);
	}
	   
   //----------------------------------------------------------------------
   // SQL Select Methods
   //----------------------------------------------------------------------

   public abstract java.util.Collection<?> ejbSelectSATSearch(java.lang.String query, Object[] params)
      throws javax.ejb.FinderException;

   public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String query, Object[] params)
      throws javax.ejb.FinderException
   {
      return ejbSelectSATSearch(query, params);
   }


}
