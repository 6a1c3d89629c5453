/*
 * Builds a master report whose item band shows one label for the outer field and holds one
 * SubReport per sub-definition, each with its own query, groups, columns and functions. The
 * constructor adjusts the page format and then distributes columns using the subreport with the
 * least free space. getFreeSpace is overridden to return that same subreport's free space, so
 * layout follows the widest nested report. The skeleton registers a property ref for the storage
 * id of the main definition and of each sub-definition, and each subreport also imports its own
 * storage id as a parameter.
 */
package com.syratec.inf.report.server.xml;

import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportExecutionContext;

import java.util.Collection;
import java.util.Map;

import org.jboss.logging.Logger;

public class SubReportTemplate extends ReportTemplate {

    private static final Logger log = Logger.getLogger(SubReportTemplate.class);

    public SubReportTemplate(ReportFormats reportFormat, ReportDefinitionValue def, Collection<ReportCriteria> reportCriterias,
                             ReportContext context, boolean isExportRequired, Map<ReportDefinitionValue, ReportExecutionContext> reportInfo)
            throws ReportException {

        super(reportFormat, def, reportCriterias, context, isExportRequired, reportInfo);

        adjustPageFormat(reportInfo.get(def));
        distributeColumns(getWidestSubreport());
    }

    protected SubReport getWidestSubreport() {

        // Picks the subreport whose items leave the smallest free-space percentage; because the
        // comparison is strict, the earlier subreport wins a tie.
        Double minFreeSpace = null;
        SubReport result = null;

        for (SubReport subreport : report.getItems().getSubReports()) {
            if (result == null) {
                result = subreport;
                // The percent sign becomes a space, which Double.valueOf tolerates as trailing
                // whitespace, so "12.5%" parses as 12.5.
                minFreeSpace = Double.valueOf(calculateFreeSpace(subreport.getItems(), "0").replace('%', ' '));
            } else {
                double freeSpace = Double.valueOf(calculateFreeSpace(subreport.getItems(), "0").replace('%', ' '));
                if (freeSpace < minFreeSpace) {
                    minFreeSpace = freeSpace;
                    result = subreport;
                }
            }
        }

        // The guard skips building the message string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Returning widest report: " + result.getQuery() + ", free space: " + minFreeSpace);
        }

        return result;
    }

    @Override
    protected Double getFreeSpace(ReportExecutionContext reportInfo) {
        return Double.valueOf(calculateFreeSpace(getWidestSubreport().getItems(), "0").replace('%', ' '));
    }

    @Override
    public Report createReportSkeleton() throws ReportException {
        Report report = new Report("subReportName", getOrientation(), "LETTER", 24, 24, 24, 24);

        report.setQuery(reportInfos.get(def).getQuery());

        ReportHeader reportHeader = createReportHeader();
        report.addReportHeader(reportHeader);

        report.setItems(createItems());

        // Adds one subreport for each sub-definition, in the order given by def.getSubreports(),
        // each built from its own execution context.
        for (ReportDefinitionValue subreportValue : def.getSubreports()) {
            report.getItems().addSubReport(createSubReport(reportInfos.get(subreportValue)));
        }

        report.setPageHeader(createPageHeader());
        report.setPageFooter(createPageFooter());
        Functions functions = createReportFunctions();
        // The main definition's storage id is registered first, then each subreport's.
        functions.addProperty(new PropertyRef(reportInfos.get(def).getStorageId()));

        for (ReportDefinitionValue subreportValue : def.getSubreports()) {
            functions.addProperty(new PropertyRef(reportInfos.get(subreportValue).getStorageId()));
        }

        report.setFunctions(functions);

        return report;
    }

    @Override
    public Items createItems() {
        Items items = new Items();

        String outerFieldName = "-";

        // Falls back to "-" when the storage defines no fields; otherwise the label refers to the
        // first field.
        if (reportInfos.get(def).getStorage().getFieldDefs().length != 0) {
            outerFieldName = reportInfos.get(def).getStorage().getFieldDefs()[0].getName();
        }

        // The label spans the full width at the top row, with a height equal to the Excel cell
        // height for the first group font.
        BandItem outerFieldLabel = new MessageField("SubreportMainLabel",
                "0%", "0", "100%", String.valueOf(getExcelCellHeight(reportStyle.getGroupFont()[0])), "left", null,
                reportStyle.getGroupFont()[0], null, "Campaign: $(\"" + outerFieldName + "\")");
        // Shows "-" when the referenced field value is null.
        outerFieldLabel.setNullString("-");

        items.addBandItem(outerFieldLabel);

        return items;
    }

    public SubReport createSubReport(ReportExecutionContext reportInfo) throws ReportException {

        // The context's import parameters come first and the storage id is appended after them,
        // which sets their order in the XML.
        SubReport subreport = new SubReport(reportInfo.getQuery(), reportInfo.getImportParameters());

        subreport.addImportParameter(reportInfo.getStorageId());
        // super.createItems() bypasses this class's override, so the subreport gets the standard
        // items instead of the outer-field label.
        subreport.setItems(super.createItems());
        subreport.setGroups(createGroups(reportInfo.getGroupFields()));
        subreport.setFunctions(createGroupFunctions());
        addColumns(subreport, reportInfo);
        adjustGroups(subreport, reportInfo);
        cleanUpHeader(subreport);
        adjustItems(subreport.getItems());

        return subreport;
    }
}
