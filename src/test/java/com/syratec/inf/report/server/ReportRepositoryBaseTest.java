/*
 * Checks that ReportRepositoryBase.updateFolder refuses to give a folder a name already in use
 * before deleting any of its canned reports. The repository runs its real methods, with its
 * private context set by reflection and its lookups stubbed. ReportDBUtil is mocked statically so
 * any removal is recorded instead of run.
 */
package com.syratec.inf.report.server;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.when;

import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.interfaces.ObjectAlreadyExistsException;
import com.syratec.inf.report.interfaces.ReportDef;
import com.syratec.inf.report.interfaces.ReportFolderValue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class ReportRepositoryBaseTest {

    /** Unsharing a folder under a name already taken is rejected before its canned reports are deleted. */
    @Test
    void rejectedRenameKeepsCannedReports() throws Exception {
        // A partial mock lets updateFolder run as written while the finder methods it calls are
        // stubbed below.
        ReportRepositoryBase repository = mock(ReportRepositoryBase.class, CALLS_REAL_METHODS);
        ReportContext context = mock(ReportContext.class);
        ReportLocalizer localizer = mock(ReportLocalizer.class);
        // Any localized text becomes "{0} exists", so the exception message can be built without
        // real resources.
        when(localizer.getValue(anyString())).thenReturn("{0} exists");
        when(context.getLocalizer()).thenReturn(localizer);
        // The context field is private, so it is set through reflection.
        Field field = ReportRepositoryBase.class.getDeclaredField("context");
        field.setAccessible(true);
        field.set(repository, context);
        doReturn(new ReportFolderValue(5L, "Old", "", 0, 1L, 1, 0)).when(repository).findFolderById(5L);
        // A count of one means the name "Taken" is already used.
        doReturn(1L).when(repository).numberOfFoldersByNameAndRelease("Taken", false, true);
        // The folder holds one report, so there are canned reports that a removal could reach.
        doReturn(List.of(mock(ReportDef.class))).when(repository).getReportsFromFolder(5L);

        try (MockedStatic<ReportDBUtil> db = mockStatic(ReportDBUtil.class)) {
            assertThrows(ObjectAlreadyExistsException.class, () -> repository.updateFolder(5L, "Taken", "", false));
            // No removal call may have been made, so the name check must come before the deletion.
            db.verify(() -> ReportDBUtil.removeCannedReportsByReportId(any(), any()), never());
        }
    }
}
