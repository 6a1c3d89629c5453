package com.syratec.inf.report;

import com.syratec.inf.report.interfaces.ReportExecutionState;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders report tasks newest first, by the time their run started.
 */
public class ActiveTasksComparator implements Comparator<ReportExecutionState>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(ReportExecutionState a, ReportExecutionState b) {
		// The arguments are swapped so the later start sorts first; Long.compare cannot overflow
		// as a subtraction could.
		return Long.compare(b.getExecutionStartTime(), a.getExecutionStartTime());
	}
}
