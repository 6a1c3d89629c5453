/*
 * Sends change notices and data files for a domain to every proxy base URL set for it, and asks
 * those proxies for their status. Each public method builds a path and goes through post or
 * status, which get the domain's proxy list from the shared VerintProxyClient cache and call each
 * proxy in turn with call. Failures never throw: each proxy's entry in the returned JSON object
 * holds either its answer or a text starting with "error: ".
 */
package com.syratec.verint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Tells the Verint proxies (VerintSyncService, vcc-verint-proxy.war) of the changes they sync to
 * Verint, over HTTP. The proxies of a domain are set by the system property
 * "com.syratec.verint.VerintSyncClient.proxies.DOMAINID", else "com.syratec.verint.VerintSyncClient.proxies":
 * comma separated base URLs of the proxy servlet. Each result maps a proxy to its answer (or the
 * error).
 */
public final class VerintSyncClient {

    private static final Logger LOG = Logger.getLogger(VerintSyncClient.class);

    private static final String PREFIX = "com.syratec.verint.VerintSyncClient.";
    /**
     * Read once when the class loads; the connect and read timeouts are set separately to this
     * value, 10000 ms by default.
     */
    private static final int TIMEOUT_MS = Integer.getInteger(PREFIX + "timeoutMs", 10000);

    private static final VerintProxyClient PROXY_CLIENT = new VerintProxyClient();

    private VerintSyncClient() {
    }

    /** Finds the proxies of a domain, keeping them for a time to live. */
    public static final class VerintProxyClient {

        /**
         * Read once per instance, 60000 ms by default; a changed proxy property takes effect only
         * after this time or after a reset.
         */
        private final long timeToLiveMs = Long.getLong(PREFIX + "timeToLiveMs", 60000L);
        /**
         * Keyed by domain id; the concurrent map lets many threads look up and refresh without a
         * lock, though two threads may refresh the same domain at once.
         */
        private final Map<Long, Cached> cache = new ConcurrentHashMap<Long, Cached>();

        private static final class Cached {
            final List<String> proxies;
            final long ts;

            Cached(List<String> proxies, long ts) {
                this.proxies = proxies;
                this.ts = ts;
            }

            @Override
            public String toString() {
                return proxies + "@" + ts;
            }
        }

        public long getVerintProxyCacheTTL() {
            return timeToLiveMs;
        }

        public Map<Long, ?> getVerintProxyCache() {
            // Returns a copy, so callers cannot change the cache.
            return new LinkedHashMap<Long, Object>(cache);
        }

        public void resetVerintProxyCache() {
            cache.clear();
        }

        public List<String> getProxies(long domainId) {
            Cached c = cache.get(domainId);
            // An entry is reused while its age is at most the TTL: cached at 1000 with a TTL of
            // 60000, it is reused at 61000 and read again at 61001.
            if (c == null || System.currentTimeMillis() - c.ts > timeToLiveMs) {
                return refreshProxies(domainId);
            }
            return c.proxies;
        }

        public List<String> refreshProxies(long domainId) {
            // Domain 7 reads the proxies.7 property first and falls back to the shared proxies
            // property; with neither set the list is empty.
            String value = System.getProperty(PREFIX + "proxies." + domainId, System.getProperty(PREFIX + "proxies", ""));
            List<String> proxies = new ArrayList<String>();
            for (String p : value.split(",")) {
                String url = p.trim();
                if (!url.isEmpty()) {
                    // Blank items are dropped and one trailing slash is cut, so " a/ , ,b" gives
                    // [a, b]; callers then append paths that start with a slash.
                    proxies.add(url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
                }
            }
            // Unmodifiable because the same list goes to every caller until it expires.
            proxies = Collections.unmodifiableList(proxies);
            cache.put(domainId, new Cached(proxies, System.currentTimeMillis()));
            return proxies;
        }
    }

    public static VerintProxyClient getVerintProxyClient() {
        return PROXY_CLIENT;
    }

    public static String afterUserSave(long domainId, long userId) {
        return post(domainId, "/domain/" + domainId + "/user/" + userId + "/sync", "").toJSONString();
    }

    public static String afterUserDelete(long domainId, long userId) {
        return post(domainId, "/domain/" + domainId + "/user/" + userId + "/delete", "").toJSONString();
    }

    public static String afterSkillSave(long domainId, long skillId) {
        return post(domainId, "/domain/" + domainId + "/skill/" + skillId + "/sync", "").toJSONString();
    }

