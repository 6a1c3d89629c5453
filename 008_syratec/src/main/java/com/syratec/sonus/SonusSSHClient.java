/*
 * Shared contract of the SSH-based CLI clients: exec sends a command and returns the reply, the
 * DNIS methods pair subscriber and destination commands, and close ends the connection.
 */
package com.syratec.sonus;

import java.io.IOException;

public interface SonusSSHClient {

	void close();

	String exec(String cmd) throws IOException, InterruptedException;

	String exec(String cmd, long readTimeout) throws IOException, InterruptedException;

	String delDNIS(String Country_Id, String National_Id) throws IOException, InterruptedException;

	String putDNIS(String Country_Id, String National_Id, String Routing_Label_Id) throws IOException, InterruptedException;

}
