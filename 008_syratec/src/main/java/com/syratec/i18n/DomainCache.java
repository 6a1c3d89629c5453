/*
 * Keeps one LocaleCache per domain id in a static map shared by all callers and asks it for the
 * localizer of a locale and application name. A null locale is replaced before lookup.
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.I18nAppName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class DomainCache {

    static Map<Long, LocaleCache> domainMap = new HashMap<Long
            , LocaleCache>();

    static DomainLocalizer get(long domainId, Locale locale, I18nAppName appName) {
        if (locale == null) {
            locale = new Locale("en-US");
        }
        LocaleCache localeCache = null;
        // Lookup and insert share one lock, so two threads asking for a new domain at once still
        // create a single LocaleCache; the lock is released before delegating, as LocaleCache
        // locks itself.
        synchronized (domainMap) {
            localeCache = domainMap.get(domainId);
            if (localeCache == null) {
                localeCache = new LocaleCache(domainId);
                domainMap.put(domainId, localeCache);
            }
        }
        return localeCache.get(locale, appName);

    }
}
