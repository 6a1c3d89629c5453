/*
 * Local EJB view of a blacklisted password entry: id, version, pattern, and the match type both as
 * raw byte id and as typed value.
 */
package com.syratec.inf.interfaces;

public interface BlacklistedPasswordLocal extends javax.ejb.EJBLocalObject
{
  java.lang.Long getId();
  java.lang.String getEntityVersion();
  java.lang.String getPattern();
  void setPattern(java.lang.String newValue);
  byte getMatchTypeId();
    public BlacklistedPasswordMatchType getMatchType ( ) ;
    public void  setMatchType(BlacklistedPasswordMatchType matchType);
  BlacklistedPasswordValue getValue();
  void setValue(BlacklistedPasswordValue value);
  }
