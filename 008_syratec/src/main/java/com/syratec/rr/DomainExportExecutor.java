/*
 * Assembles the ordered list of phases that export one domain and registers them on the
 * ExportContext it was built with. The phases are general checks, Main DB values, Customer DB
 * values, NAS values, users, recordings and the DNIS step. The single ObjectMapper is shared by
 * every phase that takes one. The protected constructor lets a subclass inject a different mapper.
 */
package com.syratec.rr;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.context.ExportContext;
import com.syratec.rr.dataexport.CustomerDataExportPhase;
import com.syratec.rr.dataexport.CustomerDatabaseDumpPhase;
import com.syratec.rr.dataexport.DoNotDelDnisFromSBCPhase;
import com.syratec.rr.domain.DomainMainDBExportPhase;
import com.syratec.rr.nas.NasExportPhase;
import com.syratec.rr.recording.RecordingExportPhase;
import com.syratec.rr.state.Phase;
import com.syratec.rr.util.DbUtils;
import com.syratec.rr.util.RelocationFileUtils;
import com.syratec.rr.writer.CSVExporter;

public class DomainExportExecutor extends ExportImportExecutor<ExportContext> {
  private final ObjectMapper objectMapper;

  public DomainExportExecutor(ExportContext context) {
    this(context, new ObjectMapper());
  }

  protected DomainExportExecutor(ExportContext context, ObjectMapper objectMapper) {
    super(context);
    this.objectMapper = objectMapper;
  }

  /**
   * Only registers the phases and returns the context; RelocationService.store calls start() on
   * the result. Each file-based phase gets its own RelocationFileUtils built from the context's
   * HomesSupporter. The context's dry-run flag is passed directly to the CSV exporter and the DNIS
   * phase.
   */
  public ExecutionContext exportDomain() {
    return context
        .addPhase(
            Phase.regular(
                "General checks",
                new GeneralExportChecksPhase(context)),
            Phase.regular(
                "Exporting Main DB Values",
                new DomainMainDBExportPhase(context, objectMapper)),
            Phase.regular(
                "Exporting Customer DB Values",
                new CustomerDatabaseDumpPhase(context, new DbUtils())),
            Phase.regular(
                "Exporting NAS Values",
                new NasExportPhase(context, objectMapper, new RelocationFileUtils(context.getHomesSupporter()))),
            Phase.regular(
                "Exporting Users",
                new CustomerDataExportPhase(new CSVExporter(context.isDryRun()), context)),
            Phase.regular(
                "Exporting Recordings",
                new RecordingExportPhase(context, objectMapper, new RelocationFileUtils(context.getHomesSupporter()))),
            Phase.regular(
                "Do NOT del DNIS from DBC",
                new DoNotDelDnisFromSBCPhase(context.isDryRun(), context.getPartition().getId()))
    );
  }
}
