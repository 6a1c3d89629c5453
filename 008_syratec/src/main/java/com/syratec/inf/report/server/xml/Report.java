/*
 * Root of the report model: it holds page settings, an optional data source and the report's bands
 * and sections. createElement turns them into a report element with one attribute per setting that
 * is set and one child per section that is present. Callers fill the object through the
 * constructor, setters and add methods, then call createElement once the tree is complete, because
 * the children are built from their state at that moment. The built element is also kept and
 * returned by getElement.
 */
package com.syratec.inf.report.server.xml;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Report extends Band implements XMLElement {

	/**
	 * Last element built by createElement; null until createElement is first called.
	 */
	Element element;
	String name;
	String orientation;
	String pageFormat;
	Integer width;
	String query;
	Integer topMargin;
	Integer bottomMargin;
	Integer leftMargin;
	Integer rightMargin;
	Integer pageSpan;
	StaticDataSource dataSource;
	/**
	 * Several report headers and footers may be added, and each becomes its own child element in
	 * insertion order.
	 */
	ArrayList<ReportHeader> reportHeader = new ArrayList<ReportHeader>(1);
	ArrayList<ReportFooter> reportFooter = new ArrayList<ReportFooter>(1);
	PageHeader pageHeader;
	PageFooter pageFooter;
	Groups groups;
	Items items;
	Functions functions;
	
	public Report(String name, String orientation, String pageFormat,
			Integer topMargin, Integer bottomMargin, Integer leftMargin,
			Integer rightMargin) {
		this.name = name;
		this.orientation = orientation;
		this.pageFormat = pageFormat;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
	}
	
	/**
	 * Leaves every setting null, so createElement emits a bare report element plus whatever
	 * sections are set later.
	 */
	public Report() {
	}

	@Override
	public Element createElement(Document doc) {
		
		// A new element is created on each call and replaces the stored one; Band's own
		// createElement is not called, so only the settings listed here reach the XML.
		element = doc.createElement(getElementName());
		if ( name != null )
			element.setAttribute("name", name);
		if ( orientation != null )
			element.setAttribute("orientation", orientation);
		if ( pageFormat != null )
			element.setAttribute("pageformat", pageFormat);
		if ( width != null )
			element.setAttribute("width", width.toString());
		// height is the inherited Band field, written here in the same way as Report's own
		// settings.
		if ( height != null )
			element.setAttribute("height", height.toString());
		if ( query != null )
			element.setAttribute("query", query);
		if ( topMargin != null )
			element.setAttribute("topmargin", topMargin.toString());
		if ( bottomMargin != null ) 
			element.setAttribute("bottommargin", bottomMargin.toString());
		if ( leftMargin != null ) 
			element.setAttribute("leftmargin", leftMargin.toString());
		if ( rightMargin != null ) 
			element.setAttribute("rightmargin", rightMargin.toString());
		if ( pageSpan != null ) 
			element.setAttribute("pagespan", pageSpan.toString());
		// Children are appended in a fixed order: data source, report headers, report footers,
		// page footer, page header, groups, items, functions; changing this order changes the
		// output document.
		if ( dataSource != null )
			element.appendChild(dataSource.createElement(doc));
		// The lists start empty, so with no add calls these loops add nothing.
		if ( reportHeader != null )
			for( ReportHeader header : reportHeader)
				element.appendChild(header.createElement(doc));
		if ( reportFooter != null )
			for( ReportFooter footer : reportFooter)
				element.appendChild(footer.createElement(doc));
		if ( pageFooter != null )
			element.appendChild(pageFooter.createElement(doc));
		if ( pageHeader != null )
			element.appendChild(pageHeader.createElement(doc));
		if ( groups != null )
			element.appendChild(groups.createElement(doc));
		if ( items != null )
			element.appendChild(items.createElement(doc));
		if ( functions != null )
			element.appendChild(functions.createElement(doc));
		
		return element;
	}

	public Integer getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(Integer bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public Integer getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(Integer leftMargin) {
		this.leftMargin = leftMargin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getPageFormat() {
		return pageFormat;
	}

	public void setPageFormat(String pageFormat) {
		this.pageFormat = pageFormat;
	}

	public Integer getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(Integer rightMargin) {
		this.rightMargin = rightMargin;
	}

	public Integer getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(Integer topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * Returns the live list, so changes made through it appear in the next createElement output.
	 */
	public ArrayList<ReportHeader> getReportHeader() {
		return reportHeader;
	}

	public void addReportHeader(ReportHeader reportHeader) {
		this.reportHeader.add(reportHeader);
	}

	public ArrayList<ReportFooter> getReportFooter() {
		return reportFooter;
	}

	public void addReportFooter(ReportFooter reportFooter) {
		this.reportFooter.add(reportFooter);
	}

	@Override
	public String getElementName() {
		return "report";
	}

	public Groups getGroups() {
		return groups;
	}

	public void setGroups(Groups groups) {
		this.groups = groups;
	}

	public PageFooter getPageFooter() {
		return pageFooter;
	}

	public void setPageFooter(PageFooter pageFooter) {
		this.pageFooter = pageFooter;
	}

	public PageHeader getPageHeader() {
		return pageHeader;
	}

	public void setPageHeader(PageHeader pageHeader) {
		this.pageHeader = pageHeader;
	}

	/**
	 * Returns the element from the most recent createElement call, not a fresh build.
	 */
	public Element getElement() {
		return element;
	}

	public Functions getFunctions() {
		return functions;
	}

	public void setFunctions(Functions functions) {
		this.functions = functions;
	}

	public Items getItems() {
		return items;
	}

	public void setItems(Items items) {
		this.items = items;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * The data source is serialised as the first child of the report element.
	 */
	public StaticDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(StaticDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Integer getPageSpan() {
		return pageSpan;
	}

	public void setPageSpan(Integer pageSpan) {
		this.pageSpan = pageSpan;
	}
	
}
