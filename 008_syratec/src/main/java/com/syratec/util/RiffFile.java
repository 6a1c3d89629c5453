package com.syratec.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chunks of a RIFF (e.g. WAVE) file: each is a 4-character id, a little-endian 32-bit size
 * and that many bytes of data (padded to an even length).
 */
public class RiffFile {

	/** Bytes of a chunk header (id and size). */
	public static final int CHUNK_HEADER_SIZE = 8;
	/** Bytes of the file header ("RIFF", size, form type). */
	public static final int FILE_HEADER_SIZE = 12;

	/** One chunk of the file. */
	public final class RiffChunk {
		private final String id;
		/**
		 * Points at the id. The data starts CHUNK_HEADER_SIZE bytes later.
		 */
		private final long headerOffset;
		/**
		 * Not counting the pad byte that follows an odd size.
		 */
		private final long length;

		RiffChunk(String id, long headerOffset, long length) {
			this.id = id;
			this.headerOffset = headerOffset;
			this.length = length;
		}

		/** The id, without trailing blanks ("fmt " is "fmt"). */
		public String getId() {
			return id;
		}

		/** Offset of the chunk's header in the file. */
		public long getHeaderOffset() {
			return headerOffset;
		}

		/** Size of the data, as the header says. */
		public long getLength() {
			return length;
		}

		/** The 8 header bytes (id and size). */
		public byte[] getChunkHeader() throws IOException {
			return read(headerOffset, CHUNK_HEADER_SIZE);
		}

		public byte[] getRawData() throws IOException {
			// A Java array holds at most Integer.MAX_VALUE bytes, while the header's unsigned size
			// goes up to 2^32-1.
			if (length > Integer.MAX_VALUE) {
				throw new IOException("Chunk " + id + " too big to read at once: " + length);
			}
			return read(headerOffset + CHUNK_HEADER_SIZE, (int) length);
		}

		/** Copies the data (without the header) to the channel. */
		public void transferDataTo(WritableByteChannel target) throws IOException {
			// The file is opened anew on each call, so a RiffFile holds no open handle between
			// calls.
			try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
				FileChannel channel = raf.getChannel();
				long position = headerOffset + CHUNK_HEADER_SIZE;
				long left = length;
				while (left > 0) {
					// transferTo may move fewer bytes than asked, hence the loop. 0 is taken as
					// the file having ended.
					long n = channel.transferTo(position, left, target);
					if (n <= 0) {
						throw new IOException("Chunk " + id + " of " + file + " ends before its size");
					}
					position += n;
					left -= n;
				}
			}
		}

		@Override
		public String toString() {
			return id + "@" + headerOffset + "[" + length + "]";
		}
	}

	private final File file;
	private final long fileLength;
	private final String formType;
	private final long riffSize;
	private final List<RiffChunk> chunks = new ArrayList<RiffChunk>();

	/**
	 * @throws IOException when the file is not a RIFF file
	 */
	public RiffFile(File file) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.toString());
		}
		this.file = file;
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			fileLength = raf.length();
			byte[] header = new byte[FILE_HEADER_SIZE];
			// Checked before readFully, which would otherwise fail with a bare EOFException.
			if (fileLength < FILE_HEADER_SIZE) {
				throw new IOException(file + " is too short for a RIFF file");
			}
			raf.readFully(header);
			if (!"RIFF".equals(new String(header, 0, 4, StandardCharsets.US_ASCII))) {
				throw new IOException(file + " is not a RIFF file");
			}
			// Read unsigned, so sizes over 2^31 stay positive.
			riffSize = readUInt32(header, 4);
			formType = new String(header, 8, 4, StandardCharsets.US_ASCII);
			long offset = FILE_HEADER_SIZE;
			byte[] chunkHeader = new byte[CHUNK_HEADER_SIZE];
			// A trailing partial header of under 8 bytes is ignored. Sizes are not checked here,
			// so the last chunk may claim more data than the file holds.
			while (offset + CHUNK_HEADER_SIZE <= fileLength) {
				raf.seek(offset);
				raf.readFully(chunkHeader);
				// Trimmed so that "fmt " is found as "fmt". getChunk trims its argument the same
				// way.
				String id = new String(chunkHeader, 0, 4, StandardCharsets.US_ASCII).trim();
				long size = readUInt32(chunkHeader, 4);
				chunks.add(new RiffChunk(id, offset, size));
				// An odd size is followed by a pad byte. A 5-byte chunk at 12 puts the next header
				// at 12 + 8 + 5 + 1 = 26.
				offset += CHUNK_HEADER_SIZE + size + (size & 1);
			}
		}
	}

	static long readUInt32(byte[] b, int offset) {
		// Little-endian and masked with 0xFFL against sign extension. Bytes 10 27 00 00 give
		// 0x2710 = 10000.
		return (b[offset] & 0xFFL) | (b[offset + 1] & 0xFFL) << 8 | (b[offset + 2] & 0xFFL) << 16 | (b[offset + 3] & 0xFFL) << 24;
	}

	/**
	 * The inverse of readUInt32. Only the low 32 bits of value are written.
	 */
	static void writeUInt32(byte[] b, int offset, long value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	private byte[] read(long offset, int length) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			// Refuses sizes that reach past the end, as in a file cut off while being written.
			if (offset + length > raf.length()) {
				throw new IOException("Chunk data beyond the end of " + file);
			}
			byte[] data = new byte[length];
			raf.seek(offset);
			raf.readFully(data);
			return data;
		}
	}

	public File getFile() {
		return file;
	}

	public long getFileLength() {
		return fileLength;
	}

	/** The form type, e.g. "WAVE". */
	public String getFormType() {
		return formType;
	}

	/** The size the RIFF header gives (the file length less 8 when the file is complete). */
	public long getRiffSize() {
		return riffSize;
	}

	public List<RiffChunk> getChunks() {
		return Collections.unmodifiableList(chunks);
	}

	/** The first chunk of the id (trailing blanks ignored), or null. */
	public RiffChunk getChunk(String id) {
		for (RiffChunk chunk : chunks) {
			if (chunk.getId().equals(id.trim())) {
				return chunk;
			}
		}
		return null;
	}
}
