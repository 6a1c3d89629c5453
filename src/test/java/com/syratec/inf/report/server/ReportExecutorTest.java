/*
 * Checks that an email requested before a report run is held back and queued only after the run.
 * The context is a partial mock that keeps its real methods, and the definition selects one notice
 * field. The repository is a mock that records the tasks placed on the execution thread pool.
 */
package com.syratec.inf.report.server;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isA;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.syratec.inf.report.interfaces.ReportDefImpl;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.ReportPriorityType;
import com.syratec.inf.report.interfaces.ReportType;
import com.syratec.inf.report.interfaces.RepositoryExecutionSupport;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;

class ReportExecutorTest {

	@Test
	void emailRequestedWhileQueuedIsSentAfterTheRun() throws Exception {
		// Real methods apply except for the localizer and the time zone, which get fixed values.
		ReportContext context = mock(ReportContext.class, CALLS_REAL_METHODS);
		doReturn(new ReportLocalizer()).when(context).getLocalizer();
		doReturn(TimeZone.getTimeZone("UTC")).when(context).getTimeZone();
		ReportDefinitionValue def = new ReportDefinitionValue();
		def.setDef(new ReportDefImpl(ReportType.CustomReport, "Notices", "all notices"));
		def.setDataSourceName("systemNotice");
		def.setKind(ReportKinds.NORMAL);
		def.setSelectFields(new ArrayList<>(Arrays.asList(new SQLSelFieldInfo("notice_id"))));
		RepositoryExecutionSupport repository = mock(RepositoryExecutionSupport.class);
		ReportExecutor executor = new ReportExecutor(repository, "task-1", context, def,
				Collections.emptyList(), ReportFormats.HTML, false, null, ReportPriorityType.MEDIUM);

		// The request comes while the executor has not run yet, so no task may be placed at this
		// point.
		executor.requestEmailWhenDone("user@example.com", false, null);
		verify(repository, never()).placeExecutionThreadPoolTask(any());

		executor.run();
		// After run, the email goes out as an EmailSender task on the repository's pool.
		verify(repository).placeExecutionThreadPoolTask(isA(ReportExecutor.EmailSender.class));
	}
}
