/*
 * Tests a TtsProviderImpl2 that has no live service, setting its private state through reflection.
 * Both tests first mark the main connection as initialised and give it a session id, so the
 * provider treats it as ready. The first test checks that shutting down a connection closes a
 * channel whose sessionId names that connection. The second checks that after a completed file
 * operation is handled for an owned domain, getFile returns the bytes stored in the file's block.
 */
package com.syratec.tts.impl2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class TtsProviderImpl2Test {

    /**
     * Looks the field up with getDeclaredField on the owner's own class, so a field declared in a
     * superclass is not found; the cast to T is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static TtsProviderImpl2.TtsTransportConnection readyConnection(TtsProviderImpl2 provider) throws Exception {
        TtsProviderImpl2.TtsTransportConnection connection = provider.getConnections().get(provider.getMainConnectionId());
        Field sessionId = connection.getClass().getDeclaredField("sessionId");
        sessionId.setAccessible(true);
        sessionId.setLong(connection, 77L); // the service's session id
        connection._init = true;
        return connection;
    }

    @Test
    public void connectionLossClosesChannelsOpenedThroughIt() throws Exception {
        TtsProviderImpl2 provider = new TtsProviderImpl2("127.0.0.1", null);
        TtsProviderImpl2.TtsTransportConnection connection = readyConnection(provider);
        TtsChannelImpl2 channel = new TtsChannelImpl2(provider, 7L, 5L);
        channel.sessionId = connection.getId(); // as OpenImpl stores it
        Map<Long, ChannelCommon> channels = field(provider, "channels");
        channels.put(5L, channel);

        connection.shutdown();

        assertTrue(channel.isClosed());
    }

    @Test
    public void generatedTemporaryFileCanBeReadAfterCompletion() throws Exception {
        TtsProviderImpl2 provider = new TtsProviderImpl2("127.0.0.1", null);
        readyConnection(provider);
        long fileId = provider.Create(7L);
        Map<Long, Object> files = field(provider, "files");
        TtsFileOperation oper = field(files.get(fileId), "oper");
        oper.file.putBlock(0, new byte[] { 1, 2, 3 });
        Collection<Long> myDomains = field(provider, "myDomains");
        // Adding 7 to myDomains makes the provider treat domain 7, the one given to Create and to
        // the completed operation, as its own.
        myDomains.add(7L);

        TtsFileOperation done = new TtsFileOperation();
        done.client_id = fileId;
        done.domainId = 7L;
        done.result = 1;
        provider.handle(done);

        assertArrayEquals(new byte[] { 1, 2, 3 }, provider.getFile(fileId));
    }
}
