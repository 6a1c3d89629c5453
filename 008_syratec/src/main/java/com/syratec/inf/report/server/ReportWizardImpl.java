/*
 * Holds one report definition while it is being built or edited on the server, together with the
 * data source definition (dsDef) derived from it. A constructor either starts a blank definition
 * or loads an existing one, checks access rights, localizes it, turns a standard report into a
 * custom one outside the admin context and expands wildcard select fields. The setters change the
 * shared definition in place. Field, criteria and save operations go through
 * ensureDataSourceSelected, so a data source and a report kind must be chosen first. Save, run and
 * schedule calls are handed to the repository; run and schedule receive copies of the definition.
 * The session registers itself with ReportRepositoryBase in init and unregisters in close, and
 * most calls refresh a last-usage timestamp.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.DBInfo;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.FieldOrderInfo;
import com.syratec.inf.report.interfaces.InvalidReportDefinitionValueException;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.RepDataSourceDef;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefImpl;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionMonitor;
import com.syratec.inf.report.interfaces.ReportFolderType;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportType;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.ReportWizardSession;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TimeCriteria;
import com.syratec.inf.report.interfaces.TimeCriteriaType;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.scheduler.ReportScheduleValue;
import com.syratec.inf.report.util.XMLSerializer;
import com.syratec.net.Five9RemoteObject;
import com.syratec.util.GUIDGenerator;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

/**
 * Each instance is one wizard session, and every operation works on the def and dsDef fields it
 * holds.
 */
