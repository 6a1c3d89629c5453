/*
 * Builds export, import and cleanup requests with a random UUID id and the current time, and
 * registers each as a new execution in one static StateProvider. An instance only hands back its
 * registered ExecutionResult; the static methods query or clear that shared registry.
 */
package com.syratec.rr.state;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Tracks state of execution
 */
public class StateHolder {
	/**
	 * Shared by every StateHolder and every static method, so all executions live in one registry.
	 */
	private static final StateProvider PROVIDER = new StateProvider();

	private final ExecutionResult state;

	/**
	 * newExecution throws a RuntimeException when the domain's latest execution is NOT_STARTED or
	 * STARTED, so no holder is created then.
	 */
	private StateHolder(long domainId, ExecutionRequest request) {
		this.state = PROVIDER.newExecution(domainId, request);
	}

	public ExecutionResult result() {
		return state;
	}

	public static Optional<ExecutionResult> result(String requestId) {
		return PROVIDER.result(requestId);
	}

	public static List<ExecutionRequest> requests() {
		return PROVIDER.requests();
	}

	public static void remove(long domainId) {
		PROVIDER.remove(domainId);
	}

	public static void remove() {
		PROVIDER.remove();
	}

	public static StateHolder exportRequest(long domainId, boolean createFolder,  String folder, boolean dryRun, boolean force, boolean dbDump) {
		return new StateHolder(domainId, new ExportRequest(UUID.randomUUID().toString(), domainId, LocalDateTime.now(), createFolder, folder, dryRun, force, dbDump));
	}

	public static StateHolder importRequest(long domainId, String domainHost, boolean dryRun, boolean force, boolean dbDump) {
		return new StateHolder(domainId, new ImportRequest(UUID.randomUUID().toString(), domainId, LocalDateTime.now(), domainHost, dryRun, force, dbDump));
	}

	public static StateHolder cleanUpRequest(long domainId) {
		return new StateHolder(domainId, new CleanUpRequest(UUID.randomUUID().toString(), domainId, LocalDateTime.now()));
	}
}
