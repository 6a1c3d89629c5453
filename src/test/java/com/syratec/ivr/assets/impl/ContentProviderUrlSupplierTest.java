/*
 * Checks that the content URL supplier builds its address from the host's name and closes the HTTP
 * client it opened to probe that host. The test subclasses the supplier to supply a mocked client
 * and a single mocked host. Every request on that client answers with status 200, so neither the
 * network nor a host registry is touched.
 */
package com.syratec.ivr.assets.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.datamodel.Transaction;
import com.syratec.inf.interfaces.HostLocal;

import java.util.Collection;
import java.util.Collections;

import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.Test;

class ContentProviderUrlSupplierTest {

    @Test
    void probeClientIsClosed() throws Exception {
        HostLocal host = mock(HostLocal.class);
        when(host.getName()).thenReturn("content1");
        StatusLine status = mock(StatusLine.class);
        when(status.getStatusCode()).thenReturn(200);
        CloseableHttpResponse response = mock(CloseableHttpResponse.class);
        when(response.getStatusLine()).thenReturn(status);
        CloseableHttpClient client = mock(CloseableHttpClient.class);
        when(client.execute(any(HttpUriRequest.class))).thenReturn(response);

        // The two lambdas give the constructor a fixed value and a fresh mocked transaction. The
        // overrides replace client creation and host lookup.
        ContentProviderUrlSupplier supplier = new ContentProviderUrlSupplier(() -> 1L, () -> mock(Transaction.class)) {
            @Override
            protected CloseableHttpClient createHttpClient(RequestConfig requestConfig) {
                return client;
            }

            @Override
            protected Collection getHostLocals() {
                return Collections.singletonList(host);
            }
        };

        // The expected address is the host name with port 8080 and the content path, and close
        // must have been called once after the probe.
        assertEquals("http://content1:8080/content", supplier.get());
        verify(client).close();
    }
}
