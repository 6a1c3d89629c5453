package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.StationGroupLocal;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Entity Bean: Region
 *
 * This table associates a region name
 * with a set of data centers and stations.
 *
 * It consists of the following fields:
 *
 * (long) id.
 *
 * (String) name.
 *
 */
public abstract class RegionBean implements EntityBean {
    /**
     * Used as the IdFactory sequence key in ejbCreate. Changing it switches region ids to a
     * different sequence.
     */
    public static final String ENTITY_NAME = "Region";

    /**
     * Logger used only for the debug trace in ejbCreate.
     */
    private static final Logger LOG = Logger.getLogger(RegionBean.class);
	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract Long getId();

	/**
	 * Called by the container to insure the intregity of the caller's data context.
	 */
	public abstract void setId(Long id);

	/**
	 * Entity version field, exposed for the container's persistence mapping; no bean code reads or
	 * writes it.
	 */
	public abstract String getEntityVersion();

	/**
	 * Paired setter for the entity version; left to the container and callers.
	 */
	public abstract void setEntityVersion(String version);
	/**
	 * Get the name value
	 *
	 * @return The name value
	 */
	public abstract String getName();

	/**
	 * Set the name value
	 *
	 * @param name
	 * 	The name to set
	 */
	public abstract void setName(String name);

	/**
	 * indicates whether this region is part of USA
	 *
	 */
    @AdvancedSearch.Name("USA")
	public abstract boolean getIsUsa();

	/**
	 * Set the isUsa value.
	 *
	 * @param isUsa.
	 */
	public abstract void setIsUsa(boolean isUsa);

	/**
	 * Get the data centers to which this region is assigned.
	 *
	 * @return the dataCenterLocals.
	 */
	public abstract Collection<DataCenterLocal> getDataCenters();

	/**
	 * Set the data centers to which this region is assigned.
	 *
	 * @param dataCenters
	 * 	The data center locals to assign to this entity.
	 */
	public abstract void setDataCenters(Collection<DataCenterLocal> dataCenters);

	/**
	 * Get the clusters to which this region is assigned.
	 *
	 * @return the clusters.
	 */
	public abstract Collection<ClusterLocal> getClusters();

	/**
	 * Set the clusters to which this region is assigned.
	 *
	 * @param clusters
	 * 	The locals to assign to this entity.
	 */
	public abstract void setClusters(Collection<ClusterLocal> clusters);

	/**
	 * Get the primary stations to which this region is assigned.
	 *
	 * @return the stationLocals.
	 */
	public abstract Collection<StationLocal> getPrimaryStations();

	/**
	 * Set the primary stations to which this region is assigned.
	 *
	 * @param stationLocals
	 * 	The locals to assign to this entity.
	 */
	public abstract void setPrimaryStations(Collection<StationLocal> stationLocals);

	/**
	 * Get the secondary stations to which this region is assigned.
	 *
	 * @return the stationLocals.
	 */
	public abstract Collection<StationLocal> getSecondaryStations();

	/**
	 * Set the secondary stations to which this region is assigned.
	 *
	 * @param stationLocals
	 * 	The locals to assign to this entity.
	 */
	public abstract void setSecondaryStations(Collection<StationLocal> stationLocals);

	/**
	 * Get the primary stationGroups to which this region is assigned.
	 *
	 * @return the stationGroupLocals.
	 */
	public abstract Collection<StationGroupLocal> getPrimaryStationGroups();

	/**
	 * Set the primary stationGroups to which this region is assigned.
	 *
	 * @param stationGroupLocals
	 * 	The locals to assign to this entity.
	 */
	public abstract void setPrimaryStationGroups(Collection<StationGroupLocal> stationGroupLocals);

	/**
	 * Get the secondary stationGroups to which this region is assigned.
	 *
	 * @return the stationGroupLocals.
	 */
	public abstract Collection<StationGroupLocal> getSecondaryStationGroups();

	/**
	 * Set the secondary stationGroups to which this region is assigned.
	 *
	 * @param stationGroupLocals
	 * 	The locals to assign to this entity.
	 */
	public abstract void setSecondaryStationGroups(Collection<StationGroupLocal> stationGroupLocals);

	/**
	 * Get the primary partitions to which this region is assigned.
	 *
	 * @return the partitionLocals.
	 */
	public abstract Collection<PartitionLocal> getPrimaryPartitions();

	/**
	 * Set the primary partitions to which this region is assigned.
	 *
	 * @param partitionLocals
	 * 	The locals to assign to this entity.
	 */
	public abstract void setPrimaryPartitions(Collection<PartitionLocal> partitionLocals);

	/**
	 * Get the secondary partitions to which this region is assigned.
	 *
	 * @return the partitionLocals.
	 */
	public abstract Collection<PartitionLocal> getSecondaryPartitions();

	/**
	 * Set the secondary partitions to which this region is assigned.
	 *
	 * @param partitionLocals
	 * 	The locals to assign to this entity.
	 */
	public abstract void setSecondaryPartitions(Collection<PartitionLocal> partitionLocals);

	/**
	 * Get the NASes assigned to this region
	 *
	 * @return the NASLocals.
	 */
	public abstract Collection<NASLocal> getNASes();

	/**
	 * Set the NASes assigned to this region
	 *
	 * @param nasLocals
	 * 	The NASLocals to assign to the region
	 */
	public abstract void setNASes(Collection<NASLocal> nasLocals);

	/**
	 * Called by the container to find the entities that match the given criteria.
	 *
	 * @param query
	 * @param parameters
	 * @return The Collection of regions.
	 * @throws FinderException
	 */
	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] parameters) throws FinderException;

	/**
	 * This is a home method that delegates a caller-supplied query to the container select. The
	 * result is an untyped collection whose element type depends on the query.
	 */
	public Collection<?> ejbHomeExecuteQL(String query, Object[] parameters) throws FinderException {
		return ejbSelectSATSearch(query, parameters);
	}

	/**
	 * Called by the container to create a persistant entity.
	 *
	 * @param name
	 * @param isUsa
	 * @return The entity id.
	 * @throws CreateException
	 */
	public Long ejbCreate(String name, boolean isUsa) throws CreateException {
		// Only builds the field dump when debug logging is on, so normal creates pay nothing for
		// it.
		if (LOG.isDebugEnabled()) {
			FieldAppender fa = new FieldAppender();
			fa.append("name", name);
			// isUsa is passed as a boolean, unlike the Integer boxing in other beans.
			fa.append("isUsa", isUsa);
			LOG.debug("ejbCreate(): " + fa);
		}

		// The id must be assigned before the container inserts the row; it is also the value
		// returned as the key.
		setId(IdFactory.getIdFor(ENTITY_NAME));
		// Only plain CMP fields are set here. None of the data center, cluster, station, partition
		// or NAS collections are populated at creation, so they start empty.
		setName(name);
		setIsUsa(isUsa);

		// The container takes this return value as the new region's primary key.
		return getId();
	}
}
