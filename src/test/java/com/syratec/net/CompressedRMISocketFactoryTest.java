/*
 * Checks that a client socket and a server socket from CompressedRMISocketFactory carry data in
 * both directions.
 */
package com.syratec.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class CompressedRMISocketFactoryTest {

	@Test
	void flushedWritesReachThePeerThroughTheCompression() throws Exception {
		// The client side opens a plain Socket to the host and port; the server side comes from a
		// server socket factory built with an empty Optional.
		CompressedRMISocketFactory factory = new CompressedRMISocketFactory(
				(host, port) -> new Socket(host, port), new Five9RmiServerSocketFactory(Optional.empty()));
		try (ServerSocket server = factory.createServerSocket(0);
				Socket client = factory.createSocket("localhost", server.getLocalPort());
				Socket accepted = server.accept()) {
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			out.writeUTF("call");
			// readUTF on the accepting side blocks until these bytes arrive, so the flush is what
			// lets the exchange go on.
			out.flush();
			DataInputStream in = new DataInputStream(accepted.getInputStream());
			assertEquals("call", in.readUTF());
			DataOutputStream reply = new DataOutputStream(accepted.getOutputStream());
			reply.writeUTF("result");
			reply.flush();
			assertEquals("result", new DataInputStream(client.getInputStream()).readUTF());
		}
	}
}
