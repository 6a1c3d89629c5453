package com.syratec.binrpc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of the BINRPC protocol of the SIP proxy's control interface (Kamailio/SER "ctl" module)
 * over TCP: one connection per call.
 * <p>
 * A packet is a header (magic 0xA, version 1, message type, the sizes of the length and cookie
 * fields, the body length and a cookie) and a body of records. A record starts with a byte holding
 * a flag (bit 7), a size (bits 6-4) and a type (bits 3-0): without the flag the size is the value's
 * length in bytes, with it the size is the length of a length field that follows. Integers are
 * big-endian in as few bytes as possible, strings end with a zero byte, doubles are integers of
 * thousandths; structs and arrays are framed by a start record (size 0) and an end record (the
 * flag with size 0), a struct holding name (AVP) / value pairs.
 * <p>
 * Results are returned as Integer, Double, String, byte[], List (arrays) and Map (structs).
 */
public class BinRpcClient {

	static final int MAGIC = 0xA;
	static final int VERSION = 1;

	static final int REQUEST = 0;
	static final int REPLY = 1;
	static final int FAULT = 3;

	static final int T_INT = 0;
	static final int T_STR = 1;
	static final int T_DOUBLE = 2;
	static final int T_STRUCT = 3;
	static final int T_ARRAY = 4;
	static final int T_AVP = 5;
	static final int T_BYTES = 6;

	/**
	 * The seed keeps cookies of separate runs apart. Each call increments it, and the cookie is
	 * matched against the reply.
	 */
	private static final AtomicInteger COOKIES = new AtomicInteger((int) System.nanoTime() & 0xffff);

	/** The proxy answered with a fault. */
	public static class BinRpcFaultException extends IOException {
		private static final long serialVersionUID = 1L;
		private final int code;

		public BinRpcFaultException(int code, String message) {
			super("BINRPC fault " + code + ": " + message);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private final String host;
	private final int port;
	private final int connTimeoutMs;
	private final int replyTimeoutMs;

	public BinRpcClient(String host, int port, int connTimeoutMs, int replyTimeoutMs) {
		this.host = host;
		this.port = port;
		this.connTimeoutMs = connTimeoutMs;
		this.replyTimeoutMs = replyTimeoutMs;
	}

	/**
	 * Calls the function with the parameters (Integer/Long/Short/Byte, Double/Float, String,
	 * byte[], Boolean as 0/1; other objects as their text); null params means none.
	 *
	 * @return the values of the reply, in order
	 * @throws BinRpcFaultException when the proxy answers with a fault
	 */
	public Collection<Object> execute(String function, Object[] params) throws IOException {
		// After overflow the cookie turns negative, which encodes in 4 bytes; the 2-bit size field
		// still fits up to 4.
		int cookie = COOKIES.incrementAndGet();
		byte[] request = encodeRequest(function, params, cookie);
		// One connection per call, closed on return, on a fault and on any other exception.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), connTimeoutMs);
			// The timeout applies to each blocking read, not to the whole reply.
			socket.setSoTimeout(replyTimeoutMs);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			return decodeReply(socket.getInputStream(), cookie);
		}
	}

	// ---- encoding ----

	static byte[] encodeRequest(String function, Object[] params, int cookie) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writeString(body, T_STR, function);
		if (params != null) {
			for (Object p : params)
				writeValue(body, p);
		}
		return packet(REQUEST, body.toByteArray(), cookie);
	}

