/*
 * Callback invoked with a geo dataset version as a long.
 */
package com.syratec.cc.campaign.nlm.db;

public interface GeoDatasetVersionReceiver extends DbResultReceiver {

		void onReadGeoDatasetVersion( long geoDatasetVersion );

}
