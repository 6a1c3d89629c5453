package com.syratec.telecom.media;

import com.syratec.concurrent.SyncResultListener;
import com.syratec.service.annotations.VccService;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PreDestroy;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

/**
 * Knows the length of the media files played: a file's header is read once, in the background,
 * and kept until the file is reset (a greeting re-recorded).
 */
@VccService(name = "MediaFileInfoCache")
public class MediaFileInfoCache {

    private static final Logger log = Logger.getLogger(MediaFileInfoCache.class);

    /** The length (ms) and the audio format of a media file. */
    public static class MediaFileInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long duration;
        /**
         * Transient: after serialization only the duration is left, and format is null.
         */
        private final transient AudioFormat format;

        public MediaFileInfo(long duration, AudioFormat format) {
            this.duration = duration;
            this.format = format;
        }

        public long getDuration() {
            return duration;
        }

        @Override
        public String toString() {
            return "MediaFileInfo[" + duration + " ms, " + format + "]";
        }
    }

    private final Map<String, MediaFileInfo> cache = new ConcurrentHashMap<String, MediaFileInfo>();

    /**
     * One daemon thread, so headers are read one at a time, in the order asked.
     */
    private final ExecutorService reader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MediaFileInfoCache");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The info of a file (full local path). The listener gets it at once when it is known, else
     * when the header is read; it gets null when the file cannot be read.
     */
    public SyncResultListener<MediaFileInfo> getFileInfo(final String filename) {
        final SyncResultListener<MediaFileInfo> listener = new SyncResultListener<MediaFileInfo>();
        // A null filename is answered with null at once, without any read.
        MediaFileInfo info = filename == null ? null : cache.get(filename);
        if (info != null || filename == null) {
            listener.notifyResult(info);
            return listener;
        }
        // The cache is not checked again when the read runs, so two early requests for one file
        // both read it.
        reader.execute(new Runnable() {
            @Override
            public void run() {
                MediaFileInfo read = read(new File(filename));
                // Failures are not cached, so an unreadable file is tried again on the next
                // request.
                if (read != null) {
                    cache.put(filename, read);
                }
                listener.notifyResult(read);
            }
        });
        return listener;
    }

    /** Forgets what is known of a file, so it is read again when next asked for. */
    public void reset(String filename) {
        if (filename != null) {
            cache.remove(filename);
        }
    }

    /**
     * Reads the length from the header of an audio file (WAV, AU, AIFF); null when it cannot be
     * read.
     */
    static MediaFileInfo read(File file) {
        try {
            AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
            AudioFormat format = fileFormat.getFormat();
            long frames = fileFormat.getFrameLength();
            float rate = format.getFrameRate();
            // NOT_SPECIFIED marks an unknown value. A rate of 0 or less would make the division
            // below meaningless.
            if (frames == AudioSystem.NOT_SPECIFIED || rate == AudioSystem.NOT_SPECIFIED || rate <= 0) {
                log.warn("No length in header of " + file);
                return null;
            }
            // Example: 80000 frames at 8000 frames/s give 10000 ms. The float result is truncated
            // to whole ms.
            return new MediaFileInfo((long) (frames * 1000L / rate), format);
        } catch (UnsupportedAudioFileException e) {
            log.warn("Unknown audio file format of " + file);
        } catch (IOException e) {
            log.warn("Cannot read " + file + ": " + e.getMessage());
        }
        return null;
    }

    @PreDestroy
    void stop() {
        // Queued reads are dropped, and their listeners are never notified.
        reader.shutdownNow();
    }
}
