package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.Call;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.PlayOperationListener;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * Turns a call's asynchronous play operation into a blocking call. play starts playback with this
 * object as listener, then waits on a condition until onPlayResult sets the completion flag and
 * signals. The lock guards that flag, which play resets before each file, so one instance can play
 * several files in turn. The network-error and transmission-ended callbacks only log and never end
 * the wait.
 */
final class PlayWithInterruption implements PlayOperationListener {
	@NotNull
	private final Call call;
	@NotNull
	private final Lock lock;
	@NotNull
	private final Condition playbackCompletedCondition;

	@NotNull
	private final Logger log;

	private boolean playbackCompleted = false;

	public PlayWithInterruption(@NotNull Call call, @NotNull Logger log) {
		this.call = call;
		this.lock = new ReentrantLock();
		this.playbackCompletedCondition = lock.newCondition();
		this.log = log;
	}

	/**
	 * Play the specified file. This is a blocking operation, waiting for the play operation to terminate.
	 *
	 * @param filename file to play
	 */
	public void play(@NotNull String filename) {
		lock.lock();
		try {
			// Reset under the lock so that a result from an earlier file cannot end this wait.
			playbackCompleted = false;
			call.play(this, filename, -1, new char[]{'x'}, true);

			log.debug("Playback started: filename={}, callSessionId={}", filename, call.getCallSessionID());
			// wait for play to end
			try {
				// The loop re-checks the flag because await can return spuriously; an interrupt
				// leaves the loop, and play returns without a result.
				while (!playbackCompleted) {
					playbackCompletedCondition.await();
				}
			} catch (InterruptedException e) {
			}
			log.debug("Playback completed: filename={}, callSessionId={}", filename, call.getCallSessionID());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void onPlayResult(@NotNull Long playTime, @NotNull ResultCause cause) {
		lock.lock();
		try {
			playbackCompleted = true;
			playbackCompletedCondition.signal();
		} finally {
			lock.unlock();
		}
	}



	@Override
	public void onNetworkError() {
		this.log.trace("onNetworkError(): callSessionId={}", this.call.getCallSessionID());
	}

	@Override
	public void onTransmissionEnded() {
		this.log.trace("onTransmissionEnded(): callSessionId={}", this.call.getCallSessionID());
	}
}
