package com.syratec.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Checks and repairs of the chunk structure of WAVE recordings.
 */
public final class WavFileOps {

	/** Id of the chunks in which the recorder keeps the DTMF digits entered during a recording. */
	static final String DTMF_CHUNK_ID = "dtmf";

	/** Size of the canonical WAVE header (RIFF header, 16-byte fmt chunk, data chunk header). */
	static final int CANONICAL_HEADER_SIZE = 44;

	/** How a file's chunks look. */
	public enum WavChunksQuality {
		/** Well formed; nothing to change. */
		GOOD,
		/** Had a fault (or content to remove) that was repaired. */
		RECOVERABLE,
		/** Cannot be used as a WAVE file. */
		BROKEN
	}

	private WavFileOps() {
	}

	/**
	 * Checks that the file is a WAVE file whose chunks lie within it, with a format and a data
	 * chunk.
	 *
	 * @throws UnsupportedAudioFileException when it is not
	 */
	public static void checkWavChunks(File file) throws FileNotFoundException, UnsupportedAudioFileException {
		RiffFile riff = open(file);
		// The RIFF size counts the bytes after the 8-byte RIFF id and size, so it must match the
		// length exactly: a 1044-byte file needs 1036; trailing bytes fail too.
		if (riff.getRiffSize() + RiffFile.CHUNK_HEADER_SIZE != riff.getFileLength()) {
			throw new UnsupportedAudioFileException("RIFF size " + riff.getRiffSize() + " does not match length of " + file);
		}
		for (RiffFile.RiffChunk chunk : riff.getChunks()) {
			// A chunk's header and declared length must lie in the file; the pad byte of an odd
			// length is not checked.
			if (chunk.getHeaderOffset() + RiffFile.CHUNK_HEADER_SIZE + chunk.getLength() > riff.getFileLength()) {
				throw new UnsupportedAudioFileException("Chunk " + chunk + " goes beyond the end of " + file);
			}
		}
		if (riff.getChunk("fmt") == null || riff.getChunk("data") == null) {
			throw new UnsupportedAudioFileException(file + " has no fmt or data chunk");
		}
	}

