/*
 * Drives the device CLI over a JSch interactive shell. The constructor connects, waits for the
 * first "> " prompt and selects the target instance, and it sets instanceSelected only after that
 * succeeds. exec writes a command and reads until the ":instance> " prompt through waitForString,
 * which polls the channel every 10 ms until the text appears, the stream ends, the channel closes
 * or the timeout passes. delDNIS and putDNIS each send two commands in a fixed order and join
 * their outputs, and textToHashMap parses tab-indented "key: value" blocks of such output.
 */
package com.syratec.sonus;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.jboss.logging.Logger;

public class SonusSSH implements SonusSSHClient {
	private static final Logger log = Logger.getLogger(SonusSSH.class);

	/**
	 * Both values are in milliseconds. connectTimeout is read only while constructing, so changing
	 * it later has no effect on this connection. readTimeout is the default wait for exec(cmd).
	 */
	protected int connectTimeout = 30000;
	protected long readTimeout = 30000;

	static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * The device ends lines with CR LF whatever the local platform is; textToHashMap splits on
	 * this, while exec strips its echo using lineSeparator.
	 */
	static final String sonusLineSeparator = "\r\n";

	JSch jsch = new JSch();
	Session session;
	Channel channel;
	PrintStream ps;
	InputStream in;
	/**
	 * Set only once the instance prompt is confirmed; while it is null, exec returns null without
	 * sending anything.
	 */
	String instanceSelected = null;
	String username;
	String host;
	int port;
	String password;
	String instance;

	public SonusSSH(String username, String host, int port, String password, String instance) throws Exception {
		log.debug("SonusCLI entering");
		this.username = username; 
		this.host = host; 
		this.port = port; 
		this.password = password; 
		this.instance = instance; 

		long ts = System.currentTimeMillis();
		jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
		session = jsch.getSession(username, host, port);
		session.setPassword(password);
		// With strict checking, connect fails when the host is missing from the known_hosts file
		// loaded above or its key differs.
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect(connectTimeout);
		log.debug("Session opened in " + (System.currentTimeMillis() - ts) + " ms");
		// Any failure after the session is up closes the channel, stream and session before the
		// exception is rethrown.
		try {

		channel = session.openChannel("shell");
		OutputStream out = channel.getOutputStream();
		ps = new PrintStream(out, true);
		in = channel.getInputStream();
		ts = System.currentTimeMillis();
		channel.connect(connectTimeout);

		log.debug("Channel connected in " + (System.currentTimeMillis() - ts) + " ms");
		ts = System.currentTimeMillis();
		waitForString("> ", readTimeout);
		log.debug("Prompt detected in " + (System.currentTimeMillis() - ts) + " ms");
		ts = System.currentTimeMillis();
		ps.println("select target instance " + instance);
		String response = waitForString("> ", readTimeout);
		log.debug("Target instance selected in " + (System.currentTimeMillis() - ts) + " ms");
		// The reply must contain a colon, the instance name and "> ". For instance inst1 it must
		// contain ":inst1> "; otherwise the whole reply becomes the exception message.
		if (response.indexOf(":" + instance + "> ") < 0){ 
			throw new Exception(response);
		}
		} catch (Exception e) {
			close();
			throw e;
		}
		instanceSelected = instance;
	}

	public static SonusSSH getConnection(String username, String host, int port, String password, String instance) throws Exception {
		return new SonusSSH(username, host, port, password, instance);
	}

	@Override
	public void close() {
		// The null checks let close run after a partial construction.
		if (channel!=null){
			channel.disconnect();
		}
		if (ps!=null){
			ps.close();
		}
		if (session!=null){
			session.disconnect();
		}
	}

	@Override
	public String exec(String cmd) throws IOException {
		return exec(cmd, readTimeout);
	}