	static byte[] packet(int type, byte[] body, int cookie) {
		// Body length and cookie take 1 to 4 bytes each, stored as length minus one in two bits.
		byte[] len = minimalBytes(body.length);
		byte[] ck = minimalBytes(cookie);
		ByteArrayOutputStream out = new ByteArrayOutputStream(2 + len.length + ck.length + body.length);
		out.write((MAGIC << 4) | VERSION);
		// Example: a request with a 20-byte body and cookie 0x1234 gives bytes 0xA1, 0x01, 0x14,
		// 0x12, 0x34.
		out.write((type << 4) | ((len.length - 1) << 2) | (ck.length - 1));
		out.write(len, 0, len.length);
		out.write(ck, 0, ck.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	static void writeValue(ByteArrayOutputStream out, Object value) {
		// Long values are narrowed to int by intValue, so only the low 32 bits are sent.
		if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
			writeInt(out, T_INT, ((Number) value).intValue());
		} else if (value instanceof Boolean) {
			writeInt(out, T_INT, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			// Sent as rounded thousandths: 2.5 goes as the integer 2500.
			writeInt(out, T_DOUBLE, (int) Math.round(((Number) value).doubleValue() * 1000));
		} else if (value instanceof byte[]) {
			writeMarked(out, T_BYTES, (byte[]) value);
		} else {
			// Null is sent as an empty string.
			writeString(out, T_STR, value == null ? "" : value.toString());
		}
	}

	static void writeInt(ByteArrayOutputStream out, int type, int value) {
		byte[] b = minimalBytes(value);
		// Ints never use the flag: the size bits hold the 1 to 4 value bytes directly.
		out.write((b.length << 4) | type);
		out.write(b, 0, b.length);
	}

	static void writeString(ByteArrayOutputStream out, int type, String s) {
		byte[] text = s.getBytes(StandardCharsets.UTF_8);
		// The new array is zero-filled, so its last byte is the terminator.
		byte[] zeroEnded = new byte[text.length + 1];
		System.arraycopy(text, 0, zeroEnded, 0, text.length);
		writeMarked(out, type, zeroEnded);
	}

	private static void writeMarked(ByteArrayOutputStream out, int type, byte[] value) {
		// Lengths up to 7 fit the 3-bit size. From 8 bytes on, the flag is set and a length field
		// follows. Example: "hello" plus its zero is 6 bytes, header 0x61.
		if (value.length < 8) {
			out.write((value.length << 4) | type);
		} else {
			byte[] len = minimalBytes(value.length);
			out.write(0x80 | (len.length << 4) | type);
			out.write(len, 0, len.length);
		}
		out.write(value, 0, value.length);
	}

	/** Big-endian bytes of the value without leading zero bytes (at least one byte). */
	static byte[] minimalBytes(int value) {
		// Negative values keep all 4 bytes, and zero gives the single byte 0x00. Example: 300
		// gives 0x01 0x2C.
		int n = 4;
		while (n > 1 && (value >>> ((n - 1) * 8)) == 0)
			n--;
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (value >>> ((n - 1 - i) * 8));
		return b;
	}

	// ---- decoding ----

	static Collection<Object> decodeReply(InputStream stream, int cookie) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		int b0 = in.readUnsignedByte();
		if ((b0 >> 4) != MAGIC || (b0 & 0xf) != VERSION)
			throw new IOException("Not a BINRPC v1 packet: first byte 0x" + Integer.toHexString(b0));
		int b1 = in.readUnsignedByte();
		int type = b1 >> 4;
		// The size bits hold the field length minus one, mirroring packet().
		int bodyLength = readNumber(in, ((b1 >> 2) & 3) + 1);
		int replyCookie = readNumber(in, (b1 & 3) + 1);
		// A reply with another cookie is rejected, not taken as the answer to this call.
		if (replyCookie != cookie)
			throw new IOException("BINRPC reply cookie " + replyCookie + " does not match request cookie " + cookie);
		byte[] body = new byte[bodyLength];
		in.readFully(body);
		Reader reader = new Reader(body);
		List<Object> values = new ArrayList<>();
		// The whole body is decoded before the type check, so a fault's code and message can be
		// read from it.
		while (reader.hasMore())
			values.add(reader.readValue());
		if (type == FAULT) {
			// A fault whose first value is not an integer gets code -1; without a second value the
			// message is empty.
			int code = values.size() > 0 && values.get(0) instanceof Integer ? (Integer) values.get(0) : -1;
			String message = values.size() > 1 ? String.valueOf(values.get(1)) : "";
			throw new BinRpcFaultException(code, message);
		}
		if (type != REPLY)
			throw new IOException("Unexpected BINRPC message type " + type);
		return values;
	}

	private static int readNumber(DataInputStream in, int bytes) throws IOException {
		int v = 0;
		for (int i = 0; i < bytes; i++)
			v = (v << 8) | in.readUnsignedByte();
		return v;
	}

	private static final class Reader {
		private final byte[] data;
		private int pos;
		private static final Object END = new Object();

		Reader(byte[] data) {
			this.data = data;
		}

		boolean hasMore() {
			return pos < data.length;
		}

		private int next() throws IOException {
			if (pos >= data.length)
				throw new EOFException("BINRPC record cut short");
			return data[pos++] & 0xff;
		}

		Object readValue() throws IOException {
			Object v = readRecord();
			if (v == END)
				throw new IOException("Unexpected end of struct or array at byte " + (pos - 1));
			return v;
		}

		/** A value, or END for an end tag. */
		private Object readRecord() throws IOException {
			int h = next();
			int type = h & 0xf;
			boolean flag = (h & 0x80) != 0;
			int size = (h >> 4) & 0x7;
			// For structs and arrays the size bits are ignored: the flag alone tells the end from
			// the start.
			if ((type == T_STRUCT || type == T_ARRAY)) {
				if (flag)
					return END;
				return type == T_ARRAY ? readArray() : readStruct();
			}
			int length = size;
			// With the flag, size is the byte count of a big-endian length field.
			if (flag) {
				length = 0;
				for (int i = 0; i < size; i++)
					length = (length << 8) | next();
			}
			// Checked before slicing, so a length beyond the body fails here.
			if (pos + length > data.length)
				throw new EOFException("BINRPC value of " + length + " bytes cut short");
			int start = pos;
			pos += length;
			switch (type) {
				case T_INT:
					// Read unsigned: one byte 0xFF gives 255, while -1 arrives as four 0xFF bytes.
					return toInt(start, length);
				case T_DOUBLE:
					// Example: the integer 2500 gives 2.5.
					return toInt(start, length) / 1000.0;
				case T_STR:
				case T_AVP:
					int end = start + length;
					// Trailing zero bytes are dropped: "abc" with its zero gives "abc", and a
					// zero-length record gives "".
					while (end > start && data[end - 1] == 0)
						end--;
					return new String(data, start, end - start, StandardCharsets.UTF_8);
				case T_BYTES:
					byte[] b = new byte[length];
					System.arraycopy(data, start, b, 0, length);
					return b;
				default:
					throw new IOException("Unknown BINRPC record type " + type);
			}
		}

		private int toInt(int start, int length) {
			int v = 0;
			for (int i = 0; i < length; i++)
				v = (v << 8) | (data[start + i] & 0xff);
			return v;
		}

		private List<Object> readArray() throws IOException {
			List<Object> list = new ArrayList<>();
			// Ends at any end record, because struct and array ends share the END marker.
			for (Object v = readRecord(); v != END; v = readRecord())
				list.add(v);
			return list;
		}

		private Map<String, Object> readStruct() throws IOException {
			Map<String, Object> map = new LinkedHashMap<>();
			// The value is read with readValue, so an end record right after a name throws instead
			// of pairing.
			for (Object name = readRecord(); name != END; name = readRecord())
				map.put(String.valueOf(name), readValue());
			return map;
		}
	}

	// ---- text ----

	/** The values one per line; structs as indented {@code name: value} lines, arrays as items. */
	public static String resultToString(Collection<Object> result) {
		StringBuilder sb = new StringBuilder();
		if (result != null) {
			for (Object v : result)
				append(sb, v, "");
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, Object v, String indent) {
		if (v instanceof Map) {
			sb.append(indent).append("{\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				Object value = e.getValue();
				if (value instanceof Map || value instanceof List) {
					sb.append(indent).append('\t').append(e.getKey()).append(":\n");
					// Nested values are indented two tabs deeper than their key's line.
					append(sb, value, indent + "\t\t");
				} else {
					sb.append(indent).append('\t').append(e.getKey()).append(": ").append(text(value)).append('\n');
				}
			}
			sb.append(indent).append("}\n");
		} else if (v instanceof List) {
			for (Object item : (List<?>) v)
				append(sb, item, indent);
		} else {
			sb.append(indent).append(text(v)).append('\n');
		}
	}

	private static String text(Object v) {
		// ISO-8859-1 maps each byte to one character, so no byte sequence fails to decode.
		return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.ISO_8859_1) : String.valueOf(v);
	}
}
