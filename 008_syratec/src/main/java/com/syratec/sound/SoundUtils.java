package com.syratec.sound;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

/** Playing of short sounds (alerts, tones) in the desktop clients. */
public final class SoundUtils {

	private static final Logger LOG = Logger.getLogger(SoundUtils.class);

	/** Sounds play one after another on this thread, so callers never wait for them. */
	private static final ExecutorService PLAYER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SoundPlayer");
		// Daemon, so queued sounds never keep the JVM from exiting.
		t.setDaemon(true);
		return t;
	});

	private SoundUtils() {
	}

	/**
	 * Plays the sound (a WAV, or another format the Java sound system reads) in the background.
	 * A sound that cannot be played is logged and skipped.
	 */
	public static void playWav(byte[] data) {
		// Nothing to play: no task is queued.
		if (data == null || data.length == 0)
			return;
		PLAYER.execute(() -> {
			try {
				play(new ByteArrayInputStream(data));
			} catch (Exception e) {
				LOG.warn("Unable to play sound", e);
			}
		});
	}

	/** Plays the stream and returns when the sound has ended. */
	static void play(InputStream in) throws IOException, UnsupportedAudioFileException, LineUnavailableException, InterruptedException {
		// AudioSystem needs mark/reset to detect the format, which BufferedInputStream gives.
		try (AudioInputStream audio = AudioSystem.getAudioInputStream(in instanceof BufferedInputStream ? in : new BufferedInputStream(in));
				Clip clip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, audio.getFormat()))) {
			Object done = new Object();
			boolean[] stopped = {false};
			// Added before start, so the STOP of a very short sound is not missed.
			clip.addLineListener(e -> {
				if (e.getType() == LineEvent.Type.STOP) {
					synchronized (done) {
						stopped[0] = true;
						done.notifyAll();
					}
				}
			});
			clip.open(audio);
			clip.start();
			// Bounds the wait in case no STOP comes: the sound's length plus 1 s, at least 100 ms;
			// a 2.5 s sound waits at most 3500 ms.
			long waitMs = Math.max(100, clip.getMicrosecondLength() / 1000 + 1000);
			synchronized (done) {
				long end = System.currentTimeMillis() + waitMs;
				// Loops over spurious wakeups; wait(0) would wait forever, hence at least 1 ms.
				while (!stopped[0] && System.currentTimeMillis() < end)
					done.wait(Math.max(1, end - System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Whether the file is a sound the Java sound system can play here: it reads as audio and a
	 * line for its format is available.
	 */
	public static boolean canPlay(File file) {
		// Null, missing files and directories are not playable.
		if (file == null || !file.isFile())
			return false;
		try (AudioInputStream audio = AudioSystem.getAudioInputStream(file)) {
			return AudioSystem.isLineSupported(new DataLine.Info(Clip.class, audio.getFormat()));
		} catch (UnsupportedAudioFileException | IOException e) {
			return false;
		}
	}
}