	@Override
	public String exec(String cmd, long readTimeout) throws IOException {
		if (instanceSelected==null){
			return null;
		}
		ps.println(cmd);
		String res = waitForString(":" + instanceSelected + "> ", readTimeout);
		// The shell echoes the command, so a reply that starts with the command plus a line
		// separator has that prefix cut off, and only the output after it is returned.
		if (res!=null && res.indexOf(cmd + lineSeparator)==0){
			return res.substring(cmd.length()+lineSeparator.length());
		}
		return res;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public long getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	public static ArrayList<HashMap<String, String>> textToHashMap(String text){
		ArrayList<HashMap<String,String>> maps = new ArrayList<HashMap<String,String>>();
		// Leading CR LF pairs are removed so the first block is not empty. Blocks are then split
		// on a blank line, which is two CR LF pairs.
		while (text.indexOf(SonusSSH.sonusLineSeparator)==0){
			text = text.substring(SonusSSH.sonusLineSeparator.length());
		}
		String[] sections = text.split(SonusSSH.sonusLineSeparator+SonusSSH.sonusLineSeparator);
		for (String section : sections){
			// Only blocks whose first line begins with a tab are parsed. Each tab-led line with ":
			// " after its first character yields a trimmed key and value, so "\tName: foo" gives
			// Name=foo. A duplicate key keeps its last value, and blocks with no pairs are
			// dropped.
			if (section.indexOf("\t")==0){
				HashMap<String,String> map = new HashMap<String,String>();
				for (String line: section.split(SonusSSH.sonusLineSeparator)){
					if (line.indexOf("\t")==0 && line.indexOf(": ")>0){
						map.put(line.substring(1,line.indexOf(": ")).trim(),line.substring(line.indexOf(": ")+2).trim());    	
					}
				}
				if (!map.isEmpty()){
					maps.add(map);
				}
			}
		}	   
		return maps;

	}

	protected String waitForString(String expected, long readTimeout) throws IOException{
		byte[] buffer = new byte[1024];
		String received="";
		long ts=System.currentTimeMillis();
		// The deadline is fixed on entry, so the total wait is bounded by readTimeout however much
		// data arrives.
		while(!channel.isClosed() && System.currentTimeMillis()< ts+readTimeout)
		{
			if(in.available()>0)
			{
				int i=in.read(buffer, 0, 1024);
				if(i<0) {
					return received;
				}
				// The whole text gathered so far is searched after each chunk, so a prompt split
				// across two reads is still found.
				received=received+new String(buffer, 0, i);
				if (received.indexOf(expected)>=0) {
					return received;
				}
			}
			else if(channel.isEOF()) {
				log.debug("EOF detected");
				return received;
			}
			else if (channel.isClosed()){
				log.debug("channel.isClosed() detected");
				return received;
			}
			try
			{
				Thread.sleep(10);
			}
			catch(Exception ee){}
		}
		// On timeout the partial text is returned rather than an error.
		return received;
	}

	@Override
	public String delDNIS(String Country_Id, String National_Id) throws IOException{
		String result="";
		// The subscriber is deleted before the destination, and the national id doubles as the
		// subscriber id.
		String cmd="del Subscriber  Subscriber_Id "+National_Id+" Country_Id "+Country_Id;
		log.debug("delDNIS() going to execute: "+cmd);
		result=exec(cmd);
		cmd="del Destination  National_Id "+National_Id+" Country_Id "+Country_Id;
		log.debug("delDNIS() going to execute: "+cmd);
		result+=exec(cmd);
		log.debug("delDNIS() result: "+result);
		return result;
	}

	@Override
	public String putDNIS(String Country_Id, String National_Id, String Routing_Label_Id) throws IOException{
		String result="";
		// The subscriber is put before the destination, which then points at the routing label.
		// The two outputs are joined without a separator.
		String cmd="put Subscriber  Subscriber_Id "+National_Id+" Country_Id "+Country_Id+" Is_Destination 1"; 
		log.debug("putDNIS() going to execute: "+cmd);
		result=exec(cmd);
		cmd = "put Destination  National_Id "+National_Id+" Country_Id "+Country_Id+" Is_Subscriber 1  Routing_Label_Id "+Routing_Label_Id+" Element_Attributes 0x20";
		log.debug("putDNIS() going to execute: "+cmd);
		result+=exec(cmd);
		log.debug("putDNIS() result: "+result);
		return result;
	}

	@Override
	public String toString(){
		return "SonusSSH://" + username + "@" + host + ":" + port + "/" +instance + "?" + channel;
	}
}
