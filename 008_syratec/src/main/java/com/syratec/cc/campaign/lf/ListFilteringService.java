/*
 * Contract for three parallel kinds of asynchronous request over a ListFilteringConfig:
 * statistics, records export and records preview. Each kind has a request method that takes the
 * config and an external key and returns a String id, plus a fetch method, a state query and a
 * cancel method that take that id.
 */
package com.syratec.cc.campaign.lf;

public interface ListFilteringService {

	String requestStatisticAsync(ListFilteringConfig request, Object externalKey) throws RequestOperationException;

	LFStatisticResponse getStatistic(String requestId) throws RequestOperationException;

	RequestState getStatisticRequestState(String requestId) throws RequestOperationException;

	void cancelStatistic(String requestId);

	String requestRecordsExportAsync(ListFilteringConfig request, Object externalKey) throws RequestOperationException;

	LFRecordsExportResponse getNextRecords(String requestId, int numberOfRecords) throws RequestOperationException;

	RequestState getRecordsExportRequestState(String requestId) throws RequestOperationException;

	void cancelRecordsExport(String requestId);

	String requestRecordsPreviewAsync(ListFilteringConfig request, Object externalKey) throws RequestOperationException;

	LFRecordsPreviewResponse getPreviewRecords(String requestId) throws RequestOperationException;

	RequestState getRecordsPreviewRequestState(String requestId) throws RequestOperationException;

	void cancelRecordsPreview(String requestId);

	void onShutdown();

	/**
	 * Cancels by the external key object passed to the request methods, not by request id.
	 */
	void cancelRequests(Object externalKey);
}
