/*
 * Entity bean for a host, named "Server" for AdvancedSearch, with container-managed fields and
 * relations to roles, a provider, NASes, board configurations and subtype records. getRoleEnums
 * and hasRole translate between role entities and the HostRole enum by database key, and
 * getMainNas picks a NAS by flag bits. Creation runs in two steps: ejbCreate assigns id and name,
 * then ejbPostCreate links the provider.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.HostKeyValue;
import com.syratec.inf.interfaces.HostRoleLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.logging.flags.HostFlagsInfo;
import com.syratec.sat.AdvancedSearch;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

@AdvancedSearch.Name("Server")
public abstract class HostBean implements EntityBean {

	private static final String RCSID = "$Id";

	// PRIMARY KEY
	public abstract Long getId();
	public abstract void setId(Long id);

	// CMPs
	
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String version);

	public abstract String getName();
	public abstract void setName(String name);

	@AdvancedSearch.LongFlags(HostFlagsInfo.class)
	public abstract long getFlags();
	public abstract void setFlags(long hostFlags);

	public abstract String getComments();
	public abstract void setComments(String hostComments);

	// host subtype CMRs
	
	@AdvancedSearch.Ignore
	public abstract DomainHostLocal getDomainHost();
	public abstract void setDomainHost(DomainHostLocal domainHost);

	@AdvancedSearch.Ignore
	public abstract FtpLocal getFtpHost();
	public abstract void setFtpHost(FtpLocal ftpHost);

	// roles CMRs
	
	public abstract Collection<HostRoleLocal> getRoles();
	public abstract void setRoles(Collection<HostRoleLocal> roles);
  
	/**
	 * Getter for the roles of type {@link HostRole}.
	 */
	public Collection<HostRole> getRoleEnums() {
    Collection<HostRoleLocal> roles = getRoles();
    // The list is sized for every role but can end up shorter: a role whose id HostRole.findByDbPK
    // rejects is logged and left out instead of failing the whole call.
    ArrayList<HostRole> enums = new ArrayList<HostRole>(roles.size());
    for (HostRoleLocal r : roles) {
      try {
        enums.add(HostRole.findByDbPK(r.getId().longValue()));
        
      } catch (IllegalArgumentException e) {
        // log is a static field declared at the end of the class; static initialisation runs
        // before any instance method, so it is already set here.
        log.error("Host role with ID "+r.getId()+" not known. (Version issue?)", e);
      }
    }
    return enums;
  }
	
	public boolean hasRole(HostRole role) {
	  if (role == null) throw new IllegalArgumentException("Null role");
	  try {
      // The enum is turned into its role entity through the HostRole home by its database key, and
      // membership is then checked against this host's role relation with contains.
      return getRoles().contains(LocalHomes.getHostRoleHome(false).findByPrimaryKey(role.getDbPK()));
    } catch (FinderException e) {
      // A checked FinderException, such as for a role key absent from the table, is rethrown
      // unchecked so callers need not declare it.
      throw new RuntimeException("Problem with host role" + role.name(), e);
    }
	}

	// provider ref

	public abstract ProviderLocal getProvider();
	public abstract void setProvider(ProviderLocal provider);

	
	// NAS refs
	
  public abstract Collection<NASLocal> getNases();
  public abstract void setNases(Collection<NASLocal> hostNASes);
  
  /** Returns the first NAS that has flag bit 16 or 17 set, or null. */
  public NASLocal getMainNas() {
    for (NASLocal nas : getNases()) {
      long flags = nas.getFlags();

      // The first NAS in the relation's iteration order with either bit wins; flags with only bit
      // 17 set fail this check and pass the next one.
      if (FlagsUtil.isSet(flags, 16)) {
        return nas;
      }
      
      if (FlagsUtil.isSet(flags, 17)) {
        return nas;
      }
    }
    // Reached when there are no NASes or none has either bit set.
    return null;
  }

	public abstract HostKeyValue getHostKeyValue();

	// board cfg refs
	
	public abstract Collection<BoardCfgLocal> getBoardsCfgs();
	public abstract void setBoardsCfgs(Collection<BoardCfgLocal> boardsCfgs);

	// software version
	
	public abstract String getVccVersion();
	public abstract void setVccVersion(String version);
	
	public abstract Long getDeploymentTime();
	public abstract void setDeploymentTime(Long time);

	/**
	 * Creates a host.
	 * @returns hostPK
	 */
	public Long ejbCreate(String hostName, ProviderLocal provider) throws CreateException {
		setId(IdFactory.getIdFor("Host"));
		setName(hostName);
		return getId();
	}

	public void ejbPostCreate(String hostName, ProviderLocal provider) throws CreateException {
    // The provider is linked here rather than in ejbCreate because EJB 2.x lets relation fields be
    // set only once the entity exists, in ejbPostCreate.
    setProvider(provider);
		
	}

	public Collection<?> ejbHomeExecuteQL(String query, Object[] argArray) throws FinderException {
		return ejbSelectForSAT(query, argArray);
	}

	public abstract Collection<?> ejbSelectForSAT(String query, Object[] args) throws FinderException;

	private static final Logger log = Logger.getLogger(HostBean.class);
	
}
