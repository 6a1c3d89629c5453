package com.syratec.inf.ejb.updates;

import java.util.Collection;
import java.util.Map;

/**
 * Source of the data for the evaluation data set created by {@link GeoEvaluationDatasetUpdater}.
 */
public interface GeoEvaluationDataProvider {
	/**
	 * Maps NANP NPA-NXX phone prefixes to time zone names.
	 */
	Map<String, String> phoneNpanxxNanpToTzName();

	/**
	 * Maps NANP NPA-NXX phone prefixes to region names.
	 */
	Map<String, String> phoneNpanxxNanpToRegion();

	/**
	 * Maps postal codes to time zone names.
	 */
	Map<String, String> postcodeToTzName();

	/**
	 * Maps postal codes to region names.
	 */
	Map<String, String> postcodeToRegion();

	/**
	 * Maps region names to time zone names.
	 */
	Map<String, String> regionToTzName();

	/**
	 * Prefix types stored in the region search metadata.
	 * @return The collection of prefix types.
	 */
	Collection<String> regionSearchMetaPrefixTypes();

	/**
	 * Prefix types stored in the time zone search metadata.
	 * @return The collection of prefix types.
	 */
	Collection<String> tzSearchMetaPrefixTypes();

	/**
	 * Name of the data set created by the updater.
	 */
	String getDatasetName();

	/**
	 * Status details in JSON, parsed with {@link com.syratec.cc.geo.dataset.GsonStatusDetails}
	 * and updated if necessary.
	 */
	String getStatusDetailsJson();
}
