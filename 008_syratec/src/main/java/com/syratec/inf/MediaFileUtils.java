package com.syratec.inf;

import com.syratec.inf.interfaces.AudioConstants;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.UploadFileParams;
import com.syratec.util.FileUtils;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.NASFile;
import com.syratec.util.RiffParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

public final class MediaFileUtils {

  private static final Logger log = Logger
      .getLogger(MediaFileUtils.class);

  public final static String WAV_EXTENSION = ".wav";
  public final static String VOX_EXTENSION = ".vox";

  public final static boolean audioDirsContainDomain = PropUtil
          .getSystemPropertyBoolean(
                          "com.syratec.audioDirsContainDomain",
          false);

  final static int NFS_TIMEOUT;

  private final static long INITIAL_CHECK_INTERVAL;
  private final static long MIN_CHECK_INTERVAL;
  private final static long LOOKBACK_DEPTH = 10;
  private final static long POLL_PERIOD = 500;

  static {
    final int MIN_NFS_TIMEOUT = 1000; // one second
    final int DEFAULT_NFS_TIMEOUT = MIN_NFS_TIMEOUT * 6; // 6 seconds
    int nfsTimeout = Integer.getInteger(
                    "five9.media.nfsTimeout", DEFAULT_NFS_TIMEOUT);
    // Values below one second are raised to one second; an unset property gives six seconds.
    NFS_TIMEOUT = nfsTimeout < MIN_NFS_TIMEOUT ? MIN_NFS_TIMEOUT : nfsTimeout;

    INITIAL_CHECK_INTERVAL =
      PropUtil.getSystemPropertyLong("five9.file.nfs.initialCheckInterval",
                                     Long.valueOf(1000), log
      );
    MIN_CHECK_INTERVAL =
      PropUtil.getSystemPropertyLong("five9.file.nfs.minimalCheckInterval",
                                     Long.valueOf(250), log
      );
  }

