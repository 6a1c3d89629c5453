/*
 * Runs the same CLI workflow as the JSch client, built on SSHJ. The constructor authenticates with
 * the password by plain password or keyboard-interactive, opens a shell, waits for a prompt and
 * selects the target instance, and it sets instanceSelected only after all of that succeeds. exec
 * and the DNIS methods write commands through a UTF-8 PrintStream and read replies with
 * waitForString, which gathers text until the expected string appears or time runs out. close
 * sends "exit" and then tears down the streams, shell, session and client in that order, logging
 * each failure and going on. The protected constructor takes the SSHClient to use, and the public
 * one passes a new one.
 */
package com.syratec.sonus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;

import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.AuthMethod;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.PasswordResponseProvider;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.PasswordUpdateProvider;
import net.schmizz.sshj.userauth.password.Resource;

import org.jboss.logging.Logger;

/**
 * Secure Shell (SSH) client that connects to a Sonus SBX-5000.
 */
public class SonusSSHJ implements SonusSSHClient {
    private static final Logger LOG = Logger.getLogger(SonusSSHJ.class);

    private final String username;
    private final String host;
    private final int port;
    private final String instance;

    /**
     * connectTimeout is handed to the client in the constructor while it still holds its initial
     * 30000. readTimeout bounds both prompt waits during construction and is the default for
     * exec(cmd).
     */
    protected int connectTimeout = 30000;
    protected long readTimeout = 30000;

    private SSHClient sshClient = null;
    private Session session = null;
    private Session.Shell shell = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private PrintStream printStream = null;
    /**
     * Non-null only after the instance prompt is confirmed; while it is null, exec returns null
     * and sends nothing.
     */
    private String instanceSelected = null;

    static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Establish Secure Shell (SSH) connection to a Sonus SBX-5000.
     * @param username user
     * @param host host
     * @param port port
     * @param password password
     * @param instance Sonus instance
     * @throws Exception if unable to connect to Sonus SBX-5000
     */
    public SonusSSHJ(String username, String host, int port, String password, String instance) throws Exception {
        this(username, host, port, password, instance, new SSHClient());
    }
    
    protected SonusSSHJ(String username, String host, int port, String password, String instance, SSHClient sshClient) throws Exception {
        this.username = username;
        this.host = host;
        this.port = port;
        this.instance = instance;

        long ts = System.currentTimeMillis();
        this.sshClient = sshClient;
        boolean isConnected = false;
        try {
            // Both callbacks return the same password and refuse retries, so a rejected password
            // fails that method at once instead of being asked for again. A password-change
            // request is answered with the same password.
            final PasswordFinder passwordFinder = new PasswordFinder(){
                public char[] reqPassword(Resource<?> resource) { return password.toCharArray(); }
                public boolean shouldRetry(Resource<?> resource) { return false; }
            };
            final PasswordUpdateProvider passwordUpdateProvider = new PasswordUpdateProvider(){
                public char[] provideNewPassword(Resource<?> resource, String prompt) { return password.toCharArray(); }
                public boolean shouldRetry(Resource<?> resource) { return false; }
            };
            // The methods are tried in list order, password before keyboard-interactive. The
            // interactive method answers password prompts through the same finder.
            List<AuthMethod> authMethods = Arrays.asList(
            	    new AuthMethod[] {
            	        new AuthPassword(passwordFinder, passwordUpdateProvider),
            	        new AuthKeyboardInteractive(new PasswordResponseProvider(passwordFinder))
            	    });
            sshClient.setConnectTimeout(connectTimeout);
            // Loads the default known hosts, so the server key is checked against them during
            // connect.
            sshClient.loadKnownHosts();
            sshClient.connect(host, port);
            sshClient.auth(username, authMethods);

            session = sshClient.startSession();
            shell = session.startShell();
            inputStream = shell.getInputStream();
            outputStream = shell.getOutputStream();
            // With autoflush, each println reaches the shell at once.
            printStream = new PrintStream(outputStream, true, "UTF-8");
            LOG.debug("Session opened in " + (System.currentTimeMillis() - ts) + " ms");

            ts = System.currentTimeMillis();
            // The first wait only looks for ">" and does not fail when no prompt appears. The
            // instance check below is what decides success.
            String response = waitForString(inputStream, ">", readTimeout);
            if (response.indexOf(">") >= 0) {
                LOG.debug("Prompt detected in " + (System.currentTimeMillis() - ts) + " ms");
            }
            ts = System.currentTimeMillis();
            printStream.println("select target instance " + instance);
            response = waitForString(inputStream, "> ", readTimeout);
            LOG.debug("Target instance selected in " + (System.currentTimeMillis() - ts) + " ms");
            // The reply must contain ":" plus the instance name plus "> ", for example ":inst1> "
            // for inst1; otherwise the reply text becomes the exception message.
            if (response.indexOf(":" + instance + "> ") < 0){ 
                throw new Exception(response);
            }
            instanceSelected = instance;
            isConnected = true;
        } finally {
            // isConnected becomes true only after every step succeeds, so any exception above,
            // including a failed instance check, closes whatever was opened while the exception
            // still propagates.
            if (!isConnected) close();
        }
    }

