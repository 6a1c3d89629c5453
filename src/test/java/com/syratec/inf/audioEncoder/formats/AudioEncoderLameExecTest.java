/*
 * Runs the encoder's command line entry on a generated WAV file plus a path that does not exist,
 * then checks that the printed summary counts one success and that the resulting MP3 starts with
 * an MPEG frame sync.
 */
package com.syratec.inf.audioEncoder.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioEncoderLameExecTest {

    @Test
    void encodesAWavIntoAnMp3AndCountsAMissingFileAsNotConverted(@TempDir Path dir) throws Exception {
        // 8000 bytes of 16-bit little-endian mono samples make 4000 frames, half a second at 8000
        // Hz, of a 440 Hz sine with amplitude 8000.
        byte[] pcm = new byte[8000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            // Low byte first, matching the little-endian format below.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        File wav = dir.resolve("hello.wav").toFile();
        // The length is given in frames, which for 16-bit mono is the byte count over two.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                AudioFileFormat.Type.WAVE, wav);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // main prints its summary to standard output, so output is captured and restored in
        // finally even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            AudioEncoderLameExec.main(new String[] {wav.getPath(), dir.resolve("missing.wav").toString()});
        } finally {
            System.setOut(stdout);
        }

        assertTrue(out.toString().contains("1 file was converted successfully"), out.toString());
        // The MP3 is expected next to the WAV under the same base name.
        byte[] mp3 = Files.readAllBytes(dir.resolve("hello.mp3"));
        // A frame starts with eleven set bits: the whole first byte and the top three bits of the
        // second.
        assertEquals(0xFF, mp3[0] & 0xFF, "MPEG frame sync");
        assertEquals(0xE0, mp3[1] & 0xE0, "MPEG frame sync");
    }
}