  /**
   * Creates a {@link NASFile} instance for the domain's reports directory path.
   *
   * @param params Instance of {@link UploadFileParams} which contains
   *            nasId and domainId.
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile getDomainReportsDir(UploadFileParams params)
      throws IOException
  {
    NASFile result = new NASFile(params.nasId, AudioConstants.REPORTS_PATH);
    if (audioDirsContainDomain) {
        // With the flag on, each domain gets its own subdirectory named "D" plus the domain id,
        // e.g. D42.
        result = new NASFile(result, "D" + params.domainId);
    }
    File resultFile = FileUtils.getNasFileUtil().getFullPath(result);
    // A second exists() after mkdirs() treats a directory made concurrently by someone else as
    // success even when this mkdirs() returned false.
    if (!resultFile.exists() && (!resultFile.mkdirs() || !resultFile.exists())) {
      throw new IOException("failed to create the directory " +
                            resultFile.toString());
    }
    return result;
  }

  /**
   * Creates a {@link NASFile} instance for domain's prompt direcotry path. If
   * the directory does not exists, it will be created.
   *
   * @param params Instance of {@link UploadFileParams} which contains domainId
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile getDomainPromptsDir(UploadFileParams params) {
    NASFile result = new NASFile(params.nasId, AudioConstants.PROMPTS_PATH);
    if (audioDirsContainDomain) {
        result = new NASFile(result, "D" + params.domainId);
    }
    File resultFile = FileUtils.getNasFileUtil().getFullPath(result);
    if (!resultFile.exists() && (!resultFile.mkdirs() || !resultFile.exists())) {
        throw new RuntimeException("failed to create the directory " + resultFile.toString());
    }
    return result;
  }

  /**
   * Creates an instance of NASFile that represents a prompt file. The path
   * consists of domain prompt's directory and guid + extension.
   *
   * @param params Instance of {@link UploadFileParams} which contains domain id
   *            and nas id.
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile createPromptFile(UploadFileParams params) {

    NASFile file = new NASFile(getDomainPromptsDir(params),
                               GUIDGenerator.getSingleton().createGUID() +
                               getUserMediaFileExtension(params.extension,
                                                         "createPromptPath")
    );

    return file;
  }

  /**
   * Creates an instance of NASFile that represents a file path for the
   * recording.
   *
   * @param domainId domain's unique identifier.
   * @param nasId nas's unique identifier. Probably should resolve to the nas
   *            path itself.
   * @param callSessionId the CallSessionId used as the part of file name
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile createRecordingFile(Long domainId,
                                            Long nasId,
                                            long callSessionId) {
    // The millisecond timestamp keeps names apart when the same call session records more than
    // once.
    String basename =
      callSessionId + "_" + System.currentTimeMillis() + WAV_EXTENSION;
    return new NASFile(
                    getRecordingStoragePath(domainId, nasId, new Date()),
                    basename
    );
  }

  /**
   * Creates an instance of NASFile that represents a file path for the
   * recording.
   *
   * @param domainId domain's unique identifier.
   * @param nasId nas's unique identifier. Probably should resolve to the nas
   *            path itself.
   * @param callSessionId the CallSessionId used as the part of file name
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile createRecordingFile(Long domainId,
                                            Long nasId,
                                            String callSessionId) {
    String basename =
      callSessionId + "_" + System.currentTimeMillis() + WAV_EXTENSION;
    return new NASFile(
                    getRecordingStoragePath(domainId, nasId, new Date()),
                    basename
    );
  }

  /**
   * Creates an instance of NASFile that represents a file path for the
   * recording based on Agent id
   *
   * @param domainId domain's unique identifier.
   * @param nasId nas's unique identifier. Probably should resolve to the nas
   *            path itself.
   * @param callSessionId the CallSessionId used as the part of file name
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile createRecordingFile(Long domainId,
                                            Long nasId,
                                            Long agentId,
                                            String callSessionId) {
    String basename =
            callSessionId +
                    (agentId != null ? "_" + agentId.toString() : "") +
                    "_" + System.currentTimeMillis() + WAV_EXTENSION;

    return new NASFile(
            getRecordingStoragePath(domainId, nasId, new Date()),
            basename
    );
  }

  /**
   * Creates an instance of NASFile that represents a file path for the
   * recording based on Agent id, without creating the storage directory.
   *
   * @param domainId domain's unique identifier.
   * @param nasId nas's unique identifier. Probably should resolve to the nas
   *            path itself.
   * @param callSessionId the CallSessionId used as the part of file name
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile getRecordingFile(Long domainId,
                                         Long nasId,
                                         Long agentId,
                                         String callSessionId) {
      String basename =
              callSessionId +
              (agentId != null ? "_" + agentId.toString() : "") +
              "_" + System.currentTimeMillis() + WAV_EXTENSION;

      // Same naming as createRecordingFile, but the hourly directory is not created. The timestamp
      // is taken on each call, so two calls give different names.
      return new NASFile(
              getRecordingStoragePath(domainId, nasId, new Date(), false/* don't create */),
              basename
      );
  }

  /**
   * Gets an instance of NASFile that represents a directory path for domain's
   * greeting file.
   *
   * @param params UploadFileParams instance that contains domain id and nas id.
   *
   * @return instance of {@link NASFile}
   */
  public static NASFile getDomainGreetingDir(UploadFileParams params) {
    NASFile result = new NASFile(params.nasId, AudioConstants.GREETING_PATH);
    if (audioDirsContainDomain) {
        result = new NASFile(result, "D" + params.domainId);
    }
    // Unlike the reports and prompts directories, this resolves the path through NASFile.getFile
    // rather than the NAS file utility.
    File resultFile = result.getFile();
    if (!resultFile.exists() && (!resultFile.mkdirs() || !resultFile.exists())) {
      throw new RuntimeException("failed to create the directory " +
                                 resultFile.toString());
    }
    return result;
  }

  /**
   * Returns relative path for the domain greeting message
   *
   * @param params UploadFileParams instance that contains domain id and nas id.
   *
   * @return the relative path of the domain greeting directory
   */
  public static String getDomainGreetingRelativePath(UploadFileParams params) {
    return getDomainGreetingDir(params).relativePath;
  }

  /**
   * Gets user's media file extension, falling back to the vox extension if it
   * can't determine the extension of the given media file.
   *
   * @param userApplicationExtension the extension supplied by the user
   * @param functionName name of the caller, used for logging
   *
   * @return the wav or vox extension
   */
  public static String getUserMediaFileExtension(String userApplicationExtension,
                                                 String functionName) {
    if (log.isDebugEnabled()) {
        log.debug(functionName + "(): extension = " + userApplicationExtension);
    }
    String userApplicationExtensionToLower =
                    userApplicationExtension.toLowerCase();
    if (userApplicationExtensionToLower.endsWith(WAV_EXTENSION)) {
        return WAV_EXTENSION;
    }

    if (userApplicationExtensionToLower.endsWith(VOX_EXTENSION)) {
        return VOX_EXTENSION;
    }

    // Accepts a bare "wav" with no dot, and anything else ending in those letters, as wav.
    if (userApplicationExtensionToLower.endsWith(WAV_EXTENSION.substring(1))) {
        return WAV_EXTENSION;
    }

    // Unknown extension: default to vox.
    return VOX_EXTENSION;
  }

  public static NASFile createGreetingPath(UploadFileParams params,
                                           String signature,
                                           GUIDGenerator generator) {
    return new NASFile(params.nasId,
                       getDomainGreetingRelativePath(params) +
                       File.separator + signature + "_" + generator.createGUID() +
                       getUserMediaFileExtension(params.extension,
                                                 "createGreetingPath")
    );
  }

  /*
   * Creates user greeting path based on extension.
   */
  public static NASFile createUserGreetingFile(UploadFileParams params,
                                               Long userId) {
    String extensionToLower = params.extension.toLowerCase();
    String path = null;
    String domainPath = getDomainGreetingRelativePath(params);
    // Matches ".wav" or any suffix of it such as "wav", "av" or "". Both branches produce a .wav
    // path; the else branch only adds an error log.
    if (extensionToLower.equals(MediaFileUtils.WAV_EXTENSION)
        || MediaFileUtils.WAV_EXTENSION.endsWith(extensionToLower)) {
      path = domainPath + File.separator + userId + MediaFileUtils.WAV_EXTENSION;
    }
    else {
      log.error("got unknown extension '" + params.extension +
                "', assumed that it is " + MediaFileUtils.WAV_EXTENSION);
      path = domainPath + File.separator + userId + MediaFileUtils.WAV_EXTENSION;
    }
    NASFile nasFile = new NASFile(params.nasId, path);
    if (log.isDebugEnabled())
      log.debug("greeting for user " + userId + " : " + nasFile.toString());
    return nasFile;
  }

  /**
   * SimpleDateFormat is not thread-safe; this shared instance is only used while holding its own
   * lock. Produces one directory per hour, e.g. 2020-01-31-14.
   */
  private final static DateFormat dataFormat =
          new SimpleDateFormat("yyyy-MM-dd-HH");

  public static String dateFormat(Date date) {
    synchronized (dataFormat) {
      return dataFormat.format(date);
    }
  }

  public static NASFile getRecordingStoragePath(Long domainId, Long nasId,
                                                Date date)
  {
    return getRecordingStoragePath(domainId, nasId, date, true);
  }

  private static NASFile getRecordingStoragePath(Long domainId, Long nasId,
                                                 Date date, boolean mkdir)
  {
    NASFile directory = new NASFile(
            getRecordingStoragePath(domainId, nasId),
            dateFormat(date)
    );
    // A failure to create the directory is only logged, and the path is returned anyway, so the
    // caller sees the failure only when it writes.
    if (mkdir && !directory.exists()) {
      if (directory.mkdirs() && directory.exists()) {
        log.info("Directory " + directory + " was created");
      } else {
        String message =
                "Failed to create the directory " + directory +
                        " for the domain " + domainId;
        log.error(message);
      }
    }
    return directory;

  }

  public static NASFile getRecordingStoragePath(Long domainId, Long nasId) {
    // A null domain puts recordings directly under the recording root, with no D subdirectory.
    if (domainId == null) {
        return new NASFile(nasId, AudioConstants.RECORDING_PATH);
    }
    return new NASFile(nasId,
                       AudioConstants.RECORDING_PATH + File.separator + "D" + domainId
    );
  }

  /**
   * Shared across all callers and tuned by each successful obtainAudioLength; volatile so the
   * latest value is visible without locking. Concurrent updates may overwrite each other, which
   * only loses one sample.
   */
  private static volatile long checkInterval = INITIAL_CHECK_INTERVAL;

  public static long obtainAudioLength(final String filename)
                  throws IOException {

    // Read once so the sleep length and the average below use the same value even if another
    // thread updates the shared interval meanwhile.
    final long currCheckInterval = checkInterval;

    final long begin = System.currentTimeMillis();
    // One deadline covers both waiting for the file to appear and waiting for it to be committed,
    // so the whole call takes at most about NFS_TIMEOUT plus one poll period.
    final long deadline = begin + NFS_TIMEOUT;

    final File file = new File(filename);
    long now = begin;
    boolean mediaFileExists = file.exists();
    // The file can lag on a network mount; poll every POLL_PERIOD until it shows up or the
    // deadline passes. Interrupts are swallowed, so the loop keeps going until the deadline.
    while (!mediaFileExists && (now < deadline)) {
      try {
        Thread.sleep(POLL_PERIOD);
      } catch (InterruptedException ignore) {
      }
      mediaFileExists = file.exists();
      now = System.currentTimeMillis();
    }

    if (!mediaFileExists) {
      throw new FileNotFoundException(filename);
    }

    if (log.isDebugEnabled()) {
      log.debug("Waiting for media file to be committed: filename=" + filename +
                ", checkInterval=" + currCheckInterval);
    }

    int interimCheckCount = 1;
    try {
      // Sleep never runs past the deadline, so the last sleep is shortened to the remaining time.
      while ((now < deadline) && !RiffParser.isCommitted(filename)) {
        try {
          Thread.sleep(Math.min(currCheckInterval, deadline - now));
        } catch (InterruptedException ignore) {
        }
        interimCheckCount++;
        now = System.currentTimeMillis();
      }

      // Reaching the deadline counts as failure even if the last check would have passed; the
      // header dump below is only for the log.
      if (now >= deadline) {
        // Try to find the reason why the file is not good
        try {
          FileInputStream fis = new FileInputStream(file);
          try {
            byte header[] = new byte[48];
            StringBuilder builder = new StringBuilder();
            int bytesRead = fis.read(header);
            for (int i = 0; i < bytesRead; i++) {
              int currByte = (int) header[i] & 0xFF;
              // Values above 15 get a leading zero; bytes are logged as decimal numbers separated
              // by spaces.
              if (currByte > 15) {
                builder.append("0");
              }
              builder.append(currByte).append(" ");
            }
            log.warn("Failed to obtain audio length: " + "filename=" + filename +
                     ", size=" + file.length() + ", header=" + builder.toString()
            );
          } finally {
            fis.close();
          }
        } catch (IOException e) {
          log.warn("Failed to obtain debug information: filename=" + filename, e);
        }
        throw new IOException("Invalid audio file");
      } else /* all checks was pass */ {
        /*
         * adjust the check interval which then will be used for all subsequent
         * checks
         */
        final long checkTime = now - begin;
        if (log.isDebugEnabled()) {
          log.debug("File " + filename + " was checked for " + checkTime +
                    " millis in " + interimCheckCount + " attempts"
          );
        }
        // Trims a third of the current interval from a slow check, as the file was likely
        // committed partway through the last sleep. Example: checkTime 1300, interval 900 gives
        // 1300 - 300 = 1000; a check under the interval is kept as is.
        final long optimisticCheckTime =
          checkTime > currCheckInterval ?
          checkTime - currCheckInterval / 3 : checkTime;
        assert (optimisticCheckTime > 0) : "Optimistic check time can not be less then zero";
        // Moving average weighted 9:1 toward the old interval, floored at MIN_CHECK_INTERVAL.
        // Example: interval 1000, optimistic 500 gives (9000 + 500) / 10 = 950.
        checkInterval =
          Math.max(MIN_CHECK_INTERVAL,
                   (currCheckInterval * (LOOKBACK_DEPTH - 1) +
                    optimisticCheckTime) / LOOKBACK_DEPTH
          );
      }
      return FileUtils.calcAudioFileDuration(filename);
    } catch (UnsupportedAudioFileException e) {
      // Surfaces the unsupported-format error as an IOException with the original as its cause,
      // keeping the declared throws clause.
      throw (IOException) new IOException().initCause(e);
    }
  }

}