public class ReportWizardImpl extends Five9RemoteObject implements ReportWizardSession {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ReportWizardImpl.class);

	/**
	 * Repository that supplied this session; used for access checks, saving, running, schedules
	 * and output formats.
	 */
	private ReportRepositoryBase repository;
	/**
	 * The definition being edited. setReportXML replaces it as a whole, and the other setters
	 * change it in place.
	 */
	private ReportDefinitionValue def;
	private ReportContext context;
	private String sessionId;
	/**
	 * Language tag of the last locale applied; setLocale rebuilds the data source definition only
	 * when a new tag differs from it.
	 */
	private String language = "en-US";
	/**
	 * Stays 0 for a new report until save or saveCopy stores the id the repository returns.
	 */
	private long reportId = 0;
	private long folderId = 0;
	/**
	 * Set when the object is created and refreshed by updateLastUsage; getLastUsageTime reads it.
	 */
	private long lastUsageTime = System.currentTimeMillis();
	/**
	 * Null until a data source is chosen; ensureDataSourceSelected rejects operations while it is
	 * null, and several methods replace it with a freshly built definition.
	 */
	RepDataSourceDefImpl dsDef = null;

	@Override
	public RepDataSourceDef getDataSourceDef() {
		return dsDef;
	}

	@Override
    public void updateLastUsage() {
		lastUsageTime = System.currentTimeMillis();
	}

	public long getLastUsageTime() {
		return lastUsageTime;
	}

	@Override
	public long getUserId() {
		return context.getUserId();
	}

	/**
	 * Called by every constructor. The session id is a new GUID followed by "@" and this host's
	 * name. Registration comes last so the session is registered only after its context and id are
	 * set.
	 */
	private void init(ReportRepositoryBase repository) {
		this.repository = repository;
        context = repository.getReportContext();
        sessionId = GUIDGenerator.newGUID() + "@" + ReportUtil.getThisReportHostName();
        updateLastUsage();
        ReportRepositoryBase.reportWizardSessionCreated(sessionId, this);
	}

	public ReportWizardImpl(ReportRepositoryBase repository) throws RemoteException {
		init(repository);
		// init must run before this, because getReportType reads the context that init assigns.
		def = new ReportDefinitionValue();
		def.setDef(new ReportDefImpl(getReportType(), "New report", "New report"));
		def.setHideDetails(true);
	}

	/**
	 * Admin contexts create standard reports and all others create custom reports.
	 */
	ReportType getReportType() {
		if (context.isReportAdminContext()) {
			return ReportType.StandardReport;
		} else {
			return ReportType.CustomReport;
		}
	}

	public ReportWizardImpl(ReportRepositoryBase repository, long reportId) throws ReportException, RemoteException {
		// Loads the stored definition by id and continues in the constructor that takes a
		// definition.
		this(repository, repository.getReportDefinition(reportId));
	}

	public ReportWizardImpl(ReportRepositoryBase repository, ReportDefinitionValue reportDef) throws ReportException, RemoteException {
		// list reports: the "List name" criteria is made mandatory
		if (reportDef.getDataSourceName().equals("ListDS")) {
			// Only the first criterion named "List name" is made mandatory, because the loop stops
			// at the first match.
			ArrayList<ReportCriteria> criteria = reportDef.getCriteria();
			for (int i = 0; i < criteria.size(); i++) {
				if (criteria.get(i).getName().equals("List name")) {
					criteria.get(i).setMandatory(true);
					break;
				}
			}
			reportDef.setCriteria(criteria);
		}

		// The access check runs before init, so a rejected edit never registers a session.
		repository.checkReportAccessRights(reportDef);

		this.def = reportDef;
		folderId = this.def.getDef().getFolderId();
		reportId = this.def.getDef().getId();

		init(repository);

		if (log.isTraceEnabled()) {
			try {
				log.trace("ON EDIT:");
				log.trace(XMLSerializer.toXML(this.def, new Class[] {ReportDefinitionValue.class, TimeCriteria.class, ArrayList.class}, true));
			} catch (JAXBException ex) {
				Writer stringWriter = new StringWriter();
				ex.printStackTrace(new PrintWriter(stringWriter));
				log.trace("Exception during def->XML serealization" + stringWriter.toString());
			}
		}

		// localize the definition unless this is a custom report
		if (this.def.getDef().getType() != ReportType.CustomReport) {
			context.getLocalizer().getLocalizedReportDef(this.def.getDef());
		}
		// Criteria are localized for every report type, while the definition itself is localized
		// only for non-custom types.
		for (ReportCriteria criteria : this.def.getCriteria()) {
			context.getLocalizer().getLocalizedReportCriteria(this.def.getDataSourceName(), criteria);
		}

		if (this.def.getDef().getType() != ReportType.CustomReport && !context.isReportAdminContext()) {
			if (log.isDebugEnabled()) {
				log.debug("Edit is called for standard report '" + this.def.getDef().getName() + "': converting to custom report");
			}
			// A standard report opened outside the admin context is edited as a custom report from
			// here on.
			this.def.getDef().setType(ReportType.CustomReport);
		}

		try {
			// A failed lookup is reported with a localized message that names the data source.
			dsDef = ReportDataSourceFactory.getDataSourceDef(context, this.def.getDataSourceName());
		} catch (SQLException ex) {
			throw new ReportException("Cannot find report data source with name=" + this.def.getDataSourceName(), MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_FIND_REPORT_DATA_SOURCE), this.def.getDataSourceName()));
		}

		// Needs dsDef set above and a non-null report kind, because isTimeZoneCriteriaRequired
		// calls ensureDataSourceSelected.
		this.def.getDef().setTimeZoneCriteriaRequired(isTimeZoneCriteriaRequired());
		// Stores the design-time criteria again and replaces dsDef with a definition whose field
		// list is produced from them.
		setDesignModeCriteria(this.def.getDesignTimeCriteria());

		boolean wildcardFieldsFound = false;
		for (SQLSelFieldInfo field : this.def.getSelectFields()) {
			if (field.name.endsWith("*")) {
				wildcardFieldsFound = true;
				break;
			}
		}
		// Outside the admin context each wildcard field is replaced by the concrete fields the
		// data source reports for it. Each new field copies the wildcard's settings and takes the
		// concrete name, and order is kept. For example [A, B*, C], where B* gives B1 and B2,
		// becomes [A, B1, B2, C]. Admin contexts keep wildcards as they are.
		if (wildcardFieldsFound && !context.isReportAdminContext()) {
			List<SQLSelFieldInfo> fields = new ArrayList<>();
			try {
                ReportDataSource ds = ReportDataSourceFactory.createDataSourceByName(context, this.def.getDataSourceName());
				ds.customizeColumns();
				for (SQLSelFieldInfo field : this.def.getSelectFields()) {
					if (field.name.endsWith("*")) {
						ArrayList<RepFieldDefImpl> list = new ArrayList<>();
						ds.getWildcardFields(field.name, list);
						for (RepFieldDefImpl def : list) {
							SQLSelFieldInfo newField = new SQLSelFieldInfo(field);
							newField.name = def.getName();
							fields.add(newField);
						}
					} else {
						fields.add(field);
					}
				}
			} catch (Exception e) {
				throw new ReportException("Cannot open data source " + this.def.getDataSourceName(), MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_OPEN_DATA_SOURCE), this.def.getDataSourceName()));
			}
			this.def.setSelectFields(fields);
		}
	}

	@Override
    public ArrayList<SQLSelFieldInfo> getIntervalFieldList() throws ReportException, RemoteException {
		try {
            ReportDataSource ds = ReportDataSourceFactory.createDataSourceByName(context, def.getDataSourceName());
			return ds.getIntervalFieldList();
		} catch(Exception e){
			throw new ReportException("Cannot open data source " + def.getDataSourceName(), MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_OPEN_DATA_SOURCE), def.getDataSourceName()));
		}
	}

	@Override
    public String getSessionId() {
		updateLastUsage();
		return sessionId;
	}

	/**
	 * Caches the result of the first successful lookup for the life of the session.
	 */
	private List<RepDataSourceDef> dataSources = null;

	@Override
    public List<RepDataSourceDef> getAvailableDataSources(ReportFolderType... type) throws ReportException {
		updateLastUsage();
		List<RepDataSourceDef> result;
		// Once the cache is filled, the type filter passed in later calls has no effect, and the
		// first list is returned.
		if (dataSources != null) {
			return dataSources;
		} else {
			try {
				result = ReportDataSourceFactory.getDataSources(context, type);
			} catch (Exception ex) {
				throw new ReportException(
                        "Cannot retrieve data source list. " + ex.getMessage(),
                        context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_RETRIEVE_DATA_SOURCE_LIST));
			}
			dataSources = result;
		}
		return dataSources;
	}

	@Override
    public void setDataSource(String dataSourceName) throws ReportException, RemoteException {
		setDataSource(dataSourceName, true);
	}

	/**
	 * A data source can be chosen only once per definition; setReportXML clears the name before
	 * calling this. Passing false for updateCriteria keeps the criteria already in the definition.
	 */
	public void setDataSource(String dataSourceName, boolean updateCriteria) throws ReportException, RemoteException {
		updateLastUsage();
		if (def.getDataSourceName() != null) {
			throw new ReportException(
					"Cannot change data source when it's already selected!",
					context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_CHANGE_DATA_SOURCE));
		}

		try {
			def.setDataSourceName(dataSourceName);
            // Every call builds a new data source by name and customizes its columns before its
            // definition is read.
            ReportDataSource ds = ReportDataSourceFactory.createDataSourceByName(context, dataSourceName);
			ds.customizeColumns();
			// dsDef is assigned before setCriteria, so the ensureDataSourceSelected check inside
			// setCriteria can pass. That check also requires the report kind to be set already.
			dsDef = ds.getDef();
			if (updateCriteria) {
				setCriteria(ds.getDefaultCriteriaList());
				// The data source's default criteria become both the run-time and the design-time
				// criteria. The design-time call replaces dsDef again.
				setDesignModeCriteria(ds.getDefaultCriteriaList());
			}
			def.getDef().setDataSourceName(dataSourceName);
		} catch (SQLException ex) {
			throw new ReportException(
					String.format("Cannot find report data source with name \"%1$s\"", dataSourceName),
					MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_FIND_DATA_SOURCE), dataSourceName));
		}

		// Recomputed after the data source changes; this fails with a ReportException when the
		// report kind is still null.
		this.def.getDef().setTimeZoneCriteriaRequired(isTimeZoneCriteriaRequired());
	}

	@Override
    public String getDataSource() {
		updateLastUsage();
		return def.getDataSourceName();
	}

	@Override
    public void setReportKind(ReportKinds reportKind) throws ReportException, RemoteException {
		updateLastUsage();
		def.setKind(reportKind);
		// SUMMARY forces hideDetails on; other kinds leave the flag as it was.
		if (reportKind == ReportKinds.SUMMARY) {
			def.setHideDetails(true);
		}
	}

	@Override
    public ReportKinds getReportKind() {
		updateLastUsage();
		return def.getKind();
	}

	@Override
    public ArrayList<ReportCriteria> getDesignModeCriteria() {
		return def.getDesignTimeCriteria();
	}

	@Override
    public void setDesignModeCriteria(Collection<ReportCriteria> criteria) throws ReportException  {
		def.setDesignTimeCriteria(criteria);
		try {
			ReportDataSourceBase ds = (ReportDataSourceBase)ReportDataSourceFactory.createDataSourceByName(context, def.getDataSourceName());
			ds.produceFieldList(criteria);
			ds.customizeColumns();
			dsDef =	ds.getDef();
		} catch (SQLException ex) {
			throw new ReportException("Cannot retrieve list of available criteria for data source " + def.getDataSourceName(), MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_RETRIEVE_LIST_OF_CRITERIA), def.getDataSourceName()));
		}
	}

	@Override
    public ArrayList<RepFieldDef> getAvailableFieldList() throws ReportException {
		// Fails unless both dsDef and the report kind are set.
		ensureDataSourceSelected();
		if (dsDef == null) {
			initDsDef();
		}
		if (def.getKind() == null) {
			throw new ReportException("Operation is unavailable: please specify layout first!", context.getLocalizer().getValue(ReportKeys.ERROR_SPECIFY_LAYOUT));
		}

		// Keeps fields that apply to the current kind. Names ending in "*" are offered only in the
		// admin context, which matches the constructor expanding wildcards for everyone else.
		ArrayList<RepFieldDef> result = new ArrayList<>();
		for (RepFieldDef field : dsDef.getAllFields()) {
			if (field.isApplicableTo(def.getKind())) {
				if (context.isReportAdminContext() || !field.getName().endsWith("*")) {
					result.add(field);
				}
			}
		}
		return result;
	}

	@Override
    public void setFieldList(Collection<SQLSelFieldInfo> fieldList) throws ReportException, RemoteException {
		updateLastUsage();
		ensureDataSourceSelected();
		// The list is copied, so later changes to the caller's collection do not reach the
		// definition.
		def.setSelectFields(new ArrayList<>(fieldList));
	}

	@Override
    public ArrayList<SQLSelFieldInfo> getFieldList() throws ReportException {
		ensureDataSourceSelected();
		return def.getSelectFields();
	}

	@Override
    public void setSortOrder(Collection<FieldOrderInfo> fieldList) throws ReportException, RemoteException {
		updateLastUsage();
		ensureDataSourceSelected();
		def.setOrderByFields(new ArrayList<>(fieldList));
	}

	@Override
    public ArrayList<FieldOrderInfo> getSortOrder() throws ReportException {
		ensureDataSourceSelected();
		return def.getOrderByFields();
	}

	@Override
    public ArrayList<ReportCriteria> getAvailableCriteriaList() throws ReportException {
		ensureDataSourceSelected();
		try {
			ReportDataSourceBase ds = (ReportDataSourceBase)ReportDataSourceFactory.createDataSourceByName(context, def.getDataSourceName());
			// Returns the criteria that the data source marks as run-time only, read from a new
			// data source instance.
			return ds.getRuntimeOnlyCriteria();
		} catch (SQLException ex) {
			throw new ReportException("Cannot retrieve list of available criteria for data source " + def.getDataSourceName(), MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_RETRIEVE_LIST_OF_CRITERIA), def.getDataSourceName()));
		}
	}

	@Override
	public void setCriteria(Collection<ReportCriteria> criteria) throws ReportException, RemoteException {
		updateLastUsage();
		ensureDataSourceSelected();
		for (ReportCriteria item : criteria) {
			// Only time-period criteria that carry a value are adjusted before localization.
			if (item.getType() == CriteriaType.TIME_PERIOD && item.getCurrentValue() != null) {
				// In the admin context a SPECIFIED period loses its start and end dates, so the
				// stored report holds the period type without concrete dates.
				if (((TimeCriteria) item.getCurrentValue()).getType() == TimeCriteriaType.SPECIFIED && context.isReportAdminContext()) {
					((TimeCriteria) item.getCurrentValue()).setEnd(null);
					((TimeCriteria) item.getCurrentValue()).setStart(null);
				} else {
					// Chooses between the report's time zone and the context's zone with
					// ReportUtil.coalesce, with the report's zone listed first. The refresh runs
					// on a copy of the context, so the session's own zone is not changed.
					String tz = ReportUtil.coalesce(new String[]{getTimeZone(), context.getTimeZone().getID()});
					ReportContext ctx = new ReportContext(context);
					ctx.setTimeZone(TimeZone.getTimeZone(tz));
					ReportRepositoryBase.refreshTimePeriodCriteria(ctx, item);
				}
			}
			context.getLocalizer().getLocalizedReportCriteria(def.getDataSourceName(), item);
		}
		// The given collection, with items adjusted in place, becomes the run-time criteria.
		def.setRunTimeCriteria(criteria);
	}

	@Override
    public ArrayList<ReportCriteria> getCriteria() throws ReportException {
		updateLastUsage();
		ensureDataSourceSelected();
		return def.getRunTimeCriteria();
	}

	@Override
    public void setRowsLimit(int rowsLimit) {
		updateLastUsage();
		this.def.setRowsLimit(rowsLimit);
	}

	@Override
    public int getRowsLimit() {
		updateLastUsage();
		return this.def.getRowsLimit();
	}

	@Override
    public String getPivotFieldName() throws ReportException {
		updateLastUsage();
		return def.getPivotFieldName();
	}

	@Override
    public void setPivotFieldName(String pivotFieldName) throws ReportException, RemoteException {
		updateLastUsage();
		def.setPivotFieldName(pivotFieldName);
	}

	@Override
    public boolean getPivotCalcRowTotal() {
		updateLastUsage();
		return def.getPivotCalcRowTotal();
	}

	@Override
    public void setPivotCalcRowTotal(boolean pivotCalcRowTotal) throws ReportException, RemoteException  {
		updateLastUsage();
		def.setPivotCalcRowTotal(pivotCalcRowTotal);
	}

	@Override
    public void setReportName(String reportName) throws ReportException, RemoteException {
		updateLastUsage();
		def.getDef().setName(reportName);
	}

	@Override
    public String getReportName() throws ReportException {
		updateLastUsage();
		return def.getDef().getName();
	}

	@Override
    public void setReportDescription(String reportDescription) throws ReportException, RemoteException {
		updateLastUsage();
		def.getDef().setDescription(reportDescription);
	}

	@Override
    public String getReportDescription() throws ReportException {
		updateLastUsage();
		return def.getDef().getDescription();
	}

	@Override
    public void setReportFolderId(long folderId) throws ReportException, RemoteException {
		updateLastUsage();
		// The new folder id is stored on the definition and on the session before the folder is
		// checked, so it stays even if the check below throws.
		def.getDef().setFolderId(folderId);
		this.folderId = folderId;
		try {
			try {
				//If target folder not shared - all canned report must be deleted
				if (ReportDBUtil.getFolderById(context.getDBInfo(), folderId).getSharedFlag() == 0){
					try {
						ReportDBUtil.removeCannedReportsByReportId(context.getDBInfo(), reportId);
					} catch (SQLException e) {
						log.error("Specified canned report cannot be removed!", e);
						throw new ReportException(context.getLocalizer()
								.getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
					} catch (RuntimeException e) {
						log.error("Exception when removing canned reports by report with ID " + reportId);
						throw new ReportException("This feature is temporary unavailable",
								context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
					}
                    }				 
			} catch (ObjectNotFoundException e) {
				// ObjectNotFoundException is a FinderException, so it is rethrown here and caught
				// by the outer handler, where it is only logged. A missing folder therefore does
				// not fail the call.
				throw e;
			} catch (FinderException e) {
				log.error("Exception when finding report folder by ID " + folderId);
				throw new ReportException("This feature is temporary unavailable",
						context.getLocalizer().getValue(ReportKeys.ERROR_FEATURE_IS_UNAVAILABLE));
			}
		} catch (FinderException e) {
			log.error("Error while search of report folder with id=" + folderId, e);
		}
	}

	@Override
    public long getReportFolderId() throws ReportException {
		updateLastUsage();
		return this.folderId;
	}

	@Override
    public long getReportId() throws ReportException {
		ensureDataSourceSelected();
		return reportId;
	}

	@Override
    public long save() throws ReportException {
		// Both save methods need a data source and a report kind.
		ensureDataSourceSelected();

		// The id returned by the repository is kept, so later calls to save target that record.
		// The folder id is read back from the definition after saving.
		reportId = repository.saveReport(def, false);
		folderId = def.getDef().getFolderId();
		return reportId;
	}

	@Override
    public long saveCopy() throws ReportException {
		ensureDataSourceSelected();
		// Same as save but passes true to saveReport. This session then follows the id returned
		// for the copy.
		reportId = repository.saveReport(def, true);
		folderId = def.getDef().getFolderId();
		return reportId;
	}

	@Override
    public void close() throws ReportException {
		// Only unregisters the session id; the fields stay as they are.
		ReportRepositoryBase.reportWizardSessionClosed(sessionId);
	}

	/**
	 * Also counts as usage. It checks the data source first and then the report kind, each with
	 * its own localized message.
	 */
	private void ensureDataSourceSelected() throws ReportException {
		updateLastUsage();
		if (dsDef == null) {
			throw new ReportException(
                    "Operation is unavailable: data source is not specified!",
                    context.getLocalizer().getValue(ReportKeys.ERROR_DATA_SOURCE_IS_NOT_SPECIFIED));
		}
		if (def.getKind() == null) {
			throw new ReportException(
                    "Operation is unavailable: report kind is not specified!",
                    context.getLocalizer().getValue(ReportKeys.ERROR_REPORT_KIND_IS_NOT_SPECIFIED));
		}
	}

	@Override
    public ReportExecutionMonitor run(Collection<ReportCriteria> criteria, String timezone, ReportFormats format, boolean isExportRequired, ListUpdateParameters listUpdateParams, int rowsLimit, ReportPriorityType priority) throws RemoteException, ReportException {
		updateLastUsage();
		// Run parameters are stored on a copy, so running never changes the session's definition.
		ReportDefinitionValue rep = new ReportDefinitionValue(def);
		rep.saveRunParams(timezone, criteria);
		log.info("Run report '" + def.getDef().getName() + "' with rwsId=" + sessionId);
		// The rowsLimit argument is passed separately and does not change the limit stored in the
		// definition.
		return repository.runReport(rep, criteria, timezone, format, isExportRequired, listUpdateParams, rowsLimit, priority);
	}

	@Override
    public void setCustomFilterConditions(Collection<WhereCondition> conditions) throws ReportException, RemoteException {
		updateLastUsage();
		// Copies the conditions into a new list before storing them.
		ArrayList<WhereCondition> list = new ArrayList<>();
		list.addAll(conditions);
		def.setCustomFilterConditions(list);
	}

	@Override
    public ArrayList<WhereCondition> getCustomFilterConditions() throws ReportException, RemoteException {
		updateLastUsage();
		return def.getCustomFilterConditions();
	}

	@Override
    public void setCustomFilterBoolean(String expression) throws ReportException, RemoteException {
		updateLastUsage();
		def.setCustomFilterExpression(expression);
	}

	@Override
    public String getCustomFilterBoolean() throws ReportException, RemoteException {
		updateLastUsage();
		return def.getCustomFilterExpression();
	}

	@Override
    public ReportScheduleValue createSchedule(Collection<ReportCriteria> criteria) throws RemoteException, ReportException {
		updateLastUsage();
		// Only a ReportRepositoryImpl can create schedules. It receives a copy of the definition,
		// and every other repository type gets a localized error.
		if (repository instanceof ReportRepositoryImpl) {
			return ((ReportRepositoryImpl)repository).createSchedule(new ReportDefinitionValue(def), criteria);
		} else {
			throw new ReportException("Schedules are possible for customer accounts only.", context.getLocalizer().getValue(ReportKeys.ERROR_SCHEDULES_ARE_POSSIBLE_FOR_CUSTOMER));
		}
	}

	@Override
    public boolean getHideDetails() throws ReportException, RemoteException {
		updateLastUsage();
		return this.def.getHideDetails();
	}

	@Override
    public void setHideDetails(boolean hideDetails) throws ReportException, RemoteException {
		updateLastUsage();
		this.def.setHideDetails(hideDetails);
	}

	@Override
    public String getTimeZone() {
		updateLastUsage();
		return this.def.getTimeZoneName();
	}

	@Override
    public void setTimeZone(String timeZoneName) throws ReportException, RemoteException {
		updateLastUsage();
		this.def.setTimeZoneName(timeZoneName);
	}

	@Override
    public void setTimeInterval(long timeInterval) throws ReportException, RemoteException {
		updateLastUsage();
		this.def.setTimeInterval(timeInterval);
	}

	@Override
    public long getTimeInterval() {
		updateLastUsage();
		return this.def.getTimeInterval();
	}

	@Override
    public void setTimeIntervalRelatedField(String timeIntervalRelatedField) throws ReportException,RemoteException {
		updateLastUsage();
		this.def.setTimeIntervalRelatedField(timeIntervalRelatedField);
	}

	@Override
    public String getTimeIntervalRelatedField() {
		updateLastUsage();
		return this.def.getTimeIntervalRelatedField();
	}

	@Override
    public boolean isTimeZoneCriteriaRequired() throws ReportException, RemoteException {
		ensureDataSourceSelected();
		return this.dsDef.isTimeZoneCriteriaRequired();
	}

	@Override
    public boolean isCompound() throws ReportException, RemoteException {
		updateLastUsage();
		return this.def.isCompound();
	}

	@Override
    public String getReportXML() throws RemoteException, ReportException {
		updateLastUsage();
		// Works on a copy, so clearing dates and ids does not touch the session's definition.
		ReportDefinitionValue v = new ReportDefinitionValue(def);
		// the resulting report should not have dates
		for (ReportCriteria criteria : v.getCriteria()) {
			if (criteria.getType() == CriteriaType.TIME_PERIOD && criteria.getCurrentValue() != null) {
				// The time-period type is kept and its start and end are set to null.
				criteria.setCurrentValue(new TimeCriteria(((TimeCriteria)criteria.getCurrentValue()).getType(), null, null));
			}
		}
		// report ID and folder ID are cleared; setReportXML binds them again
		v.getDef().setId(null);
		v.getDef().setFolderId(null);
		// The cleaned copy is turned into a report value, and only its definition text is
		// returned.
		return ReportUtil.getReportValue(v).getDefinition();
	}

	@Override
    public void setReportXML(String xml) throws RemoteException, InvalidReportDefinitionValueException {
		updateLastUsage();
		// Only the XML is set on the report value; a null parse result means the XML could not be
		// read.
		ReportDefinitionValue parsed = ReportUtil.getReportDefinitionValue(new ReportValue(null, null, null, null, xml, null));
		if (parsed == null) {
			throw new InvalidReportDefinitionValueException();
		}
		def = parsed;
		// restore the current ID and folder ID bindings
		if (def.getDef() == null) {
			// A definition without a def block gets a standard-report placeholder that uses the
			// current reportId and folderId and empty name and description.
			def.setDef(new ReportDefImpl(reportId, folderId, ReportType.StandardReport, "", ""));
		} else {
			def.getDef().setFolderId(folderId);
			def.getDef().setId(reportId);
		}
		// Missing lists are replaced by empty ones, so the getters never return null for them.
		if (def.getOrderByFields() == null) {
			def.setOrderByFields(new ArrayList<>(3));
		}
		if (def.getCustomFilterConditions() == null) {
			def.setCustomFilterConditions(new ArrayList<>(3));
		}
		if (def.getCriteria() == null) {
			def.setCriteria(new ArrayList<>(0));
		}
		// reset the data source so that setDataSource loads its definition again
		String dsName = def.getDataSourceName();
		def.setDataSourceName(null);
		try {
			// Passing false keeps the parsed criteria. A parsed definition without a report kind
			// fails here, because setDataSource checks the kind through
			// isTimeZoneCriteriaRequired. Any ReportException is logged and rethrown as an
			// invalid-definition error.
			setDataSource(dsName, false);
		} catch (ReportException e) {
			log.warn(e.getMessage());
			throw new InvalidReportDefinitionValueException(e.getMessage());
		}
	}

	@Override
    @Deprecated
	public long saveReportXML(Long reportId, Long folderId, String xml) throws RemoteException, ReportException {
		updateLastUsage();
		setReportXML(xml);
		return 0L;
	}

	@Override
    public boolean wizardCanEdit() throws RemoteException {
		// Only CHART and COMPOUND kinds are refused; a kind that is still null counts as editable.
		return (def.getKind() != ReportKinds.CHART && def.getKind() != ReportKinds.COMPOUND);
	}

	@Override
    public List<ReportFormats> getAvailableOutputFormats() throws RemoteException, ReportException {
		updateLastUsage();
		return repository.getAvailableOutputFormats(this);
	}

	@Override
    public List<String> getColumnsForPercentOfRow() throws RemoteException, ReportException {
		updateLastUsage();
		ensureDataSourceSelected();
		List<String> result = new ArrayList<>();
		// Offers fields of numeric types plus DURATION and RECORD_COUNTER fields, in dsDef order.
		for (RepFieldDef field : dsDef.getAllFields()) {
			if (RepFieldDefImpl.isNumberType(field.getType())
					|| ReportUtil.in(field.getType(), new RepFieldType[]{RepFieldType.DURATION, RepFieldType.RECORD_COUNTER})) {
				result.add(field.getName());
			}
		}
		return result;
	}

	@Override
    public void setPercentOfRowField(String fieldName) throws RemoteException, ReportException {
		updateLastUsage();
		def.setPercentOfRowFieldName(fieldName);
	}

	@Override
    public String getPercentOfRowField() throws RemoteException, ReportException {
		updateLastUsage();
		return def.getPercentOfRowField();
	}

	@Override
	public boolean showCriteriaInline() {
		updateLastUsage();
		return def.getShowCriteriaInline();
	}

	@Override
    public void setChartsProperties(String json) throws RemoteException {
		updateLastUsage();
		def.setAmChartsProps(json);
	}

	@Override
	public boolean isChartExportEnabled() throws RemoteException {
		updateLastUsage();
		// The result is true only when the flag's string form is exactly "true".
		return "true".equals(String.valueOf(def.getDef().isChartExportEnabled()));
	}

	@Override
	public void setChartExportEnabled(boolean enabled) throws RemoteException {
		updateLastUsage();
		// An unsaved report has a null id, so only the session copy of the flag changes.
		Long reportId = def.getDef().getId();
		if (reportId != null) {
			// Only non-standard reports are saved back
			if (def.getDef().getType() != ReportType.StandardReport) {
				// Update the original report
				try {
					// The stored definition is loaded again and only its flag is changed, so
					// unsaved wizard edits are not written along with it. A failed save is logged,
					// and the call goes on.
					ReportDefinitionValue originalDef = this.repository.getReportDefinition(reportId);
					originalDef.getDef().setChartExportEnabled(enabled);
					this.repository.saveReport(originalDef, false);
				} catch (ReportException e) {
					log.error("Failed to save 'chartExportEnabled' flag to the original report");
				}
			}
		}
		// The session definition always gets the new value, even when saving the stored report
		// failed.
		def.getDef().setChartExportEnabled(enabled);
	}

	@Override
    public void setLocale(Locale locale) throws ReportException {
		// The locale is always applied to the context. Only a change of language tag, compared
		// with the last one (initially "en-US"), rebuilds the data source definition.
		context.setLocale(locale);

		if (!locale.toLanguageTag().equals(language)) {
            initDsDef();
			// Updated only after initDsDef succeeds, so a failed rebuild is tried again on the
			// next call with the same locale.
			language = locale.toLanguageTag();
		}
	}

    /**
     * Does nothing until a data source name is set. Unlike setDesignModeCriteria, it builds dsDef
     * without producing the field list from design-time criteria.
     */
    private void initDsDef() throws ReportException {
        if (def.getDataSourceName() == null) {
            return;
        }

        try {
            ReportDataSourceBase ds = (ReportDataSourceBase) ReportDataSourceFactory.createDataSourceByName(context, def.getDataSourceName());
            ds.customizeColumns();
            dsDef = ds.getDef();
        } catch (SQLException ex) {
            throw new ReportException("Cannot create datasource data source " + def.getDataSourceName(), MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_OPEN_DATA_SOURCE), def.getDataSourceName()));
        }

        // getCriteria runs ensureDataSourceSelected, so this step throws when the report kind is
        // still null. The run-time criteria are then localized again in the context's current
        // locale.
        Collection<ReportCriteria> criteria = getCriteria();
        for (ReportCriteria item : criteria) {
            context.getLocalizer().getLocalizedReportCriteria(def.getDataSourceName(), item);
        }
        def.setRunTimeCriteria(criteria);
    }

	/**
	 * Java serialization writes the object returned here in place of this session, so the value
	 * sent is what getRemoteStub returns and not the session's fields.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return getRemoteStub();
	}

	@Override
    public DBInfo getDBInfo() {
		return context.getDBInfo();
	}
}
