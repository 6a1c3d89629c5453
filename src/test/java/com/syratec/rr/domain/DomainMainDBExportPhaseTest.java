/*
 * Checks that the domain main-database export phase writes both trash retention periods from their
 * own domain settings into a domain_relocation.data file in the context's folder. The context
 * supplies mocked domain and partition objects, and the file is read back as JSON with the same
 * ObjectMapper the phase was given.
 */
package com.syratec.rr.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.rr.context.ExportContext;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DomainMainDBExportPhaseTest {

    /** The attachments trash retention is exported from its own setting. */
    @Test
    void exportsTheAttachmentsTrashRetention(@TempDir Path folder) throws Exception {
        // Deep stubs make any other chained getter the phase calls on the domain return a mock
        // instead of null.
        DomainLocal domain = mock(DomainLocal.class, RETURNS_DEEP_STUBS);
        // The two periods differ, 7 and 30, so exporting one setting into both fields fails one of
        // the two assertions.
        when(domain.getTrashRetentionPeriod()).thenReturn(7);
        when(domain.getAttachmentsTrashRetentionPeriod()).thenReturn(30);
        ExportContext context = mock(ExportContext.class);
        when(context.getDomain()).thenReturn(domain);
        when(context.getPartition()).thenReturn(mock(PartitionLocal.class, RETURNS_DEEP_STUBS));
        // The folder is a JUnit temporary directory, so the phase writes its output file there.
        when(context.getFolder()).thenReturn(folder.toString());
        ObjectMapper mapper = new ObjectMapper();

        new DomainMainDBExportPhase(context, mapper).execute();

        DomainRelocationDTO dto = mapper.readValue(folder.resolve("domain_relocation.data").toFile(), DomainRelocationDTO.class);
        assertEquals(30, dto.getAttachmentsTrashRetentionPeriod());
        assertEquals(7, dto.getTrashRetentionPeriod());
    }
}