   /**
    * Polls every 10 ms until the expected text appears, a read reports end of stream, or
    * readTimeout ms have passed since entry; the text gathered so far is returned in every case.
    * Each chunk is decoded as ISO-8859-1, one char per byte, and the whole buffer is searched, so
    * a prompt split across reads still matches. End of stream is noticed only by a read, so while
    * nothing is available the loop keeps polling until the deadline.
    */
   protected String waitForString(InputStream input, String expected, long readTimeout) throws IOException, InterruptedException {
        StringBuilder received = new StringBuilder();
        byte[] buffer = new byte[4096];
        long ts = System.currentTimeMillis();
        while(System.currentTimeMillis() < ts + readTimeout) {
            if(input.available() > 0) {
                int length = input.read(buffer);
                if(length < 0) {
                    break;
                } else if (length > 0) {
                    received.append(new String(buffer, 0, length, "ISO-8859-1"));
                    if (received.indexOf(expected) >= 0) {
                        break;
                    }
                }
            }
            Thread.sleep(10);
        }
        return received.toString();
    }
    
    @Override
    public void close() {
        if (printStream != null) {
            try {
                // "exit" is sent first, and up to one second is spent reading the reply, which is
                // only logged. A failure here does not stop the teardown.
                printStream.println("exit");
                String response = waitForString(inputStream, "exit", 1000);
                LOG.debug("close() " + response);
            } catch (IOException | InterruptedException e) {
                LOG.warn("Ignore IOException in printStream exit", e);
            }
            printStream.close();
            printStream = null;
        }
        // Each close sits in its own try, so one failure does not skip the later steps. The order
        // runs from the streams to the shell, the session and last the client connection.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LOG.warn("Ignore IOException in outputStream.close()", e);
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                LOG.warn("Ignore IOException in inputStream.close()", e);
            }
        }
        if (shell != null) {
            try {
                shell.close();
            } catch (IOException e) {
                LOG.warn("Ignore IOException in shell.close()", e);
            }
            shell = null;
        }
        if (session != null) {
            try {
                session.close();
            } catch (IOException e) {
                LOG.warn("Ignore IOException in session.close()", e);
            }
            session = null;
        }
        if (sshClient != null) {
            try {
                sshClient.disconnect();
            } catch (IOException e) {
                LOG.warn("Ignore IOException in sshClient.disconnect()", e);
            }
            sshClient = null;
        }
    }

    @Override
    public String exec(String cmd) throws IOException, InterruptedException{
        return exec(cmd, readTimeout);
    }

    @Override
    public String exec(String cmd, long readTimeout) throws IOException, InterruptedException {
        if (instanceSelected == null) {
            return null;
        }
        printStream.println(cmd);
        // waitForString always returns a string, possibly partial after a timeout, so the caller
        // gets whatever arrived.
        String res = waitForString(inputStream, ":" + instanceSelected + "> ", readTimeout);
        // The shell echoes the command, so a reply that starts with the command plus
        // LINE_SEPARATOR has that prefix removed before it is returned.
        if (res != null && res.indexOf(cmd + LINE_SEPARATOR) == 0){
            return res.substring(cmd.length() + LINE_SEPARATOR.length());
        }
        return res;
    }

    /**
     * Same as the public constructor, which supplies a new SSHClient.
     */
    public static SonusSSHJ getConnection(String username, String host, int port, String password, String instance) throws Exception {
        return new SonusSSHJ(username, host, port, password, instance);
    }

    @Override
    public String delDNIS(String countryId, String nationalId) throws IOException, InterruptedException {
        String result="";
        // The subscriber is deleted before the destination, with the national id used as the
        // subscriber id, and the two replies are concatenated.
        String cmd="del Subscriber  Subscriber_Id "+nationalId+" Country_Id "+countryId;
        LOG.debug("delDNIS() going to execute: "+cmd);
        result = exec(cmd);
        cmd="del Destination  National_Id "+nationalId+" Country_Id "+countryId;
        LOG.debug("delDNIS() going to execute: "+cmd);
        result += exec(cmd);
        LOG.debug("delDNIS() result: "+result);
        return result;
    }

    @Override
    public String putDNIS(String countryId, String nationalId, String routingLabelId) throws IOException, InterruptedException {
        String result="";
        // The subscriber row is marked as a destination, and the destination row is marked as a
        // subscriber and points at the given routing label with a fixed Element_Attributes value.
        // The two replies are concatenated.
        String cmd="put Subscriber  Subscriber_Id "+nationalId+" Country_Id "+countryId+" Is_Destination 1"; 
        LOG.debug("putDNIS() going to execute: "+cmd);
        result = exec(cmd);
        cmd = "put Destination  National_Id "+nationalId+" Country_Id "+countryId+" Is_Subscriber 1  Routing_Label_Id "+routingLabelId+" Element_Attributes 0x20";
        LOG.debug("putDNIS() going to execute: "+cmd);
        result += exec(cmd);
        LOG.debug("putDNIS() result: "+result);
        return result;
    }

    @Override
    public String toString() {
        // Shows the endpoint, the instance and the session object; the password is not held in a
        // field, so it cannot appear here.
        return "SonusSSHJ://" + username + "@" + host + ":" + port + "/" + instance + "?" + session;
    }
}
