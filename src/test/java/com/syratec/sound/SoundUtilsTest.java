/*
 * Checks that SoundUtils.canPlay answers false for a file of text with a .wav name, for a missing
 * file and for a directory, and that playWav on bytes that are not a sound returns without
 * throwing.
 */
package com.syratec.sound;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundUtilsTest {

	@Test
	void refusesWhatIsNotSound(@TempDir Path dir) throws Exception {
		Path text = Files.write(dir.resolve("alarm.wav"), "not a sound".getBytes());
		assertFalse(SoundUtils.canPlay(text.toFile()));
		assertFalse(SoundUtils.canPlay(new File(dir.toFile(), "missing.wav")));
		assertFalse(SoundUtils.canPlay(dir.toFile()));
		SoundUtils.playWav(new byte[] {1, 2, 3}); // unplayable data is logged, never thrown
	}
}
