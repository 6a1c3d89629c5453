package com.syratec.cc.rec;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.MaxSimultaneousRecordingsReachedException;
import com.syratec.cc.interfaces.RecordingInProgressException;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.db.DatabaseException;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import lombok.NonNull;

/**
 * Starts, stops and queries call recordings and voice capture, within a limit on simultaneous
 * recordings.
 */
public interface RecordingManager {

	boolean isEnabled();

	int getMaxRecordings();

	int getActiveRecordings();

	/**
	 * Start call recording-session for the call session id.
	 * @param callSessionId call session UUID
	 * @param isInput true if capture is incoming voice
	 */
	void startRecordingCall(String callSessionId, boolean isInput) throws Exception;

	/**
	 * Starts recording-session for given Call.
	 * 
	 * @param call Call interface to record
	 * @param recordingName file prefix of the recording
	 * @param ivrModuleId IVR module id
	 * @param isInput true if capture incoming voice
	 */
	void startRecordingCall(Call call, String recordingName, Long ivrModuleId, boolean isInput)
	throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException;

	/**
	 * Starts recording-session for given Call.
	 * 
	 * @param call Call interface to record
	 * @param recordingName file prefix of the recording
	 * @param ivrModuleId IVR module id
	 * @param isInput true if capture inbound voice
	 * @param isOutput true if capture outbound voice
	 */
	void startRecordingCall(Call call, String recordingName, Long ivrModuleId, boolean isInput, boolean isOutput)
	throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException;

	/**
	 * Stops the recording session of the call with this session UUID.
	 */
	void stopRecordingCall(String callSessionId);

	/**
	 * Synchronously captures voice.
	 * 
	 * @param call Call interface to record
	 * @param recordParams recording parameters
	 * @return captured recorded voice.
	 */
	RecordingResult recordInputSync(@NonNull Call call, @NonNull RecordingParams recordParams)
	throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException;

	/**
	 * Asynchronously captures inbound voice.
	 * 
	 * @param call Call interface to record
	 * @param recordParams recording parameters
	 * @return completable of captured recorded voice.
	 */
	CompletableFuture<RecordingResult> recordInputAsync(@NonNull Call call, @NonNull RecordingParams recordParams)
	throws MaxSimultaneousRecordingsReachedException, RecordingInProgressException;

	/**
	 * Throws RecordingNotFoundException when no recording has this id.
	 */
	void removeCallRecording(long recordingId) throws DatabaseException, RecordingNotFoundException;

	/**
	 * The selector and ids narrow which recordings of the address are returned, ordered ascending
	 * or descending.
	 */
	List<RecordingValue> getCallRecordings(Address address, Selector<RecordingField> selector, boolean isAscending, Set<Long> ids) throws DatabaseException;

	/**
	 * isAndCondition controls how the address and id conditions are combined.
	 */
	long getCallRecordingCount(Address address, boolean isAndCondition, Set<Long> ids) throws DatabaseException;
}
