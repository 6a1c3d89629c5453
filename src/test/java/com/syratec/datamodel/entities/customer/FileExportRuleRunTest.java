package com.syratec.datamodel.entities.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syratec.inf.interfaces.FileExportRuleRunValue;

import org.junit.jupiter.api.Test;

class FileExportRuleRunTest {

    @Test
    void runThatWasNeverInterruptedTurnsIntoAValue() {
        FileExportRuleRun run = new FileExportRuleRun();
        run.setDomainId(2L);
        run.setFileExportRule(new FileExportRule(7L));
        run.setFromTime(1000L);
        run.setToTime(2000L);
        run.setRunState(FileExportRuleRunValue.FileExportRuleRunState.NEW.getStateValue());
        run.setRecordsToExport(0L);
        run.setExportedRecords(0L);

        FileExportRuleRunValue value = run.getFileExportRuleRunValue();

        assertEquals(7L, value.getRuleId());
        assertNull(value.getInterruptionReason());
    }
}
