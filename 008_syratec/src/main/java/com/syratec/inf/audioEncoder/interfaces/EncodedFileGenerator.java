/*
 * Contract that turns a source file and a target name into a File.
 */
package com.syratec.inf.audioEncoder.interfaces;

import java.io.File;

public interface EncodedFileGenerator {
    File getFile(File srcFile, String targtFileName);
}
