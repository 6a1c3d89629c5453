package com.syratec.inf.report.interfaces;

import com.syratec.inf.ejb.Release;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable description of a report data source, including its groups, fields, criteria and
 * release. It is sent between client and server.
 */
public interface RepDataSourceDef extends Serializable
{

	/**
	 * Returns the groups that data source belongs to
	 */
	public DataSourceGroup[] getGroups();

    /**
     * Returns data source description.
     */
    public String getDescription();

    /**
     * Returns data source display name.
     */
    public String getDisplay();

    /**
     * Returns data source name.
     */
    public String getName();

    /**
     * Returns list of all fields belonging to this data source and its child data sources.
     */
    public RepFieldDef[] getAllFields();

    /**
     * Returns is data source requires time zone
     */
    public boolean isTimeZoneCriteriaRequired();

    /**
     * Returns criteria list for this data source
     */
    public ArrayList<ReportCriteria> getDesignerCriteriaList();

    /**
     * Returns release
     */
    public Release getRelease();
}
