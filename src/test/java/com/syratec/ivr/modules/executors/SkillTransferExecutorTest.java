/*
 * Checks that a skill transfer executor reports missing data when a prompt used in its
 * announcements is flagged by the owning executor as lacking data.
 */
package com.syratec.ivr.modules.executors;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.ivr.common.ExternalObject;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.modules.SkillTransfer;
import com.syratec.ivr.modules.data.SkillTransferModuleData;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class SkillTransferExecutorTest {

    /** An announcement prompt without its data makes the module report missing data. */
    @Test
    void announcementPromptMissingDataIsReported() {
        SkillTransferModuleData data = mock(SkillTransferModuleData.class);
        // The module data lists one announcement prompt with id 5, and the owner flags that id.
        // Because the module and its data are mocks, nothing else can cause the report.
        when(data.getPromptsUsedInAnnouncements()).thenReturn(Collections.singletonList(new ExternalObject(5L, "greeting")));
        SkillTransfer module = mock(SkillTransfer.class);
        when(module.getData()).thenReturn(data);
        IvrExecutor owner = mock(IvrExecutor.class);
        when(owner.hasPromptMissedData(5L)).thenReturn(true);

        assertTrue(new SkillTransferExecutor(module, owner).haveObjectsMissingData());
    }
}
