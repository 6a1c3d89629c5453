/*
 * Abstract encoder that converts an input audio file to an output file, using an
 * EncodingConfiguration and optional tag properties. It carries the file extension its output
 * should use. getDefault returns one shared AudioEncoderLameExec, created when the class loads,
 * whose extension starts as "mp3".
 */
package com.syratec.inf.audioEncoder.formats;

import com.syratec.inf.audioEncoder.EncodingConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.sound.sampled.UnsupportedAudioFileException;

public abstract 
class AudioEncoderBase {
    public abstract boolean encode(File inputFile, File outputFile, 
        EncodingConfiguration config, Properties props)
        throws UnsupportedAudioFileException, 
               FileNotFoundException, IOException;
    
    public void setExtension(String extension) {
        this.extension = extension;
    }
    public String getExtension() { return extension; }

    public static AudioEncoderBase getDefault() {
        return defaultEncoder;
    }
    
    protected AudioEncoderBase(String defaultExtension) {
        this.extension = defaultExtension;
    }
    /**
     * Leaves the extension null until setExtension is called.
     */
    protected AudioEncoderBase() { }
    private String extension = null;
    private static AudioEncoderBase defaultEncoder = 
        new AudioEncoderLameExec();
}
