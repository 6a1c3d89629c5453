package com.syratec.scc.browser;

import com.syratec.inf.SecureValue;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps secrets (tickets, hashes) out of what is logged from the embedded browser: each secret
 * value added is masked in the text passed through filter.
 */
public final class BrowserLogFilter {

    /**
     * Lets filter iterate while another thread adds a secret. Secrets are never removed.
     */
    private static final Set<String> SECRETS = new CopyOnWriteArraySet<String>();

    private BrowserLogFilter() {
    }

    /**
     * Null and empty values are ignored.
     */
    public static void addSecureValue(SecureValue value) {
        String secret = SecureValue.extract(value);
        if (secret != null && !secret.isEmpty()) {
            SECRETS.add(secret);
        }
    }

    public static String filter(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (String secret : SECRETS) {
            // Each secret is replaced in turn, in the order it was added.
            result = result.replace(secret, SecureValue.MASK);
        }
        return result;
    }
}
