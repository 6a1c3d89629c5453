package com.syratec.cc.rec;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.util.NASFile;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import org.slf4j.Logger;

/**
 * Comprises facilities needed by recording sessions.
 */
interface RecordingSessionHelper {
  /**
   * Throws IOException when the file cannot be read; callers discard the recording in that case.
   */
  long getMediaFileLength(String fileName)
      throws IOException;

  boolean cutDTMF(RecordingValue rec);

  RecordingValue submitRecording(RecordingValue rec, Call call);

  RecordingValue mergeRecordings(List<RecordingValue> recordings);

  void deleteMediaFile(NASFile nas, String reason);

  void deleteMediaFileAsync(NASFile nas, String reason);

  Logger getLogger();

  Executor getExecutor();

  /**
   * Informs about completion of the recording session.
   *
   * @param recordingSession recording session being completed
   */
  void onRecordingSessionCompleted(RecordingSession recordingSession);

  /**
   * Informs about completion of the recording result submittal.
   *
   * @param recordingSession recording session being completed
   */
  void afterRecordingSessionSubmitted(RecordingSession recordingSession);

  /**
   * Returns the repaired length, or a value of 0 or less when repair failed.
   */
  long tryToFixMediaFile(String sourceName, boolean inG711);

  boolean isMclTelecom();
}
