/*
 * Result of entering proxying state: the dialed records to report and whether dial list state was
 * modified. Instances come only from create or empty, which share one instance when there is
 * nothing to report.
 */
package com.syratec.cc.campaign.nlm.interfaces;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class that holds a data that must be passed to the proxying primary after {@link NumberListManager#enterProxyingState()}.
 */
public class OnEnterProxyingStateResult {

	private final Collection<DialedRecordInfo> recordsInfo;
	private final boolean isDialListsStateModified;
	private static final OnEnterProxyingStateResult empty = new OnEnterProxyingStateResult(new ArrayList<>(), false);

	public static OnEnterProxyingStateResult create(Collection<DialedRecordInfo> recordsInfo,
													boolean isDialListsStateModified) {
		// An empty collection with false yields the shared instance. One record or a true flag
		// builds a new one that keeps the given collection, so isEmpty is true only for the shared
		// instance.
		return  (isDialListsStateModified || !recordsInfo.isEmpty())
				? new OnEnterProxyingStateResult(recordsInfo, isDialListsStateModified)
				: empty;
	}

	public static OnEnterProxyingStateResult empty() {
		return empty;
	}

	private OnEnterProxyingStateResult(Collection<DialedRecordInfo> recordsInfo, boolean isDialListsStateModified) {
		this.recordsInfo = recordsInfo;
		this.isDialListsStateModified = isDialListsStateModified;
	}

	public boolean isDialListsStateModified() {
		return isDialListsStateModified;
	}

	public Collection<DialedRecordInfo> recordsInfo() {
		return recordsInfo;
	}

	public boolean isEmpty() {
		return !isDialListsStateModified && recordsInfo.isEmpty();
	}
}
