/*
 * Builds the Dataset view for a given dataset id.
 */
package com.syratec.cc.geo.dataset;

public interface DatasetFactory {
	Dataset create(long datasetId);
}
