package com.syratec.inf.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The agent desktop's login transport: the login properties are posted to each provider host in
 * turn (HTTPS, one serialized object each way) until one answers. The provider hosts are local
 * HTTPS servers with a certificate the test trusts.
 */
class AgentProviderClientTest {

    /**
     * Saved in startProvider so stopProvider can put the JVM-wide default back after this class
     * has run.
     */
    private static SSLContext previousDefault;
    private static SSLContext tls;
    private static HttpsServer server;
    /** What the provider path answers, and the requests it received. */
    private static volatile Object answer;
    /**
     * volatile because tests write these fields on the test thread and the server reads them on
     * its own handler thread.
     */
    private static volatile int status;
    /**
     * Filled on the server's thread and cleared on the test thread; both sides synchronize on the
     * list itself.
     */
    private static final List<Hashtable<?, ?>> requests = new ArrayList<Hashtable<?, ?>>();

    @BeforeAll
    static void startProvider() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        // The issuer and the subject are the same name, which makes the certificate self-signed;
        // it is valid from one minute before now until one hour after.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
                name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store ready for the key entry.
        store.load(null, null);
        store.setKeyEntry("provider", keys.getPrivate(), "pw".toCharArray(), new X509Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "pw".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Using the same store as the trust store makes the self-signed certificate its own trust
        // anchor.
        tmf.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 picks a free port, and a backlog of 0 leaves the system default in place.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The client is expected to post to this path on every provider host.
        server.createContext("/vcc-session-provider/AgentSessionProvider", AgentProviderClientTest::provide);
        server.start();
        previousDefault = SSLContext.getDefault();
        // Once this is the default, connections made with the default SSLContext trust the test
        // certificate.
        SSLContext.setDefault(tls);
    }

    @AfterAll
    static void stopProvider() {
        server.stop(0);
        SSLContext.setDefault(previousDefault);
    }

    @BeforeEach
    void reset() {
        // Synchronized because the handler thread may still be adding to the list.
        synchronized (requests) {
            requests.clear();
        }
        // Each test starts with a 200 status and a null answer.
        status = 200;
        answer = null;
    }

    private static void provide(HttpExchange exchange) throws IOException {
        // The request body must hold exactly one serialized object; the cast assumes it is a
        // Hashtable.
        try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
            synchronized (requests) {
                requests.add((Hashtable<?, ?>) in.readObject());
            }
        } catch (ClassNotFoundException e) {
            // The handler may only throw IOException, so the class-not-found case is wrapped in
            // one.
            throw new IOException(e);
        }
        // The reply is serialized into memory first so its exact length is known before the
        // headers are sent.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(body)) {
            out.writeObject(answer);
        }
        // For 200 the header carries the body's byte length; for any other status -1 declares no
        // body, and none is written.
        exchange.sendResponseHeaders(status, status == 200 ? body.size() : -1);
        if (status == 200) {
            try (OutputStream os = exchange.getResponseBody()) {
                body.writeTo(os);
            }
        }
        // Closing the exchange finishes the reply even when no body stream was opened.
        exchange.close();
    }

    private static String liveHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** A port nothing listens on. */
    private static String deadHost() throws IOException {
        // Binding to port 0 takes a free port; the socket closes on return, so nothing is
        // listening on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * initSSL runs before any provider host is added; the hosts are asked in the order given.
     */
    private static AgentProviderClient client(String... hosts) {
        AgentProviderClient client = new AgentProviderClient();
        client.initSSL();
        client.setUsername("jdoe@acme");
        for (String host : hosts) {
            client.addProvider(host);
        }
        return client;
    }

    /** A host that does not answer is skipped; the next one's session is the agent's session. */
    @Test
    void sessionComesFromTheFirstHostThatAnswers() throws Exception {
        // The answer is a dynamic proxy of CCAgentSession; its handler is Serializable, so the
        // proxy can be written to the response stream.
        answer = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CCAgentSession.class},
                new SessionHandler());

        // The dead host comes first, so the client has to move past a connection failure to reach
        // the live one.
        CCAgentSession session = client(deadHost(), liveHost()).getCCUserSession();

        assertEquals("https://agent.example.test/", session.getWebAgentURL());
        // Only one request is recorded, because the connection to the dead host never reached the
        // handler.
        assertEquals(1, requests.size());
        assertEquals("jdoe@acme", requests.get(0).get("username"));
        // Besides the username, the client asks the provider to create a session.
        assertEquals(Boolean.TRUE, requests.get(0).get("createSession"));
    }

    /** A refusal from a reachable host is final: the next host is not asked. */
    @Test
    void refusalOfAReachableHostEndsTheLogin() {
        // The answer is an exception object; the client is expected to throw it, keeping its
        // reason code 3.
        answer = new InvalidAccountException("bad password", 3);

        InvalidAccountException e = assertThrows(InvalidAccountException.class,
                () -> client(liveHost(), liveHost()).getCCUserSession());

        assertEquals(3, e.getReason());
        assertEquals(1, requests.size());
    }

    /** A provider host that answers with an HTTP error is no server, and neither is an empty host list. */
    @Test
    void hostAnsweringWithAnErrorOrNoHostsMeansNoServer() throws Exception {
        // With 503 the handler sends no body.
        status = 503;

        ServerUnavailableException e = assertThrows(ServerUnavailableException.class,
                () -> client(liveHost()).getCCUserSession());
        // An HTTP error from a provider host shows up as reason code 1.
        assertEquals(1, e.getReason());
        assertEquals(1, requests.size());

        // With no hosts at all the client fails the same way, without sending any request.
        assertThrows(ServerUnavailableException.class, () -> client().getCCUserSession());
    }

    /** The provider's session stand-in: answers the desktop's web agent address. */
    private static final class SessionHandler implements InvocationHandler, Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Answers getWebAgentURL with a fixed address and toString with a short text; any other
         * method gets null.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getWebAgentURL")) {
                return "https://agent.example.test/";
            }
            if (method.getName().equals("toString")) {
                return "session";
            }
            return null;
        }
    }
}