    public static String afterSkillDelete(long domainId, long skillId, String skillName) {
        // The skill name is form-encoded into the path, so a space becomes + and null becomes an
        // empty segment.
        return post(domainId, "/domain/" + domainId + "/skill/" + skillId + "/delete/" + encode(skillName), "")
                .toJSONString();
    }

    /** A user profile's Verint packages apply to all its users: the proxies read the domain again. */
    public static String afterUserProfileSave(long domainId, long userProfileId) {
        return post(domainId, "/reload", "").toJSONString();
    }

    public static String afterUserProfileDelete(long domainId, long userProfileId) {
        return post(domainId, "/reload", "").toJSONString();
    }

    public static String afterDomainUpdate(long domainId) {
        return post(domainId, "/reload", "").toJSONString();
    }

    public static JSONObject afterAccountUpdate(long domainId) {
        // Unlike the other notices, this one returns the JSON object rather than its text.
        return post(domainId, "/reload", "");
    }

    /** Reloads the proxies, then gives their status of the domain. */
    @SuppressWarnings("unchecked")
    public static JSONObject afterAccountUpdateAndSync(long domainId) {
        JSONObject result = new JSONObject();
        // The reload is posted before the status is asked for, and both answers sit under the keys
        // "reload" and "status".
        result.put("reload", post(domainId, "/reload", ""));
        result.put("status", status(domainId));
        return result;
    }

    public static JSONObject postCSI(long domainId, String fileName, String data) {
        // fileName goes into the path as given and data is the request body; each proxy's answer
        // is kept as text, not parsed.
        return post(domainId, "/domain/" + domainId + "/csi/" + fileName, data);
    }

    public static JSONObject postSCM(long domainId, String fileName, String data) {
        return post(domainId, "/domain/" + domainId + "/scm/" + fileName, data);
    }

    public static JSONObject postCSIChat(long domainId, String fileName, String data) {
        return post(domainId, "/domain/" + domainId + "/csi_chat/" + fileName, data);
    }

    public static JSONObject postCSIEmail(long domainId, String fileName, String data) {
        return post(domainId, "/domain/" + domainId + "/csi_email/" + fileName, data);
    }

    /** Each proxy's status of the domain. */
    @SuppressWarnings("unchecked")
    public static JSONObject status(long domainId) {
        JSONObject result = new JSONObject();
        for (String proxy : PROXY_CLIENT.getProxies(domainId)) {
            // Status answers are parsed as JSON when possible, so the result nests each proxy's
            // JSON, while error texts stay strings.
            result.put(proxy, parse(call("GET", proxy + "/domain/" + domainId + "/status", null)));
        }
        return result;
    }

    /** Each proxy's status of all its domains (the proxies of all domains set). */
    @SuppressWarnings("unchecked")
    public static JSONObject status() {
        JSONObject result = new JSONObject();
        // Uses domain id -1, so the list comes from the proxies.-1 property or the shared one,
        // skips the cache lookup and replaces the cache entry for -1.
        for (String proxy : PROXY_CLIENT.refreshProxies(-1)) {
            result.put(proxy, parse(call("GET", proxy + "/status", null)));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject post(long domainId, String path, String body) {
        JSONObject result = new JSONObject();
        List<String> proxies = PROXY_CLIENT.getProxies(domainId);
        // With no proxies the notice is dropped with a warning, and an empty object is returned.
        if (proxies.isEmpty()) {
            LOG.warn("No Verint proxy set for domain " + domainId + ", " + path + " not sent");
        }
        for (String proxy : proxies) {
            result.put(proxy, call("POST", proxy + path, body));
        }
        return result;
    }

    private static Object parse(String answer) {
        try {
            return new JSONParser().parse(answer);
        } catch (ParseException e) {
            // Text that is not JSON, such as an "error: " result, is kept as the string.
            return answer;
        }
    }

    /** The answer's body, or "error: " and what failed. */
    private static String call(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            // GET calls pass null and send no body; POSTs always send one, possibly empty, as
            // UTF-8 text.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above read the error stream, which may be null and then gives an
            // empty text.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : read(in).trim();
            // For example, a 404 whose body is "no domain" gives "error: HTTP 404 no domain".
            return code < 400 ? text : "error: HTTP " + code + " " + text;
        } catch (IOException e) {
            LOG.warn(method + " " + url + " failed: " + e);
            // Connection, timeout and read failures become text, so one unreachable proxy does not
            // stop the calls to the others.
            return "error: " + e;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection whatever the outcome.
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // Reads to the end of the stream in 4 KB chunks, decodes the bytes as UTF-8 and closes the
        // stream.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
