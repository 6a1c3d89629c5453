/*
 * Encoding task for a plain pair of file paths; it keeps the names as strings, builds new File
 * objects on each call, and passes priority, order and callback to EncodingTask.
 */
package com.syratec.inf.audioEncoder;

import com.syratec.util.ObjectPlus;

import java.io.File;

/** Class used in encoding queue with other classes */
class EncodeFileTask extends EncodingTask {
	private String inFile;
	private String outFile;

	/**
	 * Leaves the output name null, so encode asks the file generator for one.
	 */
	public EncodeFileTask(String inFile, int priority, long order, ObjectPlus callback) {
		super(priority, order, callback);
		this.inFile = inFile;
		this.outFile = null;
	}

	public EncodeFileTask(String inFile, String outFile, int priority, long order, ObjectPlus callback) {
		super(priority, order, callback);
		this.inFile = inFile;
		this.outFile = outFile;
	}

	public File getInputFile() {
		if (log.isDebugEnabled())
			log.debug("Input file \"" + inFile + "\"");
		return new File(inFile);
	}

	public File getOutputFile() {
		if (log.isDebugEnabled())
			log.debug("Output file \"" + outFile + "\"");
		// Returns null, not a File, when no name was given; encode and the statistics code both
		// check for that.
		return outFile == null ? null : new File(outFile);
	}

	public String toString() 
	{
        return "encode " + inFile + " into " + outFile + ", " + super.toString();
    }

}
