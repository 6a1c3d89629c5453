/*
 * Builds a column-layout report on top of ReportTemplate. After the base constructor runs, the
 * inherited report gets its columns for this definition's execution context. Then the group and
 * report footers, page format and groups are adjusted, the columns are spread across the width and
 * the header is tidied, in that order. createReportSkeleton assembles the empty bands, items,
 * group functions and groups. addColumn also places each column's grand-total items in the first
 * report footer and grows that footer to fit them, and distributeColumns later lays those footer
 * items out row by row.
 */
package com.syratec.inf.report.server.xml;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportExecutionContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * This class defines report with columns layout as a template for generating reports.
 */
public class StandardReportTemplate extends ReportTemplate {

    public static final String chartPropertyRefName = "Chart";

    private static final Logger log = Logger.getLogger(StandardReportTemplate.class);

    public StandardReportTemplate(ReportFormats reportFormat, ReportDefinitionValue def, Collection<ReportCriteria> reportCriterias,
                                  ReportContext context, boolean isExportRequired, Map<ReportDefinitionValue, ReportExecutionContext> reportInfo)
            throws ReportException {

        super(reportFormat, def, reportCriterias, context, isExportRequired, reportInfo);

        // addColumns must come first, because the final distributeColumns call lays out the footer
        // total items that addColumn puts in place.
        addColumns(report, reportInfo.get(def));
        adjustGroupFooter();
        adjustReportFooter();
        adjustPageFormat(reportInfo.get(def));
        adjustGroups(report, reportInfo.get(def));
        distributeColumns(report);
        cleanUpHeader(report);
    }

    @Override
    public Report createReportSkeleton() throws ReportException {

        Report report = new Report("reportName", getOrientation(), getPageFormatName(), 24, 24, 24, 24);

        ReportHeader reportHeader = createReportHeader();
        report.addReportHeader(reportHeader);

        report.addReportFooter(createReportFooter());

        report.setPageHeader(createPageHeader());
        report.setPageFooter(createPageFooter());

        report.setItems(createItems());

        Functions f = createGroupFunctions();

        report.setFunctions(f);

        // Groups are built from the group fields of the execution context that reportInfos holds
        // for this definition.
        report.setGroups(createGroups(reportInfos.get(def).getGroupFields()));

        return report;
    }

    @Override
    protected void distributeColumns(Report report) {
        super.distributeColumns(report);

        // distribute the report footer items row by row (12 units per row)
        for (Integer y = 0; y < report.getReportFooter().get(0).getHeight(); y = y + 12) {
            // Only the first report footer band is handled, and y is passed as text; for example,
            // a footer 36 high gives the calls "0", "12" and "24".
            distributeBandItems(report.getReportFooter().get(0), y.toString());
        }
    }

    @Override
    protected void addColumn(RepFieldDefImpl field, Report report) throws ArithmeticException, ReportException {
        super.addColumn(field, report);

        int reportFooterHeight = 0;

        // Gets the grand-total items that belong to this column, taken from the functions already
        // set on the report.
        List<BandItem> grandTotalFunctions = getGrandTotalFunctionsForColumn(field, report.getFunctions());

        for (BandItem totalFunction : grandTotalFunctions) {
            addBandItem(totalFunction, report.getReportFooter().get(0));
            // Each total stacks one 12-unit row, so two totals give 24.
            reportFooterHeight += 12;

        }

        // The footer only ever grows, and only this column's totals are counted, so its height
        // ends up fitting the column with the most totals; for example, 24 plus a cell height of
        // 14 lifts a 30 footer to 38 but leaves a 40 footer as it is.
        if (reportFooterHeight + getExcelCellHeight(reportStyle.getNumberOfItemRowFont()) > (report.getReportFooter().get(0)).getHeight()) {
            report.getReportFooter().get(0).setHeight(reportFooterHeight + getExcelCellHeight(reportStyle.getNumberOfItemRowFont()));
        }
    }

}
