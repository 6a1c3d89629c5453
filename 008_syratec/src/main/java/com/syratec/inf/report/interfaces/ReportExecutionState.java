/*
 * An immutable snapshot: every field is final, set once by the constructor, and has no setter. The
 * elapsed times are stored values, not computed when read, so they go stale while the run
 * continues and a new snapshot is needed for current numbers. canBeRemoved answers true for the
 * four end stages and false for the others.
 */
package com.syratec.inf.report.interfaces;

import java.io.Serializable;

/**
 * A snapshot of a report run: its task, stage and message, its times (the elapsed ones measured
 * when the snapshot was taken), the report and how it was asked for.
 */
public class ReportExecutionState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String taskId;
	private final ReportExecutionStages stage;
	private final String message;
	private final long executionStartTime;
	private final long stageStartTime;
	private final long stageElapsedTime;
	private final long totalElapsedTime;
	/**
	 * The reference is stored as given, so later changes to that ReportDef show through this
	 * snapshot.
	 */
	private final ReportDef def;
	private final ReportFormats format;
	private final boolean export;
	private final boolean listUpdate;
	private final long userId;
	private final long domainId;
	private final boolean resultFileRequested;

	/**
	 * The parameters include neighbouring runs of the same type (four time longs,
	 * export/listUpdate, userId/domainId), so a swapped argument still compiles; keep the order
	 * when calling.
	 */
	public ReportExecutionState(String taskId, ReportExecutionStages stage, String message, long executionStartTime,
			long stageStartTime, long stageElapsedTime, long totalElapsedTime, ReportDef def, ReportFormats format,
			boolean export, boolean listUpdate, long userId, long domainId, boolean resultFileRequested) {
		this.taskId = taskId;
		this.stage = stage;
		this.message = message;
		this.executionStartTime = executionStartTime;
		this.stageStartTime = stageStartTime;
		this.stageElapsedTime = stageElapsedTime;
		this.totalElapsedTime = totalElapsedTime;
		this.def = def;
		this.format = format;
		this.export = export;
		this.listUpdate = listUpdate;
		this.userId = userId;
		this.domainId = domainId;
		this.resultFileRequested = resultFileRequested;
	}

	public String getTaskId() {
		return taskId;
	}

	public ReportExecutionStages getStage() {
		return stage;
	}

	public String getMessage() {
		return message;
	}

	public long getExecutionStartTime() {
		return executionStartTime;
	}

	public long getStageStartTime() {
		return stageStartTime;
	}

	public long getStageElapsedTime() {
		return stageElapsedTime;
	}

	public long getTotalElapsedTime() {
		return totalElapsedTime;
	}

	public ReportDef getDef() {
		return def;
	}

	public ReportFormats getFormat() {
		return format;
	}

	public boolean isExport() {
		return export;
	}

	public boolean isListUpdate() {
		return listUpdate;
	}

	public long getUserId() {
		return userId;
	}

	public long getDomainId() {
		return domainId;
	}

	public boolean isResultFileRequested() {
		return resultFileRequested;
	}

	/** The run is over (ready, failed, cancelled or closed), so its task may be dropped. */
	public boolean canBeRemoved() {
		// A null stage throws NullPointerException here. A stage added to the enum falls to
		// default and returns false unless it is listed.
		switch (stage) {
		case READY:
		case ERROR:
		case CANCELLED:
		case CLOSED:
			return true;
		default:
			return false;
		}
	}
}
