/*
 * Tests a binary RPC client at three levels: request encoding byte by byte, reply and fault
 * decoding from a built packet, and a full call over a local TCP socket. The reply body is built
 * with the client's own record writers, so the decoding tests depend on the writers and readers
 * agreeing. The socket test runs a one-shot server thread that parses the request header, echoes
 * its cookie in the reply, and records the body length it received.
 */
package com.syratec.binrpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class BinRpcClientTest {

	@Test
	void encodesRequestRecords() {
		// Counting the expected body: the method record is 10 bytes (type byte, length byte, 8
		// characters), the int 2 and the string 3, which makes the 15 in the header.
		byte[] p = BinRpcClient.encodeRequest("core.ps", new Object[] {5, "1"}, 0x12);
		// header: magic/version, request with 1-byte length and cookie, body length 15, cookie
		// body: "core.ps\0" (8 bytes: flag + 1 length byte), int 5, "1\0"
		assertArrayEquals(new byte[] {(byte) 0xA1, 0x00, 15, 0x12,
				(byte) 0x91, 8, 'c', 'o', 'r', 'e', '.', 'p', 's', 0,
				0x10, 5,
				0x21, '1', 0}, p);
		// Integers are written big-endian in as few bytes as needed: 256 takes two bytes, while
		// zero still takes one byte rather than none.
		assertArrayEquals(new byte[] {0x01, 0x00}, BinRpcClient.minimalBytes(256));
		assertArrayEquals(new byte[] {0}, BinRpcClient.minimalBytes(0));
	}

	/**
	 * Reply body of a string followed by a struct of two named members; the end marker is the
	 * struct type with the high bit set.
	 */
	private static byte[] replyBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		BinRpcClient.writeString(body, BinRpcClient.T_STR, "ok");
		body.write(BinRpcClient.T_STRUCT); // struct start
		BinRpcClient.writeString(body, BinRpcClient.T_AVP, "host");
		BinRpcClient.writeString(body, BinRpcClient.T_STR, "10.0.0.1");
		BinRpcClient.writeString(body, BinRpcClient.T_AVP, "load");
		// The double is written as the integer 1500; the test expects it to decode as 1.5, a scale
		// of one thousandth.
		BinRpcClient.writeInt(body, BinRpcClient.T_DOUBLE, 1500);
		body.write(0x80 | BinRpcClient.T_STRUCT); // struct end
		return body.toByteArray();
	}

	@Test
	void decodesRepliesFaultsAndChecksCookie() throws Exception {
		byte[] reply = BinRpcClient.packet(BinRpcClient.REPLY, replyBody(), 7);
		Collection<Object> values = BinRpcClient.decodeReply(new ByteArrayInputStream(reply), 7);
		// The struct decodes to a map whose insertion order gives host before load.
		assertEquals("[ok, {host=10.0.0.1, load=1.5}]", values.toString());
		assertEquals("ok\n{\n\thost: 10.0.0.1\n\tload: 1.5\n}\n", BinRpcClient.resultToString(values));
		// The same packet built with cookie 7 must be refused when the caller expects cookie 8.
		assertThrows(java.io.IOException.class, () -> BinRpcClient.decodeReply(new ByteArrayInputStream(reply), 8));

		ByteArrayOutputStream fault = new ByteArrayOutputStream();
		BinRpcClient.writeInt(fault, BinRpcClient.T_INT, 500);
		BinRpcClient.writeString(fault, BinRpcClient.T_STR, "command not found");
		BinRpcClient.BinRpcFaultException e = assertThrows(BinRpcClient.BinRpcFaultException.class, () -> BinRpcClient
				.decodeReply(new ByteArrayInputStream(BinRpcClient.packet(BinRpcClient.FAULT, fault.toByteArray(), 7)), 7));
		// The fault's integer record becomes the exception's code.
		assertEquals(500, e.getCode());
	}

	@Test
	void callsAServerOverTcp() throws Exception {
		// Port 0 lets the system choose a free port; try-with-resources closes the server even if
		// an assertion fails.
		try (ServerSocket server = new ServerSocket(0)) {
			List<Object> received = new ArrayList<>();
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					// The first header byte is skipped. In the second, low bits of 1 mean the
					// cookie takes two bytes; otherwise it takes one. This server reads only a
					// one-byte body length.
					in.readUnsignedByte();
					int b1 = in.readUnsignedByte();
					int len = in.readUnsignedByte();
					int cookie = in.readUnsignedByte();
					if ((b1 & 3) == 1)
						cookie = (cookie << 8) | in.readUnsignedByte();
					byte[] body = new byte[len];
					in.readFully(body);
					received.add(body.length);
					// Echoing the received cookie lets the client's cookie check pass.
					s.getOutputStream().write(BinRpcClient.packet(BinRpcClient.REPLY, replyBody(), cookie));
				} catch (Exception e) {
					// Failures are stored instead of thrown, since an exception on this thread
					// would not fail the test.
					received.add(e);
				}
			});
			t.start();
			// Null parameters leave only the method-name record in the request body.
			Collection<Object> r = new BinRpcClient("127.0.0.1", server.getLocalPort(), 1000, 1000).execute("itsp.dump", null);
			// Joining ensures the server thread has finished and written to `received` before it
			// is read.
			t.join();
			assertEquals(2, r.size());
			assertEquals(12, received.get(0)); // "itsp.dump\0" (10 bytes) with its record header and length byte
		}
	}
}