	private static RiffFile open(File file) throws FileNotFoundException, UnsupportedAudioFileException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.toString());
		}
		try {
			RiffFile riff = new RiffFile(file);
			if (!"WAVE".equals(riff.getFormType())) {
				throw new UnsupportedAudioFileException(file + " is not a WAVE file");
			}
			return riff;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			UnsupportedAudioFileException ex = new UnsupportedAudioFileException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Repairs the sizes of a recording that was not closed properly: the RIFF size, and the size of
	 * the last chunk when it is the data chunk, are set to what the file holds.
	 *
	 * @return whether something was repaired
	 * @throws UnsupportedAudioFileException when the file cannot be repaired this way
	 */
	public static boolean fixChunks(File file) throws IOException, UnsupportedAudioFileException {
		RiffFile riff = open(file);
		List<RiffFile.RiffChunk> chunks = riff.getChunks();
		if (chunks.isEmpty()) {
			throw new UnsupportedAudioFileException(file + " has no chunks");
		}
		boolean fixed = false;
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			RiffFile.RiffChunk last = chunks.get(chunks.size() - 1);
			// Bytes after the last chunk's header: header at 36 in a 1044-byte file leaves 1000.
			long available = riff.getFileLength() - last.getHeaderOffset() - RiffFile.CHUNK_HEADER_SIZE;
			if (last.getLength() != available) {
				// Only a data chunk may take whatever length the file holds; this throws before
				// any write, so the file stays unchanged.
				if (!"data".equals(last.getId())) {
					throw new UnsupportedAudioFileException("Last chunk " + last + " of " + file + " is cut, and it holds no audio");
				}
				// Offset 4 skips the chunk id to its size field.
				writeUInt32(raf, last.getHeaderOffset() + 4, available);
				fixed = true;
			}
			long riffSize = riff.getFileLength() - RiffFile.CHUNK_HEADER_SIZE;
			if (riff.getRiffSize() != riffSize) {
				writeUInt32(raf, 4, riffSize);
				fixed = true;
			}
		}
		return fixed;
	}

	private static void writeUInt32(RandomAccessFile raf, long offset, long value) throws IOException {
		byte[] b = new byte[4];
		RiffFile.writeUInt32(b, 0, value);
		raf.seek(offset);
		raf.write(b);
	}

	/**
	 * Removes the DTMF chunks of a recording (the file is rewritten without them).
	 *
	 * @return RECOVERABLE when chunks were removed, GOOD when there were none, BROKEN when the file
	 *         is not a sound WAVE file
	 */
	public static WavChunksQuality cutDTMF(File file) throws FileNotFoundException {
		RiffFile riff;
		try {
			checkWavChunks(file);
			riff = open(file);
		} catch (UnsupportedAudioFileException e) {
			return WavChunksQuality.BROKEN;
		}
		List<RiffFile.RiffChunk> kept = new ArrayList<RiffFile.RiffChunk>();
		for (RiffFile.RiffChunk chunk : riff.getChunks()) {
			if (!DTMF_CHUNK_ID.equalsIgnoreCase(chunk.getId())) {
				kept.add(chunk);
			}
		}
		if (kept.size() == riff.getChunks().size()) {
			return WavChunksQuality.GOOD;
		}
		try {
			// Written beside the file, which is replaced only once the copy is complete.
			File tmp = new File(file.getPath() + ".cut");
			// Starts at 4 for "WAVE"; each chunk adds header, body and pad: fmt 16 and data 1001
			// give 4 + 24 + 1010 = 1038.
			long riffSize = 4;
			for (RiffFile.RiffChunk chunk : kept) {
				riffSize += RiffFile.CHUNK_HEADER_SIZE + chunk.getLength() + (chunk.getLength() & 1);
			}
			try (FileOutputStream out = new FileOutputStream(tmp)) {
				byte[] header = new byte[RiffFile.FILE_HEADER_SIZE];
				System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, header, 0, 4);
				RiffFile.writeUInt32(header, 4, riffSize);
				System.arraycopy("WAVE".getBytes(StandardCharsets.US_ASCII), 0, header, 8, 4);
				out.write(header);
				for (RiffFile.RiffChunk chunk : kept) {
					out.write(chunk.getChunkHeader());
					// The stream and its channel share one position, so header, body and pad stay
					// in order.
					chunk.transferDataTo(out.getChannel());
					// RIFF pads an odd body with one zero byte that its length does not count.
					if ((chunk.getLength() & 1) != 0) {
						out.write(0);
					}
				}
			}
			if (!file.delete() || !tmp.renameTo(file)) {
				throw new IOException("Cannot replace " + file);
			}
			return WavChunksQuality.RECOVERABLE;
		} catch (IOException e) {
			// A failed write, delete or rename also gives BROKEN.
			return WavChunksQuality.BROKEN;
		}
	}

	/**
	 * Writes a new canonical header over the first 44 bytes of a recording whose header is lost:
	 * 8 kHz mono, u-law 8-bit when isG711, else 16-bit PCM; the rest of the file is the audio.
	 *
	 * @return the playing time of the audio, in milliseconds
	 */
	public static long fixWavFileHeader(String filename, boolean isG711) throws IOException {
		File file = new File(filename);
		if (!file.isFile()) {
			throw new FileNotFoundException(filename);
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			long length = raf.length();
			if (length < CANONICAL_HEADER_SIZE) {
				throw new IOException(filename + " is shorter than a WAVE header");
			}
			// Format tag 7 is u-law, 1 is PCM.
			int formatTag = isG711 ? 7 : 1;
			int bitsPerSample = isG711 ? 8 : 16;
			int sampleRate = 8000;
			int blockAlign = bitsPerSample / 8;
			long byteRate = (long) sampleRate * blockAlign;
			long dataSize = length - CANONICAL_HEADER_SIZE;
			byte[] h = new byte[CANONICAL_HEADER_SIZE];
			System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, h, 0, 4);
			RiffFile.writeUInt32(h, 4, length - RiffFile.CHUNK_HEADER_SIZE);
			System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, h, 8, 8);
			RiffFile.writeUInt32(h, 16, 16);
			// One byte is enough for these 16-bit little-endian fields; their upper bytes stay
			// zero from the new array.
			h[20] = (byte) formatTag;
			h[22] = 1;
			RiffFile.writeUInt32(h, 24, sampleRate);
			RiffFile.writeUInt32(h, 28, byteRate);
			h[32] = (byte) blockAlign;
			h[34] = (byte) bitsPerSample;
			System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, h, 36, 4);
			RiffFile.writeUInt32(h, 40, dataSize);
			raf.seek(0);
			raf.write(h);
			// Truncates: a 16-bit file of 160044 bytes holds 160000 bytes at 16000 per second,
			// 10000 ms.
			return dataSize * 1000 / byteRate;
		}
	}
}
