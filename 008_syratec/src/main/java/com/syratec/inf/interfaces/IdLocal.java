package com.syratec.inf.interfaces;

/**
 * This interface exposes business methods for
 * the component.
 *
 */
public interface IdLocal
   extends javax.ejb.EJBLocalObject
{
   java.lang.String getName();
   
   Long getNextId();
   Long getNextId(long idCount);
   /**
    * The exp argument is passed through as given; its meaning is fixed by the bean implementation.
    */
   Long getNextId(long idCount, long exp);
}
