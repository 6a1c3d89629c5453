/*
 * Picks and builds the template for one report definition: a compound definition gets a
 * SubReportTemplate and any other gets a StandardReportTemplate. Both receive the same format,
 * criteria, context, export flag and execution-info map. Building happens in the constructor, so a
 * ReportException from either template surfaces there, and getReportTemplate returns that
 * instance.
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

public class ReportTemplateBuilder {

  private final static Logger log = Logger.getLogger(ReportTemplateBuilder.class);

  /**
   * Package-private and assigned only in the constructor.
   */
  ReportTemplate reportTemplate;

  public ReportTemplateBuilder(ReportFormats reportFormat, ReportDefinitionValue def, Collection<ReportCriteria> reportCriterias,
      ReportContext context, boolean isExportRequired, Map<ReportDefinitionValue, ReportExecutionContext> reportInfo) throws ReportException {
    // isCompound is read from def before any other step, so a null def throws NullPointerException
    // here.
    if (def.isCompound()) {
      reportTemplate = new SubReportTemplate(reportFormat,
          def,
          reportCriterias,
          context,
          isExportRequired,
          reportInfo);
    } else {
      reportTemplate = new StandardReportTemplate(reportFormat,
          def,
          reportCriterias,
          context,
          isExportRequired,
          reportInfo);
    }
  }

  public ReportTemplate getReportTemplate() {
    return reportTemplate;
  }
}
