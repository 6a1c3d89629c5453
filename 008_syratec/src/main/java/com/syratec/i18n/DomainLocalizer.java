/*
 * Translates text keys for one domain, locale and application name from a map that
 * LocalizationManager loads once, in the constructor. Instances come from the static factories,
 * which go through DomainCache, so each combination is built once and then shared. An empty
 * translation defers to the default localizer (domain 0, en-US), and a key with no usable result
 * comes back as the key itself. getValueForce instead throws when neither source has a real value.
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.inf.ejb.LocalHomes;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * DomainLocalizer is intended to translate values for given domain, locale and application name
 */
public class DomainLocalizer implements Serializable {
    /**
     * Serves as the fallback bundle locale and also identifies the default localizer, which is
     * domain 0 with this tag.
     */
    public static final String defaultLocaleName = "en-US";

    static final Logger log = Logger.getLogger(DomainLocalizer.class);

    /**
     * Set once by the constructor to the unmodifiable map built by getBundle().
     */
    private Map<String, String> resources = null;

    private Locale locale;

    private final I18nAppName appName;
    private final long domainId;
    private final LocalizationManager manager;

    /**
     * Shares the cache entry under domain 0, so every call for the same application name returns
     * the same instance.
     */
    public static DomainLocalizer getDefaultLocalizer(I18nAppName appName) {
        return DomainCache.get(0L, Locale.forLanguageTag(defaultLocaleName), appName);
    }

    public static DomainLocalizer getLocalizer(long domainId, Locale locale, I18nAppName appName) {
        return DomainCache.get(domainId, locale, appName);
    }

    /**
     * Only LocaleCache calls this. A null domainId becomes 0, and the translation query runs here,
     * once per cached combination.
     */
    DomainLocalizer(Long domainId, Locale locale, I18nAppName appName) {
        if (log.isDebugEnabled())
            log.debug("Creating DomainLocalizer(" + domainId + ", " + locale.toLanguageTag() + ", " + appName.toString() + ")");

        this.locale = locale;
        this.appName = appName;
        this.domainId = domainId != null ? domainId.longValue() : 0L;
        // Domain 0 skips the partition lookup and uses partition 0; other domains use their own
        // partition, or 0 when the domain is not found.
        this.manager = new LocalizationManager(this.domainId == 0L ? 0L : getPartitionIdByDomainId(this.domainId),
                                               this.domainId);
        this.resources = getBundle();
    }

    private Map<String, String> getBundle() {

        Map<String, String> bundle = getBundle(this.locale, this.appName);
        // Retries with en-US only when nothing came back and the locale is not already en-US, so
        // no identical query is repeated. For example, fr-FR with no rows loads the en-US map,
        // while getLocale() still reports fr-FR.
        if (bundle.size() == 0 && !locale.toLanguageTag().equals(defaultLocaleName)) {
            bundle = getBundle(Locale.forLanguageTag(defaultLocaleName), this.appName);
        }

        return bundle;
    }

    private static long getPartitionIdByDomainId(long domainId) {

        try {
            // Only FinderException is mapped to 0; any other exception propagates into the
            // constructor.
            return LocalHomes.getDomainHome(false).findById(domainId).getPartition().getId();
        }
        catch (FinderException e) {
            return 0L;
        }
    }

    private Map<String, String> getBundle(Locale locale, I18nAppName appName) {
        Map<String, String> resource = null;

        if (this.manager == null) {
            log.error("Cannot get application translations for " + appName.toString() + ". Localization Manager is null.");
            return new HashMap<String, String>();
        }

        try {
            resource = this.manager.getApplicationTranslationsMap(appName, locale);
        }
        catch (Exception e) {
            log.error("Error while getting resource from localization manager", e);
            resource = new HashMap<String, String>();

        }
        if (log.isDebugEnabled())
            log.debug("Received " + resource.size() + " records for " + appName.toString() + ": " + locale.toLanguageTag());
        
        // The instance is shared through the cache, so callers get a read-only view of its map.
        return Collections.unmodifiableMap(resource);
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * getValue() returns translation value if any, otherwise returns argument key value
     */
    public String getValue(String key) {
        // A null key gives the literal text "null" instead of an exception.
        if (key == null) {
            log.error("Attempt to get resource with null key");
            return "null";
        }
        if (resources == null) {
            return key;
        }

        try {
            String result = getResourceValue(key);
            
            // An empty value defers to the default localizer unless this instance is that
            // localizer, which avoids calling itself. For example, domain 7 with de-DE and "" asks
            // domain 0 en-US; if that is also "", the key is returned.
            if ("".equals(result) && !(domainId == 0L && defaultLocaleName.equals(locale.toLanguageTag()))) {
                result = getDefaultLocalizer(this.appName).getValue(key);
            }
            return "".equals(result) ? key : result;
        }
        catch (MissingResourceException mre) {
            log.warn("Cannot find key=" + key);
            return key;
        }
    }

    /**
     * getValue() returns translation value if any, otherwise returns defaultValue
     */
    public String getValue(String key, String defaultValue) {
        String value = getValue(key);
        // getValue signals a miss by returning the key, so a translation whose text equals the key
        // also yields defaultValue.
        return value.equals(key) ? defaultValue : value;
    }
    
    /**
     * getValueForce() returns translation value if any, returns some value from default resource if any, otherwise throws MissingResourceException
     */
    public String getValueForce(String key) throws MissingResourceException {
        
        if (resources == null) {
            throw new MissingResourceException("Error while getValue(): resource is null", DomainLocalizer.class.getName(), key);
        }

        // Unlike getValue, an absent key (null) also falls back to the default localizer here.
        String result = resources.get(key);
        
        if(isValueNotValid(result, key)) {
            // The default localizer returns the key when it has nothing, which isValueNotValid
            // rejects. For example, key "X" missing everywhere returns "X", and the method throws.
            result = getDefaultLocalizer(this.appName).getValue(key);
            if(isValueNotValid(result, key)) {
                throw new MissingResourceException("Error while getValue(): result=" + result, DomainLocalizer.class.getName(), key);
            }
        }
        return result;
    }
    
    private static boolean isValueNotValid(String result, String key) {
        // Null, empty, or equal to the key all count as having no translation.
        return result == null || result.equals("") || result.equals(key);
    }

    /**
     * getResourceValue() returns translation value if any, otherwise throws MissingResourceException
     */
    private String getResourceValue(String key) throws MissingResourceException {
        String result = resources.get(key);
        if (result == null) {
            throw new MissingResourceException("Translation for " + key + " is not found", DomainLocalizer.class.getName(), key);
        }
        return result;
    }
}
