package com.syratec.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (deflate) compression of data kept in the database, as bytes or as Base64 text.
 */
public final class Compression {

	private Compression() {
	}

	public static byte[] compress(byte[] data) {
		// BEST_COMPRESSION trades speed for the smallest output.
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		try {
			deflater.setInput(data);
			// Without finish(), finished() never becomes true and the loop would not end.
			deflater.finish();
			// This is only a starting size; the stream grows as needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
			byte[] buf = new byte[4096];
			while (!deflater.finished()) {
				out.write(buf, 0, deflater.deflate(buf));
			}
			return out.toByteArray();
		} finally {
			// end() frees the native zlib memory right away instead of waiting for garbage
			// collection.
			deflater.end();
		}
	}

	/**
	 * @throws CompressionException when the data is not zlib data (or is cut short)
	 */
	public static byte[] decompress(byte[] data) throws CompressionException {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3);
			byte[] buf = new byte[4096];
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Without this check, input that is cut short, or that needs a preset dictionary,
				// would make the loop spin forever with inflate returning 0.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new CompressionException("Compressed data is incomplete", null);
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			throw new CompressionException("Not compressed data", e);
		} finally {
			inflater.end();
		}
	}

	public static String compressBase64(byte[] data) {
		// The text is a single line with no line breaks.
		return Base64.encode(compress(data), Base64.DONT_BREAK_LINES);
	}

	/**
	 * @throws CompressionException when the text is not Base64 of compressed data
	 */
	public static byte[] decompressBase64(String data) throws CompressionException {
		byte[] bytes;
		try {
			bytes = Base64.decode(data);
		} catch (IllegalArgumentException e) {
			throw new CompressionException("Not Base64 data", e);
		}
		return decompress(bytes);
	}
}
