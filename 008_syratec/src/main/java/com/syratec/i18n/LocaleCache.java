/*
 * Holds the localizers of one domain, keyed by the locale's and application name's toString()
 * values, and creates each one on first request.
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.util.Pair;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class LocaleCache {
    /**
     * Keys are strings, so distinct Locale objects with the same toString() share one entry.
     */
    private Map<Pair<String, String>, DomainLocalizer> localeMap = new HashMap<Pair<String, String>
            , DomainLocalizer>();
    private Long domainId;


    LocaleCache(Long domainId) {
        this.domainId = domainId;
    }

    /**
     * Creation, including the translation query, runs while the lock is held, so concurrent first
     * requests wait for one build instead of loading twice.
     */
    synchronized DomainLocalizer get(Locale locale, I18nAppName appName) {
        DomainLocalizer cache = null;
        synchronized (localeMap) {
            cache = localeMap.get(new Pair(locale.toString(), appName.toString()));
            if (cache == null) {
                cache = new DomainLocalizer(domainId, locale
                        , appName);
                localeMap.put(new Pair(locale.toString(), appName.toString()), cache);
            }
        }
        return cache;

    }
}
