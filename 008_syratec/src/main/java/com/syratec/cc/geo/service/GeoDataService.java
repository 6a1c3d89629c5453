package com.syratec.cc.geo.service;

import com.syratec.cc.geo.dataset.CleanerSettings;
import com.syratec.cc.geo.dataset.FillerSettings;
import com.syratec.cc.geo.export.Callback;
import com.syratec.cc.geo.export.DatasetResult;
import com.syratec.cc.geo.export.StreamResult;
import com.google.common.base.Optional;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * Remote interface of the geo data service.
 */
public interface GeoDataService extends Remote {

    /**
     * Checks the possibility of filling the dataset.
     * @return true if dataset filling can be executed right now otherwise false
     */
	boolean canFillDataset() throws RemoteException;
	
    /**
     * Start the execution of dataset filling on server.
     * @param settings filling settings
     * @return a status of filling operation
     * @throws RemoteException
     */
	ExecutionStatus fillDataset(FillerSettings settings) throws RemoteException;

    /**
     * Cleanup the effective geo dataset instance.
     *
     * @param settings effective dataset settings
     * @return a status of cleaning operation
     * @throws RemoteException
     */
    ExecutionStatus clearDataset(CleanerSettings settings) throws RemoteException;
	
    /**
     * Export system datasets with specified identifiers
     * @param datasetIds dataset identifiers
     * @param callback blocks of dataset
     */
	void exportDatasets(Set<Long> datasetIds, Callback<DatasetResult> callback) throws RemoteException;
	
	/**
	 * Export effective geo data corrections
	 * @param callback corrections
	 */
	void exportCorrections(Callback<StreamResult> callback) throws RemoteException;

    /**
     * Export differences between two datasets
     * @param prevDatasetId from dataset identifier
     * @param currDatasetId to dataset identifier
     * @param callback diff records
     */
	void exportDatasetDiff(long prevDatasetId, long currDatasetId, Callback<StreamResult> callback) throws RemoteException;

    /**
     * Determines the host that currently runs the service.
     *
     * @return the active host name, or absent if no active host is configured
     */
	Optional<String> getActiveHostName() throws RemoteException;

}
