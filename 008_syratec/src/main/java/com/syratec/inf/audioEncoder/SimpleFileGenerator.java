/*
 * Derives an output file in the input's own directory by replacing the name's last extension with
 * the given one, adding a leading dot when it is missing.
 */
package com.syratec.inf.audioEncoder;

import com.syratec.inf.audioEncoder.interfaces.EncodedFileGenerator;

import java.io.File;

import org.jboss.logging.Logger;

public class SimpleFileGenerator implements EncodedFileGenerator {
    // simple file generator - change file extension
    public File getFile(File inputFile, String extension) {
        String filename = inputFile.getName();
        int dotPos = filename.lastIndexOf(".");
        String strippedFilename;
        // Only the text after the last dot is dropped, so "call.rec.wav" becomes "call.rec", and a
        // name with no dot is kept whole: "rec" with "mp3" gives "rec.mp3".
        if (dotPos < 0 || dotPos == filename.length() 
                || dotPos < filename.lastIndexOf(File.separator))
        {
            strippedFilename = filename;
            if (log.isDebugEnabled())
                log.debug("file without extension: " + filename);
        } else
            strippedFilename = filename.substring(0, dotPos);
        
        if (extension.length() == 0 || extension.charAt(0) != '.')
            extension = "." + extension;
            
        String newFilename = strippedFilename + extension;
        // When the input already has the target extension, that extension is appended again:
        // "a.mp3" with "mp3" gives "a.mp3.mp3". The output name thus differs from the input name.
        if (filename.equals(newFilename)) {
            newFilename = filename + extension;
            log.warn("file with same extension on input - "
                + filename + " changed to " + newFilename);
        }
        
        return new File(inputFile.getParentFile(), newFilename);
    }
    
    private static final Logger log = 
        Logger.getLogger(SimpleFileGenerator.class);
}
