/*
 * Base for a cancellable database task: the subclass supplies DbExecutors, which run in order, and
 * a result built afterwards. An atomic status moves from CREATED to IN_PROGRESS to COMPLETED, or
 * to CANCELED from either of the first two. So execute runs at most once, and it can race with
 * cancel without a double transition.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.util.interfaces.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.NonNull;
import lombok.ToString;

@ToString
public abstract class LFBaseDbTask<T> {

	private enum Status {CREATED, IN_PROGRESS, COMPLETED, CANCELED}

	private final AtomicReference<Status> status = new AtomicReference<>(Status.CREATED);
	@ToString.Exclude
	protected final Logger logger;
	protected final String requestId;

	public String getId () {
		return requestId;
	}

	public T execute() {

		if (status.compareAndSet(Status.CREATED, Status.IN_PROGRESS)) {

			try {
				for (final DbExecutor dbExecutor : getDbExecutors()) {
					CFUtil.wrapToUnchecked(dbExecutor::execute).run();
				}
			} finally {
				// Moves to COMPLETED only if not canceled meanwhile. This also runs when an
				// executor throws, so the RuntimeException propagates with the status COMPLETED.
				status.compareAndSet(Status.IN_PROGRESS, Status.COMPLETED);
			}

			if (isCompleted()) {
				return buildResultOnCompleted();
			}
		}

		// Reached on a repeat call, or when the task was canceled before or during execution.
		return null;
	}

	protected @NonNull abstract T buildResultOnCompleted();

	protected abstract List<DbExecutor> getDbExecutors();

	protected abstract void close();

	public void cancel() {

		if (status.compareAndSet(Status.CREATED, Status.CANCELED)) {
			return;
		}

		// Executors are fetched again here, so running ones are reached only if getDbExecutors
		// returns the same instances. A failed cancel is logged and the rest are still canceled.
		if (status.compareAndSet(Status.IN_PROGRESS, Status.CANCELED)) {

			for (final DbExecutor dbExecutor : getDbExecutors()) {
				try {
					dbExecutor.cancel();
				} catch (final RuntimeException e) {
					logger.debug(dbExecutor + " failed on cancel");
				}
			}
		}
		// else don't change state in case something already changed it to COMPLETED, or CANCELED
	}

	public boolean isCompleted() {

		return status.get() == Status.COMPLETED;
	}

	public LFBaseDbTask(final Logger logger, final String requestId) {

		this.logger = logger;
		this.requestId = requestId;
	}
}
