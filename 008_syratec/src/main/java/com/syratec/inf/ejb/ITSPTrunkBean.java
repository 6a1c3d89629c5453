/*
 * Entity bean for an ITSP trunk with id, entity version and name; ejbCreate takes the id from the
 * "ITSPTrunk" generator, and ejbHomeExecuteQL runs a caller-supplied query with its arguments
 * through the container-implemented ejbSelectSATSearch and returns its rows unchanged.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

public abstract class ITSPTrunkBean implements EntityBean {

  private static final String RCSID = "$Id$";

  public abstract Long getId();
  public abstract void setId(Long id);
  
  public abstract String getEntityVersion();
  public abstract void setEntityVersion(String version);

  public abstract String getName();
  public abstract void setName(String name);

  public Long ejbCreate(String name) throws CreateException {
    setId(IdFactory.getIdFor("ITSPTrunk"));
    setName(name);
    return getId();
  }

  public Collection<?> ejbHomeExecuteQL(String query, Object[] argArray) throws FinderException {
    return ejbSelectSATSearch(query, argArray);
  }

  public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;

}
