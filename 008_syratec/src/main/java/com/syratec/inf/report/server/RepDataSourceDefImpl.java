/*
 * Describes a report data source in serializable form: its name, display text, description, field
 * definitions and groups, and whether time zone criteria are required. Name, description, display
 * and fields are fixed at construction. Groups can be replaced publicly, while the designer
 * criteria list and the release can be set only from within this package.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.ejb.Release;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.RepDataSourceDef;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.ReportCriteria;

import java.io.Serializable;
import java.util.ArrayList;

public class RepDataSourceDefImpl implements Serializable, RepDataSourceDef {
	public RepDataSourceDefImpl(String name, String display, String description, RepFieldDef[] fieldList, DataSourceGroup[] groups, boolean isTimeZoneCriteriaRequired){
		this.name         = name;
		this.description  = description;
		this.display      = display;
		this.fieldList    = fieldList; 
		this.groups       = groups;
		this.timeZoneCriteriaRequired = isTimeZoneCriteriaRequired;
	}

	public String getDescription(){
		return description;
	}
	
	public String getDisplay() {
		return display;
	}
	
	public String getName() {
		return name;
	}
 
	
	/**
	 * Returns the held array itself, not a copy, so a caller's changes to its elements show up in
	 * this definition.
	 */
	public RepFieldDef[] getAllFields(){
		return fieldList;
	}
	
	public boolean isTimeZoneCriteriaRequired(){
		return timeZoneCriteriaRequired;
	}

	public DataSourceGroup[] getGroups(){
		return groups;
	}

	public void setGroups(DataSourceGroup[] groups){
		this.groups = groups;
	}

	public ArrayList<ReportCriteria> getDesignerCriteriaList() {
		return designerCriteriaList;
	}

	void setDesignerCriteriaList(ArrayList<ReportCriteria> designerCriteriaList) {
		this.designerCriteriaList = designerCriteriaList;
	}

	public Release getRelease() {
		return release;
	}
	
	void setRelease(Release release) {
		this.release = release;
	}
	
	private final String         name; 
	private final String         description;
	private final String         display;
	private final RepFieldDef[]  fieldList;
	
	/**
	 * The constructor always overwrites this true default.
	 */
	private boolean  timeZoneCriteriaRequired = true;
	private DataSourceGroup[] groups;
	private Release release = Release.MAX;
	/**
	 * This stays null until setDesignerCriteriaList is called, so getDesignerCriteriaList may
	 * return null.
	 */
	ArrayList<ReportCriteria> designerCriteriaList = null;
}
