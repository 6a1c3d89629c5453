/*
 * Gives WsProviderUrlCache a JDBC connection built from java.lang.reflect.Proxy that answers every
 * query with a fixed list of row maps and records each SQL text. The tests then check which
 * provider the cache picks, when it queries the database again, and how the user and domain names
 * end up in the SQL.
 */
package com.syratec.ws.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.ws.constants.WsService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WsProviderUrlCacheTest {

    /**
     * SQL strings passed to executeQuery, in order, over every connection made within one test.
     */
    private final List<String> queries = new ArrayList<>();

    /** A connection whose every query answers the given provider rows. */
    private Connection connection(List<Map<String, Object>> rows) {
        // The iterator is made per connection, so each new connection serves the rows from the
        // first one again.
        Iterator<Map<String, Object>> it = rows.iterator();
        // One-element arrays let the lambdas set values after creation; the statement holder lets
        // the result set return a statement built after it.
        Map<?, ?>[] current = new Map<?, ?>[1];
        Statement[] statement = new Statement[1];
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ResultSet.class},
                (proxy, method, args) -> switch (method.getName()) {
                    // next moves to the next row map and answers false once the rows run out.
                    case "next" -> { current[0] = it.hasNext() ? it.next() : null; yield current[0] != null; }
                    case "getString" -> current[0].get(args[0]);
                    // Columns are looked up by label, and any Number is widened, so int and long
                    // cells both read as long.
                    case "getLong" -> ((Number) current[0].get(args[0])).longValue();
                    case "getStatement" -> statement[0];
                    // Any other method returns null, which the proxy turns into a
                    // NullPointerException for a primitive result, so the code under test may rely
                    // only on the cases above.
                    default -> null;
                });
        statement[0] = (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Statement.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("executeQuery")) {
                        queries.add((String) args[0]);
                        return rs;
                    }
                    return null;
                });
        // createStatement returns the one statement; every other call, close included, returns
        // null.
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> method.getName().equals("createStatement") ? statement[0] : null);
    }

    /**
     * Each getAppConnection call builds a fresh connection over the same rows.
     */
    private WsProviderUrlCache.WsProviderUrlCacheCustomizer customizer(List<Map<String, Object>> rows) {
        return new WsProviderUrlCache.WsProviderUrlCacheCustomizer() {
            @Override
            public Connection getAppConnection() {
                return connection(rows);
            }
        };
    }

    /**
     * Every row has domain 31, tenant flags 0 and software version "13.0.6"; only provider, path
     * and ws_type differ.
     */
    private static Map<String, Object> row(String provider, String url, int wsType) {
        return Map.of("ws_path", url, "provider_name", provider, "ws_type", wsType, "domain_id", 31L,
                "tenant_flags", 0L, "software_version", "13.0.6");
    }

    @Test
    void dedicatedProviderIsChosenAndKeptInTheCache() throws Exception {
        // Of ws_type 1, 2 and 0, the test expects the cache to pick the type-2 row.
        List<Map<String, Object>> rows = List.of(row("shared1", "http://ws1/restadmin", 1),
                row("dedicated", "http://ws2/restadmin", 2), row("off", "http://ws3/restadmin", 0));
        WsProviderUrlCache cache = new WsProviderUrlCache(false, 60000, 600000, customizer(rows));

        WsProviderUrlCache.UserProviders providers = cache.getUrl("jdoe", null, WsService.WS_R13_REST_ADMIN);
        assertEquals(31L, providers.domainId);
        assertEquals("dedicated:http://ws2/restadmin", providers.getChosen().toString());
        assertFalse(providers.isAccountDisabled());
        // A lookup without a domain id filters by user name in the SQL.
        assertTrue(queries.get(0).contains("u.name = 'jdoe'"), queries.get(0));

        // The second lookup is served from the cache: the same object comes back and the query
        // count stays at 1.
        assertSame(providers, cache.getUrl("jdoe", null, WsService.WS_R13_REST_ADMIN));
        assertEquals(1, queries.size());

        // Invalidating a cached name returns true; the next lookup, now with domain id 31, queries
        // again and filters by d.id.
        assertTrue(cache.invalidateCacheByName("jdoe", true));
        assertEquals("dedicated:http://ws2/restadmin", cache.getUrl("jdoe", 31L, WsService.WS_R13_REST_ADMIN).getChosen().toString());
        assertEquals(2, queries.size());
        assertTrue(queries.get(1).contains("d.id = 31"), queries.get(1));
    }

    @Test
    void unknownUserIsNotLookedUpAgainUntilTheDisabledTimeoutPasses() throws Exception {
        WsProviderUrlCache cache = new WsProviderUrlCache(false, 60000, 600000, customizer(List.of()));
        // The part after "#" goes into a d.name filter, and the apostrophe in the user part must
        // not break the query.
        assertEquals(null, cache.getUrl("O'Brien#acme", null, WsService.WS_R13_REST_ADMIN));
        assertEquals(null, cache.getUrl("O'Brien#acme", null, WsService.WS_R13_REST_ADMIN));
        // The empty result is kept as well, so the repeated lookup of the unknown user issues no
        // second query.
        assertEquals(1, queries.size());
        assertTrue(queries.get(0).contains("d.name = 'acme'"), queries.get(0));
    }
}
