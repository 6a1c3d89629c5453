/*
 * Supplies a content provider base URL, picking round-robin among hosts that have the
 * content-provider role and skipping any that fail an HTTP OPTIONS probe. The first get() call
 * loads the host list once, inside a transaction, and builds a cache of probe results. Every call
 * then starts at the next value of a shared counter and returns the first active URL. If no URL is
 * active or no hosts were found, it returns the configured domain URL.
 */
package com.syratec.ivr.assets.impl;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.HostRole;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.util.Logger;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.ejb.FinderException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class ContentProviderUrlSupplier implements Supplier<String> {
    private static final Logger LOG = new Logger(ContentProviderUrlSupplier.class);

    private static final String CONTENT_PROVIDER_DOMAIN_URL_PROP = "com.syratec.ws.content_provider.domain_url";

    /**
     * Read once at class load. It is returned whenever no listed provider passes the probe, which
     * includes the case where the host lookup failed and left the list empty.
     */
    private static final String DOMAIN_PROVIDER = System.getProperty(CONTENT_PROVIDER_DOMAIN_URL_PROP, "http://content.example");

    /**
     * Probe timeouts are in milliseconds: 5 s to obtain a connection, 3 s to connect and 3 s
     * waiting for data.
     */
    private static final int CONNECTION_REQUEST_TIMEOUT = 5 * 1000;
    private static final int CONNECT_TIMEOUT = 3 * 1000;
    private static final int SO_TIMEOUT = 3 * 1000;
    /**
     * A probe result expires one minute after it is loaded, and only then is that URL probed
     * again.
     */
    public static final int EXPIRATION_TIMEOUT_MIN = 1;

    /**
     * Round-robin position shared by all callers; it also serves as the lock for the one-time
     * setup in get().
     */
    private final AtomicInteger contentProviderIndex = new AtomicInteger(0);
    private final Supplier<Long> providerIdSupplier;
    private final Supplier<Transaction> transactionSupplier;

    /**
     * Volatile because it is the flag for double checked locking in get(); it is set after the
     * cache is built and the list is filled, so a reader on the fast path sees both.
     */
    private volatile List<String> contentProviders;
    private LoadingCache<String, Boolean> activeContentProvider;

    public ContentProviderUrlSupplier(Supplier<Long> providerIdSupplier) {
        this(providerIdSupplier, () -> TransactionUtils.getJoinableTransaction());
    }

    public ContentProviderUrlSupplier(Supplier<Long> providerIdSupplier, Supplier<Transaction> transactionSupplier) {
        this.providerIdSupplier = providerIdSupplier;
        this.transactionSupplier = transactionSupplier;
    }

    @Override
    public String get() {
        if (contentProviders == null) {
            synchronized (contentProviderIndex) {
                if (contentProviders == null) {
                    activeContentProvider = CacheBuilder.newBuilder()
                            .expireAfterWrite(EXPIRATION_TIMEOUT_MIN, TimeUnit.MINUTES)
                            .build(new CacheLoader<String, Boolean>() {
                                @Override
                                public Boolean load(String url) {
                                    int statusCode = executeHttpOptions(url);
                                    // Any other status counts as inactive, including an unfollowed
                                    // redirect and the 503 returned on I/O errors.
                                    return statusCode == 200 || statusCode == 204;
                                }
                            });
                    fillContentProviders();
                }
            }
        }
        return getDomainProvider();
    }

    private String getDomainProvider() {
        // getAndIncrement wraps to negative values after Integer.MAX_VALUE, and floorMod keeps the
        // index in range: a start of -1 with three providers gives index 2.
        int start = contentProviderIndex.getAndIncrement();
        // Tries each provider at most once. With providers [A, B, C] and a start of 4, the order
        // is B, C, A.
        for (int i = 0; i < contentProviders.size(); i++) {
            String providerUrl = contentProviders.get(Math.floorMod(start + i, contentProviders.size()));
            if (isContentProviderActive(providerUrl)) {
                return providerUrl;
            }
        }
        return DOMAIN_PROVIDER;
    }

    private boolean isContentProviderActive(String url) {
        try {
            return activeContentProvider.get(url);
        } catch (ExecutionException e) {
            LOG.warn("Failed to get active status for provider " + url, e);
            return false;
        }
    }

    private int executeHttpOptions(String url) {
        HttpOptions options = new HttpOptions(url);
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT)
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SO_TIMEOUT)
                .setRedirectsEnabled(false)
                .build();
        // A new client is built for each probe; both the client and the response are closed by
        // the try block.
        try (CloseableHttpClient httpClient = createHttpClient(requestConfig);
             CloseableHttpResponse response = httpClient.execute(options)) {
            return response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            LOG.warn("Failed to execute OPTIONS to " + url);
            return 503;
        }
    }

    protected CloseableHttpClient createHttpClient(RequestConfig requestConfig) {
        return HttpClients.custom()
                .setDefaultRequestConfig(requestConfig)
                .build();
    }
    
    /**
     * Looks up hosts for the provider id, read from the supplier on each call, that have the
     * content-provider role.
     */
    protected Collection getHostLocals() throws FinderException {
        return LocalHomes.getHostHome(false).findByProviderIdAndRoleId(providerIdSupplier.get(), HostRole.CONTENT_PROVIDER.getDbPK());
    }

    private void fillContentProviders() {
        // The field is published only after it is filled, so a thread that skips the lock sees a
        // complete list.
        List<String> providers = new ArrayList<>();
        // The transaction covers the host lookup and the getName calls, and it ends in finally
        // even when the lookup throws.
        Transaction tx = transactionSupplier.get();
        tx.begin();
        try {
            Collection<HostLocal> hosts = getHostLocals();
            hosts.stream().forEach(hostLocal -> {
                // Each host becomes a URL on port 8080 with the path /content, so duplicate host
                // names give duplicate entries.
                String contentUrl = "http://" + hostLocal.getName() + ":8080/content";
                providers.add(contentUrl);
                LOG.info("Add content provider url: " + contentUrl);
            });
        } catch (Exception e) {
            // The error is logged and swallowed. URLs added before the failure are kept, and
            // because the field is then non-null, this instance never repeats the lookup.
            LOG.warn("Couldn't get content hosts: " + e);
        } finally {
            contentProviders = providers;
            tx.end();
        }
    }
}
