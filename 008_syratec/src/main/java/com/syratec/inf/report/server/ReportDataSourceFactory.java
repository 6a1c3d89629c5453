/*
 * Maps data source names to implementation classes in four static registries and builds instances
 * by reflection. The customer-facing map can be listed, the system map is listed only for system
 * notice folders, and the hidden and old maps are reachable only by name. getDataSources merges
 * maps per folder type and keeps the names the context may see, turning each into a definition by
 * creating an instance. createDataSourceByQuery parses a query, creates the named source and
 * prepares it with the parsed parts. Every failure to create a source is reported as SQLException.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.RepDataSourceDef;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportFolderType;
import com.syratec.inf.report.server.datasources.ACDQueueDataSource;
import com.syratec.inf.report.server.datasources.AgentDataSource;
import com.syratec.inf.report.server.datasources.AgentMultiChannelDataSource;
import com.syratec.inf.report.server.datasources.AgentsInfoDataSource;
import com.syratec.inf.report.server.datasources.CDRPSTNCallFlowDataSource;
import com.syratec.inf.report.server.datasources.CDRSessionParticipantsDataSource;
import com.syratec.inf.report.server.datasources.CallLogDataSource;
import com.syratec.inf.report.server.datasources.CallSegmentsDataSource;
import com.syratec.inf.report.server.datasources.ContactDataSource;
import com.syratec.inf.report.server.datasources.DNCDataSource;
import com.syratec.inf.report.server.datasources.DNISDataSource;
import com.syratec.inf.report.server.datasources.ListDataSource;
import com.syratec.inf.report.server.datasources.MultiChannelDataSource;
import com.syratec.inf.report.server.datasources.RecordingDataSource;
import com.syratec.inf.report.server.datasources.TextDataSource;
import com.syratec.inf.report.server.datasources.TextLogDataSource;
import com.syratec.inf.report.server.datasources.VisualIVRDataSource;
import com.syratec.inf.report.server.datasources.WorksheetDataSource;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.logging.Logger;

public class ReportDataSourceFactory {

    private static final Logger log = Logger.getLogger(ReportDataSourceFactory.class);

    /**
     * Package-private and empty; all members are static.
     */
    ReportDataSourceFactory()
    {
    }

    /**
     * A full instance is created just to read its definition, so every lookup runs that class's
     * constructor.
     */
    public static RepDataSourceDefImpl getDataSourceDef(ReportContext context, String dataSourceName) throws SQLException {
        ReportDataSource ds = createDataSourceByName(context, dataSourceName);
        return ds.getDef();
    }

    /**
     * Folder types may repeat or overlap. Both CustomReports and StandardReports add the same
     * customer map, and merging into one map keeps each name once. The result follows HashMap
     * iteration order, and other folder types add nothing.
     */
    public static List<RepDataSourceDef> getDataSources(ReportContext rc, ReportFolderType... types) throws SQLException {
        List<RepDataSourceDef> result = new ArrayList<>();
        Map<String, Class<? extends ReportDataSourceBase>> resultMap = new HashMap<>();
        for (ReportFolderType type: types){
            switch (type){

                case CustomReports:
                case StandardReports:
                    resultMap.putAll(customerDataSources);
                    break;
                case SystemNoticesReports:
                    resultMap.putAll(systemMap);
                    break;
            }
        }
        for (String name: resultMap.keySet()) {
            // Report admin contexts see every name in the merged map; other contexts only get
            // names that ReportUtil.isDatasourceAvailable accepts.
            if(rc.isReportAdminContext() || ReportUtil.isDatasourceAvailable(rc, name)) {
                result.add(getDataSourceDef(rc, name));
            }
        }
        return result;
    }

    public static ReportDataSource createDataSourceByName(ReportContext context, String dsName) throws SQLException
    {
        if( log.isDebugEnabled()) log.debug("Going to create data source by name "+dsName);

        // Exact, case-sensitive lookup over all four registries, so "ListDS" matches but "listds"
        // does not.
        Class<? extends ReportDataSourceBase> cl = getAllDataSourcesMap().get(dsName);

        if ( cl != null )
        {
            try
            {
                // all constructors should implement interface ReportDataSource
                Constructor<? extends ReportDataSourceBase> c = cl.getConstructor(ReportContext.class);

                Object obj = c.newInstance(context);

                if ( obj instanceof ReportDataSource )
                    return ((ReportDataSource)obj);
                else
                    throw new SQLException("Incompatible class for "+dsName);
            }
            catch(Exception e)
            {
                // Every exception in the try block ends here, including the "Incompatible class"
                // SQLException thrown above, so that message arrives wrapped in this one.
                throw new SQLException("Exception while creating class for "+dsName+", "+e.getMessage());
            }
        }

        throw new SQLException("Unknown data source name "+dsName);
    }

    /**
     * parser.parse must run before its getters are read, and the data source name comes from the
     * parsed query.
     */
    public static ReportDataSource createDataSourceByQuery(ReportContext context, String query) throws SQLException
    {
        RepSQLParser parser = new RepSQLParser();

        parser.parse(query);
        ReportDataSource ds = createDataSourceByName(context, parser.getDataSourceName());
        try {
            ds.prepare(parser.getFieldList(), parser.getWhereConditions(), null, null, parser.getGroupByFields(), parser.getOrderByFields(), null, false);
        } catch (ReportException e) {
            // should never happen, because no advanced conditions
            log.error("Should never happen, because no advanced conditions");
            // The ReportException is kept as the cause of a SQLException that carries no message
            // of its own.
            SQLException ex = new SQLException();
            ex.initCause(e);
            throw ex;
        }
        return ds;
    }

    /**
     * Built fresh on each call. With putAll, a later map wins on a duplicate name, so hidden beats
     * old, which beats system, which beats customer.
     */
    private static Map<String, Class<? extends ReportDataSourceBase>> getAllDataSourcesMap(){
        Map<String, Class<? extends ReportDataSourceBase>> allDataSources = new HashMap<>();
        allDataSources.putAll(customerDataSources);
        allDataSources.putAll(systemMap);
        allDataSources.putAll(oldDataSourcesMap);
        allDataSources.putAll(hiddenDataSourcesMap);
        return allDataSources;
    }

    /**
     * The key set of a fresh merged map, so changing it does not touch the registries.
     */
    public static Set<String> getAllDataSourceNames() {
        Map<String, Class<? extends ReportDataSourceBase>> map = getAllDataSourcesMap();
        return map.keySet();
    }

    /// available for user
    private static final HashMap<String, Class<? extends ReportDataSourceBase>> customerDataSources = new HashMap<>();
    static {
        customerDataSources.put("agent_ds", AgentDataSource.class);
        customerDataSources.put("callLogDS", CallLogDataSource.class);
        // Fully qualified because the "ivr" entry below registers the same-package IVRDataSource,
        // a different class.
        customerDataSources.put("ivr_ds", com.syratec.inf.report.server.datasources.IVRDataSource.class);
        // The CDR entries are registered only when this boolean system property is true when the
        // class loads; the default is false.
        if(PropUtil.getSystemPropertyBoolean("five9.reports.datasources.cdr", false)) {
            customerDataSources.put("cdr_segment_participants", CDRSessionParticipantsDataSource.class);
            customerDataSources.put("cdr_pstn_call_flow", CDRPSTNCallFlowDataSource.class);
        }
        customerDataSources.put("worksheet_ds", WorksheetDataSource.class);
        customerDataSources.put("contact_ds", ContactDataSource.class);
        customerDataSources.put("dnc_ds", DNCDataSource.class);
        customerDataSources.put("acd_ds", ACDQueueDataSource.class);
        customerDataSources.put("ListDS", ListDataSource.class);
        customerDataSources.put("callSegmentsDS", CallSegmentsDataSource.class);
        customerDataSources.put("MultiChannelDS", MultiChannelDataSource.class);
        customerDataSources.put("TextDS", TextDataSource.class);
        customerDataSources.put("vivrDS", VisualIVRDataSource.class);
        customerDataSources.put("dnis_ds", DNISDataSource.class);
        customerDataSources.put("recording_ds", RecordingDataSource.class);
        customerDataSources.put("agentMultiChannelDS", AgentMultiChannelDataSource.class);
    }

    /// system notices data sources
    private static final HashMap<String, Class<? extends ReportDataSourceBase>> systemMap;
    static {
        systemMap = new HashMap<>();
        // Reached by getDataSources only for SystemNoticesReports, and by createDataSourceByName
        // for any caller.
        systemMap.put("systemNotice", SystemNoticeDataSource.class);
    }

    /// not listed for user but still available by name
    private static final HashMap<String, Class<? extends ReportDataSourceBase>> hiddenDataSourcesMap;
    static{
        hiddenDataSourcesMap = new HashMap<>();
        // Never listed by getDataSources, but createDataSourceByName still resolves these names.
        hiddenDataSourcesMap.put("agents_info", AgentsInfoDataSource.class);
        hiddenDataSourcesMap.put("TextLogDS", TextLogDataSource.class);
    }

    // old datasources map without customer availability
    private static final HashMap<String, Class<? extends ReportDataSourceBase>> oldDataSourcesMap;
    static{
        // Also decides the results of getReportDataSourceReleaseByName and isOldDataSource. Like
        // the hidden map, it is never listed.
        oldDataSourcesMap = new HashMap<>();
        oldDataSourcesMap.put("calllog", CallLogReportDataSource.class);
        oldDataSourcesMap.put("calllog_crm", CallLogCrmDataSource.class);
        oldDataSourcesMap.put("agent_audit_hourly", WrappedAgentAuditDataSource.class);
        oldDataSourcesMap.put("calllog_crm_session", CallLogCrmSessionDataSource.class);
        oldDataSourcesMap.put("campaign_list_status", CampaignListStatusDataSource.class);
        oldDataSourcesMap.put("list_crm_calls", ListCRMCallStatsDataSource.class);
        oldDataSourcesMap.put("ivr", IVRDataSource.class);
        oldDataSourcesMap.put("agent_call_stats", AgentCallStatsDataSource.class);
        oldDataSourcesMap.put("dispositions", DispositionsDataSource.class);
        oldDataSourcesMap.put("dnc", PartitionDNCDataSource.class);
    }

    /**
     * Any name not in the old map gets R80, including unknown names and null.
     */
    public static Release getReportDataSourceReleaseByName(String dsName){
        if(oldDataSourcesMap.get(dsName)!=null){
            return Release.R74;
        } else{
            return Release.R80;
        }
    }


    /**
     * Returns false for null instead of querying the map.
     */
    public static boolean isOldDataSource(String dataSourceName){
        return dataSourceName != null && oldDataSourcesMap.containsKey(dataSourceName);
    }
}
