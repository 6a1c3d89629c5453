/*
 * Holds the format fields of a WAVE file as immutable values; RiffParser.getFMTChunk fills them
 * from the chunk header and data, and getWaveLengthInMS divides the data size by
 * getAvgBytesPerSec.
 */
package com.syratec.util;

/**
 * The format ("fmt ") chunk of a WAVE file.
 */
public class RiffFMTChunk {

	/**
	 * Size taken from the chunk header, not from the length of the data array.
	 */
	private final long chunkSize;
	private final int formatTag;
	private final int channels;
	private final long samplesPerSec;
	/**
	 * Unsigned 32-bit value held in a long; for a byte rate of 8000, 16000 data bytes give 16000 *
	 * 1000 / 8000 = 2000 ms.
	 */
	private final long avgBytesPerSec;
	private final int blockAlign;
	private final int bitsPerSample;

	public RiffFMTChunk(long chunkSize, int formatTag, int channels, long samplesPerSec, long avgBytesPerSec,
			int blockAlign, int bitsPerSample) {
		this.chunkSize = chunkSize;
		this.formatTag = formatTag;
		this.channels = channels;
		this.samplesPerSec = samplesPerSec;
		this.avgBytesPerSec = avgBytesPerSec;
		this.blockAlign = blockAlign;
		this.bitsPerSample = bitsPerSample;
	}

	public long getChunkSize() {
		return chunkSize;
	}

	/** 1 for PCM, 6 for A-law, 7 for u-law. */
	public int getFormatTag() {
		return formatTag;
	}

	public int getChannels() {
		return channels;
	}

	public long getSamplesPerSec() {
		return samplesPerSec;
	}

	public long getAvgBytesPerSec() {
		return avgBytesPerSec;
	}

	public int getBlockAlign() {
		return blockAlign;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	@Override
	public String toString() {
		return "fmt[tag=" + formatTag + ", channels=" + channels + ", rate=" + samplesPerSec + ", bytes/s=" + avgBytesPerSec
				+ ", align=" + blockAlign + ", bits=" + bitsPerSample + "]";
	}
}
