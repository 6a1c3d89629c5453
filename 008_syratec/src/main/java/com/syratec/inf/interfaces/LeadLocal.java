/*
 * Local EJB view of a lead record: its Long id, state, interest and timeframe, its linked contact,
 * and bulk read/write through a LeadValue snapshot.
 */
package com.syratec.inf.interfaces;

public interface LeadLocal
   extends javax.ejb.EJBLocalObject
{

   /**
    * Primary key
    */
   java.lang.Long getId();

   int getState();

   void setState(int inState);

   java.lang.String getInterest();

   void setInterest(java.lang.String inInterest);

   java.lang.String getTimeframe();

   void setTimeframe(java.lang.String inTimeframe);

   ContactLocal getContact();

   LeadValue getLeadValue();

   void setLeadValue(LeadValue inValue);

}
