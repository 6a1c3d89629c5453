/*
 * Describes a load balancer as a container-managed entity bean: the container implements each
 * abstract accessor as a persistent field or, for the data center and cluster accessors, as a
 * relationship. Creation runs in two steps. ejbCreate assigns a new id and the scalar settings,
 * and ejbPostCreate then links the data center, because relationship fields may only be set once
 * the entity exists. Queries enter through ejbHomeExecuteQL, which hands a where clause and its
 * parameters to the container-defined ejbSelectSATSearch.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class LoadBalancerBean implements EntityBean {

	private static final Logger LOG = Logger.getLogger(LoadBalancerBean.class);

	public abstract Long getId();

	public abstract void setId(Long id);

	public abstract String getEntityVersion();

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getVersion();

	public abstract void setVersion(String version);

	public abstract String getState();

	public abstract void setState(String state);

	public abstract boolean getInternalTraffic();

	public abstract void setInternalTraffic(boolean trafic);

	public abstract String getInternalHost();

	public abstract void setInternalHost(String internalHost);

	public abstract Integer getInternalPort();

	public abstract void setInternalPort(Integer port);

	public abstract boolean getExternalTraffic();

	public abstract void setExternalTraffic(boolean trafic);

	public abstract String getExternalHost();

	public abstract void setExternalHost(String externalHost);

	public abstract Integer getExternalPort();

	public abstract void setExternalPort(Integer port);

	public abstract String getApiUrl();

	public abstract void setApiUrl(String url);

	/**
	 * The AdvancedSearch annotations here and on getUserPassword and getSecretId carry search
	 * metadata for these properties: host is labelled "Server", and the password and secret id are
	 * marked Ignore.
	 */
	@AdvancedSearch.Name("Server")
	public abstract String getHost();

	public abstract void setHost(String host);

	public abstract String getUserName();

	public abstract void setUserName(String userName);
	
	@AdvancedSearch.Ignore
	public abstract String getUserPassword();

	public abstract void setUserPassword(String userPassword);
	
	public abstract String getFailoverGroup();

	public abstract void setFailoverGroup(String failoverGroup);
	
	public abstract DataCenterLocal getDataCenter();

	public abstract void setDataCenter(DataCenterLocal dataCenter);

	public abstract Long getDataCenterId();

	public abstract void setDataCenterId(Long id);

	public abstract Collection<ClusterLocal> getClusters();

	public abstract void setClusters(Collection<ClusterLocal> clusters);

	@AdvancedSearch.Ignore
	public abstract Long getSecretId();
	
	public abstract void setSecretId(Long secretId);
	
    /**
     * Implemented by the container from its deployment query; the where clause and parameters
     * arrive unchanged from ejbHomeExecuteQL.
     */
    public abstract Collection<?> ejbSelectSATSearch(String sqlWhere, Object[] params) throws FinderException;
	
    public Collection<?> ejbHomeExecuteQL(String sqlWhere, Object[] params) throws FinderException {
        return ejbSelectSATSearch(sqlWhere, params);
    }
	
	/**
	 * Receives the data center only so that its signature matches ejbPostCreate. Host, user name,
	 * password, failover group, secret id and clusters are not set here and are left to their own
	 * setters.
	 */
	public Long ejbCreate(String name, String version, String state,
			boolean internalTrafic, String internalHost, Integer internalPort,
			boolean externalTrafic, String externalHost, Integer externalPort,
			String apiUrl, DataCenterLocal dataCenter) throws CreateException {
		// The field dump is built only when debug logging is on, so ordinary creates skip the
		// FieldAppender work.
		if (LOG.isDebugEnabled()) {
			FieldAppender fa = new FieldAppender();
			fa.append("name", name);
			fa.append("version", version);
			fa.append("state", state);
			fa.append("internalTrafic", internalTrafic);
			fa.append("internalHost", internalHost);
			fa.append("internalPort", internalPort);
			fa.append("externalTrafic", externalTrafic);
			fa.append("externalHost", externalHost);
			fa.append("externalPort", externalPort);
			fa.append("apiUrl", apiUrl);
			fa.append("dataCenter", dataCenter);

			LOG.debug("ejbCreate(): " + fa);
		}
		// The id comes from IdFactory under the "LoadBalancer" key and is returned below as the
		// primary key of the new row.
		setId(IdFactory.getIdFor("LoadBalancer"));
		setName(name);
		setVersion(version);
		setState(state);
		setInternalTraffic(internalTrafic);
		setInternalHost(internalHost);
		setInternalPort(internalPort);
		setExternalTraffic(externalTrafic);
		setExternalHost(externalHost);
		setExternalPort(externalPort);
		setApiUrl(apiUrl);
		return getId();
	}

	/**
	 * Takes the same arguments as ejbCreate, as the container requires, but uses only dataCenter.
	 */
	public void ejbPostCreate(String name, String version, String state,
			boolean internalTrafic, String internalHost, Integer internalPort,
			boolean externalTrafic, String externalHost, Integer externalPort,
			String apiUrl, DataCenterLocal dataCenter) throws CreateException {
		setDataCenter(dataCenter);
	}

}
