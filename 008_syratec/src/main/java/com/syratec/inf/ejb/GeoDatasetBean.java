/*
 * Entity bean for a dataset whose fields (id, name, description, creation time in seconds, status,
 * progress, status details, default flag) and its domain and provider relations are held by
 * container-implemented abstract accessors. ejbCreate takes the id from IdFactory and seeds the
 * text and status fields. ejbHomeExecuteQL passes a caller-built query and its arguments straight
 * to the container-implemented ejbSelectSATSearch.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;
import com.syratec.util.Logger;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

@AdvancedSearch.Name("GEO Dataset")
public abstract class GeoDatasetBean implements EntityBean {
  
  // CONSTANTS
  
  private static final Logger LOG = new Logger(GeoDatasetBean.class);
  
  /**
   * Generator name handed to IdFactory in ejbCreate, so every dataset id is drawn from this one
   * counter.
   */
  public static final String ID_GEN_NAME = "GeoDataset";
  
  // PRIMARY KEY
  
  @SuppressWarnings("unused")
  public abstract Long getId();
  public abstract void setId(Long id);
 
  
  // CMPs for Attributes
  
  /**
   * Default dataset flag.
   */
  public abstract boolean getIsDefault();
  public abstract void setIsDefault(boolean isDefault);
  
  @SuppressWarnings("unused")
  public abstract String getName();
  public abstract void setName(String name);
  
  public abstract String getDescription();
  public abstract void setDescription(String description);
  
  /**
   * Timestamp in seconds as a long value
   * @see System#currentTimeMillis()
   */
  @SuppressWarnings("unused")
  public abstract long getCreatedAt();
  public abstract void setCreatedAt(long timestamp);
  
  public abstract byte getStatus();
  public abstract void setStatus(byte status);
  
  public abstract byte getProgress();
  public abstract void setProgress(byte progress);
  
  @AdvancedSearch.Ignore
  @SuppressWarnings("unused")
  public abstract String getStatusDetails();
  public abstract void setStatusDetails(String details);
  
  // CMP and CMR for Relations
  
  public abstract Collection<DomainLocal> getDomains();
  public abstract void setDomains(Collection<DomainLocal> domains);

  public abstract Collection<ProviderLocal> getProviders();
  public abstract void setProviders(Collection<ProviderLocal> providers);

  /*
   * CREATE
   */

  /**
   * Create operation to insert this dataset into DB. Sets all required attributes to defaults!
   */
  @SuppressWarnings("unused")
  public Long ejbCreate(String name) throws CreateException {
    // The guard skips building the FieldAppender text when debug logging is off.
    if (LOG.isDebugEnabled()) {
      FieldAppender fa = new FieldAppender();
      fa.append("name", name);
      LOG.debug("ejbCreate(): " + fa);
    }

    // The id is set first because the value returned at the end is the new entity's primary key.
    setId(IdFactory.getIdFor(ID_GEN_NAME));
    setName(name);
    setDescription("");
    // Stores whole seconds since the epoch; integer division truncates, so 5999 ms becomes 5.
    setCreatedAt(System.currentTimeMillis()/1000);
    setStatus((byte) 0);
    setStatusDetails("");
    
    return getId();
  }

  /*
   * SUPPORT METHODS
   */

  public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
    // Home method: the query text and arguments go unchanged to the select, and its result
    // collection is returned as is.
    return ejbSelectSATSearch(query, args);
  }

  // FINDERS AND SELECTORS

  public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;

}
