/*
 * Checks that FileExportCDRExtractorTwo.getCallAttachedVariable returns null for a CRM-backed
 * variable when the session has no linked CRM record. The config mock maps variable id 7 to a CRM
 * variable named first_name.
 */
package com.syratec.filetransfer.export;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.rec.FileExportConfigExtractor;
import com.syratec.inf.interfaces.CRMTable;

import org.junit.jupiter.api.Test;

class FileExportCDRExtractorTwoTest {

    /** A CRM-backed variable of a session with no linked CRM record has no value. */
    @Test
    void crmVariableWithoutCrmRecordIsNull() throws Exception {
        CAVFullValue cav = mock(CAVFullValue.class);
        when(cav.isCRM()).thenReturn(true);
        when(cav.getName()).thenReturn("first_name");
        FileExportConfigExtractor config = mock(FileExportConfigExtractor.class);
        // The extractor resolves id 7 through the config to find the variable definition.
        when(config.getCavFullValue(7L)).thenReturn(cav);

        FileExportCDRExtractorTwo extractor =
                new FileExportCDRExtractorTwo(1L, 2L, 3L, 4L, mock(CRMTable.class), config);

        // Null is expected, not an exception.
        assertNull(extractor.getCallAttachedVariable(7L));
    }
}
