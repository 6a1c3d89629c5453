/*
 * Finds which locales have translation config files, loads and checks those JSON files, and works
 * out a user's or domain's locale from the customer database or locale and domain-settings homes.
 * A config file is named with a prefix, a language tag and a .json suffix. The same naming is used
 * both to list locales (configFiles2Locales, getConfigLocale) and to open a locale's file
 * (getSystemResourceTranslations, getLocalizedConfig). Parsed system translations are filtered by
 * object type and cached per locale in a static map shared by all callers. Application translation
 * files are found by putting the language tag and version into a path template before Gson reads
 * them.
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.DomainSettingsUtil;
import com.syratec.cc.interfaces.I18nObjectField;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.LocaleUtil;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.NamedIdObject;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;
import org.jboss.vfs.VirtualFile;

/**
 * Has only static members; the LOCALES cache is its only shared state.
 */
public class LocalizationUtils {
    private static final Logger LOG = Logger.getLogger(LocalizationUtils.class);
    private static final String LOCALE_ID_NAME = "locale_name";
    private static final String DEFAULT_LOCALE_NAME = "en-US";
    /**
     * The coalesce picks the user's profile language first, then the user's own language, then the
     * domain's. Because of the left joins, the user row is still returned when the profile or
     * domain is missing. The user id is inserted with %d, so it must be a number.
     */
    private static final String SQL_SELECT_LOCALE_NAME_TMPL = "select lg.locale_id " + LOCALE_ID_NAME +
            " from user_cust uc" +
            " left join user_profile up on uc.user_profile_fk=up.id" +
            " left join domain_settings ds on ds.id = uc.domain_fk" +
            " left join lang lg on lg.id = coalesce(up.lang_fk, uc.lang_fk, ds.lang_fk)" +
            " where uc.id = %d";
    private static final String CONFIG_SUFFIX = ".json";
    private static final String CONFIG_PREFIX = "config_";
    // cached translations per locale and object type
    private static final Map<Locale, Map<I18nObjectType, Map<String, FieldsDescriptor>>> LOCALES = new ConcurrentHashMap<>();

    /**
     * The leading slash makes Class.getResourceAsStream look this path up from the classpath root
     * rather than from this class's package.
     */
    private static final String CONFIG_TRANSLATION_DIR = "/resources/i18n/config/";

    /**
     * Finds the config directory through the context class loader. Under the "file" protocol it
     * lists the plain directory's file names. Under JBoss "vfs" it walks the virtual directory's
     * children. Any other protocol, such as a jar URL, raises IOException.
     */
    public static Collection<Locale> getFive9Locales() throws IOException {
        URL url = Thread.currentThread().getContextClassLoader().getResource(CONFIG_TRANSLATION_DIR);
        String protocol = url.getProtocol();
        switch (protocol) {
            case "file":
                return configFiles2Locales(Arrays.asList(new File(url.getFile()).list()));
            case "vfs":
                Collection<String> configFileNames = new ArrayList<>();
                VirtualFile vf = (VirtualFile) url.openConnection().getContent();
                for (VirtualFile child : vf.getChildren()) {
                    // The path relative to the directory lets getConfigLocale match on the file
                    // name.
                    configFileNames.add(child.getPathNameRelativeTo(vf));
                }
                return configFiles2Locales(configFileNames);
            default:
                throw new IOException("Unknown resource protocol: " + protocol);
        }
    }

