/*
 * Gives the id of a dataset and the names of the seven tables holding its lookup data.
 */
package com.syratec.cc.geo.dataset;

public interface Dataset {
	String getPhoneNanpRegionName();

	String getPhoneNanpTzName();

	String getPhoneE164RegionName();

	String getPhoneE164TzName();

	String getPostcodeRegionName();

	String getPostcodeTzName();

	String getRegionTzName();

	long getId();
}
