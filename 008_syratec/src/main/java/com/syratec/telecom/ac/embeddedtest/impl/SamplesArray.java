/*
 * Decodes a µ-law (ULAW) audio file into 16-bit signed samples and reports whether it contains a
 * long quiet stretch. isSilenceDetected reads the samples and turns them into a smoothed magnitude
 * envelope using a 32-sample moving average. It then scans that envelope for more than 16000
 * consecutive values below 10. readSamples is the only file access, and it returns a one-element
 * zero array when the name is empty, the file cannot be read, or the encoding is not ULAW.
 */
package com.syratec.telecom.ac.embeddedtest.impl;

import com.syratec.util.StrUtils;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

public class SamplesArray {

    private String fileName;
    private static final Logger log = Logger.getLogger(SamplesArray.class);

    public SamplesArray(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The run counter resets on every value of 10 or more, so only an unbroken stretch counts. An
     * empty file name yields a single zero, which gives a run of 1 and therefore false.
     */
    public boolean isSilenceDetected() {
        short[] samples = filterSamplesEnvelope(readSamples());
        int silence = 0;
        for (short s : samples) {
            if (s < 10) {
                silence++;
            } else {
                silence = 0;
            }

            if (silence > 16000) {
                return true;
            }
        }

        return false;
    }

    public short[] readSamples() {
        // This one-element array is what callers get from any early return, any caught exception,
        // or a non-ULAW file.
        short[] samples = new short[1];
        if (StrUtils.isEmpty(fileName)) {
            log.error("fileName is empty");
            return samples;
        }

        File file = new File(fileName);
        try {
            try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
                AudioFormat format = in.getFormat();
                if (format.getEncoding() == AudioFormat.Encoding.ULAW) {
                    // The ULAW stream is converted to signed PCM with twice the sample and frame
                    // size, and big-endian order is requested. For example, 8-bit mono frames of
                    // one byte become 16-bit frames of two bytes.
                    AudioFormat pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), format.getSampleSizeInBits() * 2, format.getChannels(), format.getFrameSize() * 2, format.getFrameRate(), true);
                    try (AudioInputStream data = AudioSystem.getAudioInputStream(pcmFormat, in)) {
                        format = pcmFormat;
                        // available() counts bytes; each sample takes two
                        int nSamples = data.available() / 2;
                        boolean bigEndian = format.isBigEndian();
                        samples = new short[nSamples];
                        for (int i = 0; i < nSamples; i++) {
                            byte[] bytes = new byte[2];
                            if (data.read(bytes) != 2) {
                                log.error(fileName + " read less than 2 bytes");
                            }
                            if (bigEndian) {
                                // The high byte keeps its sign, while the low byte is masked so it
                                // does not sign-extend. Bytes 0x01 and 0xFF give 0x01FF = 511;
                                // without the mask, 0xFF would become -1 and the OR would give -1.
                                samples[i] = (short) (((int) bytes[0] << 8) | ((int) bytes[1] & 0xff));
                            } else {
                                samples[i] = (short) (((int) bytes[1] << 8) | ((int) bytes[0] & 0xff));
                            }
                        }
                    }
                }
            }
        } catch (UnsupportedAudioFileException | IOException | IllegalArgumentException e) {
            log.error("Exception processing " + fileName, e);
        }

        return samples;
    }

    /**
     * Every input value is replaced in place with its absolute value. A new array then receives
     * the mean of the last 32 values. For the first 31 indexes the sum is divided by the count
     * seen so far, so index 3 holds the mean of values 0 to 3.
     */
    private static short[] filterSamplesEnvelope(short samples[]) {

        final int nSamples = samples.length;
        final int nFilterLength = 32;
        final int nFilterPass = 8;
        short[] buf = new short[nSamples];

        int i, j;

        for (i = 0; i < nSamples; i++) {
            samples[i] = (short) Math.abs(samples[i]);
        }

        for (j = 0; j < nFilterPass; j++) {
            int sum = 0;
            for (i = 0; i < nFilterLength && i < nSamples; i++) {
                sum += samples[i];
                buf[i] = (short) (sum / (i + 1));
            }

            for (i = nFilterLength; i < nSamples; i++) {
                sum -= samples[i - nFilterLength];
                sum += samples[i];
                buf[i] = (short) (sum / nFilterLength);
            }

        }
        return buf;
    }
}
