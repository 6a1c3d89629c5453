/*
 * Local EJB home for blacklisted passwords. It creates an entry from a pattern and match type,
 * finds entries by key, by match type with pattern, or all of them, and offers exact-match checks
 * and a pattern list.
 */
package com.syratec.inf.interfaces;

import java.util.List;

public interface BlacklistedPasswordLocalHome extends javax.ejb.EJBLocalHome,QLExecutor
{
  public static final String COMP_NAME="java:comp/env/ejb/BlacklistedPasswordLocal";
  public static final String JNDI_NAME="ejb/five9/BlacklistedPasswordLocal";
  public BlacklistedPasswordLocal create(java.lang.String newPatternValue, BlacklistedPasswordMatchType newMatchTypeValue) throws javax.ejb.CreateException;
  public java.util.Collection findAll() throws javax.ejb.FinderException;
  public BlacklistedPasswordLocal findByMatchTypeIdAndPattern(java.lang.Byte matchTypeIdValue, java.lang.String patternValue) throws javax.ejb.FinderException;
  public BlacklistedPasswordLocal findByPrimaryKey(java.lang.Long primaryKey) throws javax.ejb.FinderException;
  /**
   * Unlike the finders, this and getPatterns declare no checked exception.
   */
  public boolean hasExactMatch(String password);
  public List<String> getPatterns();
}