    public static Map<String, FieldsDescriptor> getSystemResourceTranslations(final I18nObjectType objectType, final Locale locale) throws IOException {
        // The cache is filled per locale and object type on first use and never evicted. The maps
        // are thread-safe; concurrent first loads may parse the same file twice, and the last one stored wins.
        Map<I18nObjectType, Map<String, FieldsDescriptor>> cached = LOCALES.get(locale);
        if (cached != null && cached.containsKey(objectType)) {
            return cached.get(objectType);
        }
        // For example, Locale fr-CA gives "config_fr-CA.json" under the config directory.
        String fileName = CONFIG_PREFIX + locale.toLanguageTag() + CONFIG_SUFFIX;
        InputStream stream = LocalizationUtils.class.getResourceAsStream(CONFIG_TRANSLATION_DIR + fileName);
        if (stream == null) {
            throw new IllegalArgumentException("Five9 does not have JSON file for locale: " + locale.getDisplayName());
        }
        LocalizedConfig config;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            config = new Gson().fromJson(br, LocalizedConfig.class);
            // The locale field inside the file must equal the requested tag, so a file whose
            // content belongs to another locale is rejected even when its name matches.
            if (!config.getLocale().equals(locale.toLanguageTag())) {
                throw new IllegalArgumentException("Five9 does not support requested locale: " + locale.getDisplayName());
            }
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException("Can't instantiate InputStreamReader for UTF-8 encoding");
        }
        // The array is copied into a list because CollectionUtils.select works on collections.
        // select returns a new collection holding only the descriptors for the requested object
        // type.
        Collection<ResourceDescriptor> resources = new ArrayList<>(Arrays.asList(config.getResources()));
        resources = CollectionUtils.select(resources, new Predicate<ResourceDescriptor>() {
            @Override
            public boolean evaluate(ResourceDescriptor t) {
                return t.getObject_type() == objectType;
            }
        });
        Map<String, FieldsDescriptor> map = new HashMap<>();
        for (ResourceDescriptor resource : resources) {
            // If two resources share an object key, the later one in the file replaces the earlier
            // one.
            map.put(resource.getObject_key(), resource.getFields());
        }
        // The map is wrapped as unmodifiable because it is both cached and returned, so no caller
        // can change what other callers see.
        map = Collections.unmodifiableMap(map);
        // computeIfAbsent creates the per-locale map atomically. put then overwrites any map that
        // a concurrent load stored for the same type.
        LOCALES.computeIfAbsent(locale, key -> Collections.synchronizedMap(new HashMap<>())).put(objectType, map);
        return map;
    }

    /**
     * Returns the localizable fields whose value changed, keyed by field. Without an old version
     * the name is always included, and so is a non-null description. Descriptions are compared
     * only for DISPOSITION and CONNECTOR, which cast both objects to the matching value type;
     * other types return after the name check. For example, names "Sale" and "Sale" with
     * descriptions "x" then "  " give {DESCRIPTION=null}.
     */
    static Map<I18nObjectField, String> getModifiedFields(I18nObjectType objectType, NamedIdObject<Long> object, NamedIdObject<Long> oldVersion) {
        Map<I18nObjectField, String> result = new HashMap<>();
        if (oldVersion == null || !StringUtils.equals(object.getName(), oldVersion.getName())) {
            result.put(I18nObjectField.NAME, object.getName());
        }
        String oldDescription, description;
        if (objectType == I18nObjectType.DISPOSITION) {
            oldDescription = oldVersion == null ? null : ((PDDispositionValue) oldVersion).getDescription();
            description = ((PDDispositionValue) object).getDescription();
        } else if (objectType == I18nObjectType.CONNECTOR) {
            oldDescription = oldVersion == null ? null : ((ConnectorLightValue) oldVersion).getDescription();
            description = ((ConnectorLightValue) object).getDescription();
        } else {
            return result;
        }
        //description
        if (!StringUtils.equals(description, oldDescription)) {
            // A blank new description is stored as null, recording that the description was
            // cleared rather than storing whitespace.
            result.put(I18nObjectField.DESCRIPTION, StringUtils.isBlank(description) ? null : description);
        }
        return result;
    }

    /**
     * A type is localizable only when I18nObjectType.from maps it to a non-null value.
     */
    public static boolean isObjectTypeLocalizable(ObjectType type) {
        return I18nObjectType.from(type) != null;
    }

    /**
     * Opens, parses and checks the locale tag the same way as getSystemResourceTranslations, but
     * returns the whole config. Nothing is filtered or cached, so each call parses the file again.
     */
    public static LocalizedConfig getLocalizedConfig(Locale locale) {
        String fileName = CONFIG_PREFIX + locale.toLanguageTag() + CONFIG_SUFFIX;
        InputStream stream = LocalizationUtils.class.getResourceAsStream(CONFIG_TRANSLATION_DIR + fileName);
        if (stream == null) {
            throw new IllegalArgumentException("Five9 does not have JSON file for locale: " + locale.getDisplayName());
        }
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException("Can't instantiate InputStreamReader for UTF-8 encoding");
        }
        LocalizedConfig config = new Gson().fromJson(br, LocalizedConfig.class);
        if (!config.getLocale().equals(locale.toLanguageTag())) {
            throw new IllegalArgumentException("Five9 does not support requested locale: " + locale.getDisplayName());
        }
        return config;
    }

    public static Set<Locale> configFiles2Locales(Collection<String> configFileNames) {
        // Ordering by language tag makes locales with equal tags collapse into one entry. It also
        // sorts iteration alphabetically by tag, e.g. "de-DE" before "en-US".
        Set<Locale> result = new TreeSet<Locale>((l1, l2) -> l1.toLanguageTag().compareTo(l2.toLanguageTag()));
        for (String filename : configFileNames) {
            Locale  configLocale = getConfigLocale(filename);
            if (configLocale != null) {
                result.add(configLocale);
            }
        }
        return result;
    }

    static Locale getConfigLocale(String configFileName) {
        // find() is used instead of matches(), so text around the pattern is allowed. The lazy
        // group captures the tag between the prefix and the suffix, e.g. "config_en-US.json" gives
        // "en-US".
        Pattern pattern = Pattern.compile(CONFIG_PREFIX + "(.+?)" + CONFIG_SUFFIX);
        Matcher matcher = pattern.matcher(configFileName);
        if (matcher.find()) {
            String tag = matcher.group(1);
            try {
                Locale locale = Locale.forLanguageTag(tag);
                // The tag is turned into a Locale, then its toString form (e.g. "en_US") is passed
                // back through LocaleUtils.toLocale. That call throws IllegalArgumentException for
                // forms it does not accept; the error is logged and null is returned, so
                // configFiles2Locales skips the file.
                return LocaleUtils.toLocale(locale.toString());
            } catch (IllegalArgumentException ex) {
                LOG.error("Config resource for invalid locale: " + configFileName, ex);
            }
        }
        return null;
    }

    public static Locale getDefaultLocale() {
        // en-US is the fallback locale when nothing more specific is known.
        return Locale.forLanguageTag(DEFAULT_LOCALE_NAME);
    }

    /**
     * Opens the connection, statement and result set each in try-with-resources, so all three are
     * closed on every return path. Returns null when either argument is null, when the query finds
     * no row, or when any stage fails. A failing stage is logged with that stage's context and
     * gives null rather than throwing.
     */
    private static Locale getLocaleByUserId(DBInfo dbInfo, Long userId) {
        Locale locale = null;
        if (userId != null && dbInfo != null) {
            try (Connection conn = DBCon.getCustomerConnection(dbInfo)) {
                try (Statement stmt = conn.createStatement()) {
                    try (ResultSet rs = SqlUtil.executeLoggedQuery(stmt, String.format(SQL_SELECT_LOCALE_NAME_TMPL, userId), LOG)) {
                        // Only the first row is read; uc.id is expected to identify a single user.
                        if (rs.next()) {
                            locale = Locale.forLanguageTag(rs.getString(LOCALE_ID_NAME));
                        }
                    } catch (SQLException ex) {
                        LOG.error("Could not get locale for useId " + userId + " in data source " +
                                dbInfo.dsName + ", database " + dbInfo.dbName, ex);
                        return null;
                    }
                } catch (SQLException ex) {
                    LOG.error("Could not create statement for connection "+ conn.toString(), ex);
                    return null;
                }
            } catch (SQLException | NamingException ex) {
                LOG.error("Could not get connection for datasource " + dbInfo.dsName + ", database " + dbInfo.dbName, ex);
                return null;
            }
        }
        return locale;
    }

    /**
     * Any exception from looking up the partition's DBInfo is logged and gives null, so callers
     * must treat null as "locale unknown" and fall back, e.g. to getDefaultLocale().
     */
    public static Locale getLocaleByPartitionIdUserId(Long partitionId, Long userId) {
        Locale locale = null;
        if (partitionId != null && userId != null) {
            try {
                locale = getLocaleByUserId(DBInfo.getByPartitionId(partitionId), userId);
            } catch (Exception ex) {
                LOG.error("Could not get DBInfo for partition " + partitionId + ", user " + userId, ex);
                locale = null;
            }
        }
        return locale;
    }

    /**
     * Looks up the domain's locale entity by language tag and returns its id. Zero means not
     * found; exceptions other than ObjectNotFoundException propagate.
     */
    public static long getLocaleIdByLocale(long partitionId, long domainId, Locale locale) {
        try {
            return LocaleUtil.getLocalHome(partitionId).findByDomainIdLanguageTag(domainId, locale.toLanguageTag()).getId();
        } catch (ObjectNotFoundException ex) {
            LOG.warn("Cannot find localeId by domain=" + domainId + ", locale=" + locale.toLanguageTag());
        }
        return 0;
    }

    public static long getLocaleIdByLocaleNoThrow(long partitionId, long domainId, Locale locale) {
        // Zero partition or domain ids skip the lookup and return the same 0 sentinel used for not
        // found.
        if (partitionId == 0 || domainId == 0) {
            return 0;
        }
        return getLocaleIdByLocale(partitionId, domainId, locale);
    }

    /**
     * Reads the locale id stored in the domain's settings. ObjectNotFoundException propagates when
     * the domain has no settings row.
     */
    public static long getDefaultLocaleId(Long partitionId, Long domainId) throws ObjectNotFoundException {
        return DomainSettingsUtil.getLocalHome(partitionId).findByDomainId(domainId).getLocaleId();
    }

    /**
     * Takes two lookups: the locale id from domain settings, then that locale entity for the
     * domain. The entity's name is parsed as a language tag.
     */
    public static Locale getDefaultLocale(Long partitionId, Long domainId) throws ObjectNotFoundException {
        Long localeId = DomainSettingsUtil.getLocalHome(partitionId).findByDomainId(domainId).getLocaleId();
        return Locale.forLanguageTag(LocaleUtil.getLocalHome(partitionId).findByDomainIdLocaleId(domainId, localeId).getName());
    }

    public static ApplicationTranslations getApplicationTranslationsFromLocalResource(String resourcePathTemplate,
                                                                                      Locale locale)
            throws ApplicationTranslationsGetException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("LocalResourceTranslationsGetter " + resourcePathTemplate + " - " + locale);
        }

        // The version is passed as null, so a ${version} placeholder in the template is left as it
        // is and only ${lang} is replaced.
        String resourcePath = buildApplicationTranslationsResourcePath(resourcePathTemplate, null, locale);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Resource path: " + resourcePath);
        }

        // try-with-resources closes the underlying stream, which also ends the reader built on it
        // below.
        try (InputStream resourceStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath)) {

            if (resourceStream == null) {
                LOG.warn("Failed to get application translations: resource not found");
                throw new ApplicationTranslationsGetException(
                        ApplicationTranslationsGetException.ReasonCode.RESOURCE_NOT_FOUND,
                        resourcePath);
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(resourceStream, "UTF-8"));
            return new Gson().fromJson(br, ApplicationTranslations.class);
        } catch (JsonSyntaxException | JsonIOException | IOException ex) {
            LOG.warn("Failed to get application translations from local resource", ex);
            throw new ApplicationTranslationsGetException(
                    ApplicationTranslationsGetException.ReasonCode.FAILED_TO_READ_TRANSLATIONS_FILE,
                    ex);
        }
    }

    /**
     * Replaces ${lang} and ${version} placeholders. For example, template
     * "i18n/${version}/app_${lang}.json" with version "latest" and locale fr-FR gives
     * "i18n/latest/app_fr-FR.json".
     */
    public static String buildApplicationTranslationsResourcePath(String template, String version, Locale locale) {
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("lang", locale.toLanguageTag());
        valueMap.put("version", version);
        StrSubstitutor substitutor = new StrSubstitutor(valueMap);

        return substitutor.replace(template);
    }
}
