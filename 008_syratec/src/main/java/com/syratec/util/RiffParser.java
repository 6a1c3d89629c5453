package com.syratec.util;

import java.io.File;
import java.io.IOException;

/**
 * Reads facts out of the headers of WAVE files.
 */
public final class RiffParser {

	/** Bytes of the fields of a format chunk that are read. */
	static final int FMT_MIN_SIZE = 16;

	private RiffParser() {
	}

	/**
	 * The format chunk of a chunk header and its data.
	 *
	 * @throws IOException when the data is too short for a format chunk
	 */
	public static RiffFMTChunk getFMTChunk(byte[] header, byte[] data) throws IOException {
		if (data.length < FMT_MIN_SIZE) {
			throw new IOException("fmt chunk too short: " + data.length);
		}
		// Offsets in the format data: tag 0, channels 2, rate 4, byte rate 8, block align 12, bits
		// 14. The chunk size comes from header bytes 4-7.
		return new RiffFMTChunk(RiffFile.readUInt32(header, 4), uint16(data, 0), uint16(data, 2), RiffFile.readUInt32(data, 4),
				RiffFile.readUInt32(data, 8), uint16(data, 12), uint16(data, 14));
	}

	private static int uint16(byte[] b, int offset) {
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
	}

	/**
	 * The playing time of a WAVE file from its data size and byte rate. Data the header does not
	 * count yet (a file still being written) is taken as far as the file goes.
	 *
	 * @throws IOException when the file is not a readable WAVE file
	 */
	public static long getWaveLengthInMS(String filename) throws IOException {
		RiffFile riff = new RiffFile(new File(filename));
		RiffFile.RiffChunk fmt = riff.getChunk("fmt");
		RiffFile.RiffChunk data = riff.getChunk("data");
		if (fmt == null || data == null) {
			throw new IOException(filename + " has no fmt or data chunk");
		}
		RiffFMTChunk format = getFMTChunk(fmt.getChunkHeader(), fmt.getRawData());
		// Keeps the division below from dividing by zero.
		if (format.getAvgBytesPerSec() <= 0) {
			throw new IOException(filename + " has no byte rate");
		}
		// The bytes from the start of the data to the end of the file.
		long available = riff.getFileLength() - data.getHeaderOffset() - RiffFile.CHUNK_HEADER_SIZE;
		// A size of 0, or one past the end, as a writer leaves before finishing the header, is
		// replaced by what the file holds.
		long dataSize = data.getLength() == 0 || data.getLength() > available ? available : data.getLength();
		// Rounds down: 16001 bytes at 16000 bytes/s is 1000 ms.
		return dataSize * 1000 / format.getAvgBytesPerSec();
	}

	/**
	 * Whether the WAVE file is complete: its RIFF size counts the whole file and its data chunk
	 * lies within the file. False for a file that cannot be read.
	 */
	public static boolean isCommitted(String filename) {
		try {
			RiffFile riff = new RiffFile(new File(filename));
			RiffFile.RiffChunk data = riff.getChunk("data");
			// riffSize counts everything after the first 8 bytes, that is, after "RIFF" and the
			// size field itself.
			return riff.getRiffSize() + RiffFile.CHUNK_HEADER_SIZE == riff.getFileLength() && data != null
					&& data.getHeaderOffset() + RiffFile.CHUNK_HEADER_SIZE + data.getLength() <= riff.getFileLength();
		} catch (IOException e) {
			return false;
		}
	}
}
