/*
 * Keeps localized text for configuration objects and serves bundled application translations for
 * one partition and domain. Configuration translations are read by merging helper-supplied
 * defaults with database rows, and updates are diffed against that merged view so only changed
 * entries are written. When config objects are added, changed or removed, per-field text keys are
 * created, overwritten or deleted; profiles and user profiles are handled through their field
 * views rather than the profile itself. Application translations come from JSON resources, parsed
 * per language and application into a static cache shared by every instance.
 */
package com.syratec.i18n;

import com.syratec.cc.interfaces.AdminConfigTranslationValue;
import com.syratec.cc.interfaces.AppTranslationValue;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.interfaces.I18nObjectField;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.LocaleUtil;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.TextKeyConfigValue;
import com.syratec.cc.interfaces.TextKeyLocalHome;
import com.syratec.cc.interfaces.TextKeyUtil;
import com.syratec.cc.interfaces.TranslationUtil;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.LocaleUtils;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.jboss.logging.Logger;

public class LocalizationManager {
    private static final Logger LOG = Logger.getLogger(LocalizationManager.class);

    /**
     * Every home lookup below is scoped by partitionId and domainId.
     */
    final long partitionId;
    final long domainId;
    /**
     * Null when the two-argument constructor is used; it is dereferenced by
     * getConfigurationTranslations(long, Set), and so by the one-argument overload and
     * updateConfigurationTranslations.
     */
    private final LocalizationHelper helper;

    /**
     * Static, so it is shared across all partitions and domains; its keys hold only the language
     * tag and the application name.
     */
    private static ResourceTranslationsCache applicationTranslationsCache = new ResourceTranslationsCache();

    //TODO: refactor - provide compile time path resolving
    private static final String APP_REPORTS_RESOURCE_TRANSLATIONS_PATH_TEMPLATE = "/resources/i18n/reports/reports_${lang}.json";
    /**
     * Each template is passed with the locale to
     * LocalizationUtils.getApplicationTranslationsFromLocalResource by
     * getApplicationTranslationsAsset.
     */
    private static final String APP_DASHBOARD_RESOURCE_TRANSLATIONS_PATH_TEMPLATE = "/resources/i18n/dashboard/dashboard_${lang}.json";
    private static final String APP_MESSAGES_RESOURCE_TRANSLATIONS_PATH_TEMPLATE = "/resources/i18n/messages/messages_${lang}.json";

    public LocalizationManager(CallCenterService ccs) {
        helper = new LocalizationHelper(ccs);
        partitionId = ccs.getPartitionId();
        domainId = ccs.getDomainId();
    }

    /**
     * This constructor doesn't initialize LocalizationHelper. Use it only in methods which don't require the helper.
     */
    public LocalizationManager(long partitionId, long domainId) {
        this.helper = null;
        this.partitionId = partitionId;
        this.domainId = domainId;
    }

    // TODO: do we need this method?
    public Collection<ConfigTranslationValue> getConfigurationTranslations(long localeId, Set<I18nObjectType> objectTypes) throws ObjectNotFoundException {
        LOG.debug("getConfigurationTranslations, localeId=" + localeId + ", objectTypes=" + objectTypes.toString());
        // make sure the localeId exists in DB
        findLocaleValue(localeId);

        // Keyed by ObjectTextKey so a database row replaces a helper default for the same key; for
        // example, helper K="Name" and database K="Nom" leave only "Nom".
        Map<ObjectTextKey, ConfigTranslationValue> config = new HashMap<>();
        // step 1: populate data from the helper, DB values override them below
        for (I18nObjectType objectType : objectTypes) {
            for (ConfigTranslationValue value : helper.getConfigurationTranslations(objectType)) {
                config.put(value.getObjectTextKey(), value);
            }
        }

        // Queried after the helper loop so that database values win; the query is limited to the
        // same domain, locale and object types.
        Collection<ConfigTranslationValue> dbConfig = TranslationUtil.getLocalHome(partitionId)
                .findConfigTranslationsByLocaleDomainIdsObjectTypes(domainId, localeId, objectTypes);

        for (ConfigTranslationValue value : dbConfig) {
            config.put(value.getObjectTextKey(), value);
        }

        return config.values();
    }

    // TODO: do we need this method?
    public Collection<ConfigTranslationValue> getConfigurationTranslations(long localeId) throws ObjectNotFoundException {
        LOG.debug("getConfigurationTranslations, localeId=" + localeId);
        // Defaults to the editable object types.
        return getConfigurationTranslations(localeId, new HashSet<>(Arrays.asList(I18nObjectType.EDITABLE_TYPES)));
    }

    public void updateConfigurationTranslations(long localeId, Collection<AdminConfigTranslationValue> newValues) throws ObjectNotFoundException {
        LOG.debug("updateConfigurationTranslations, localeId=" + localeId);
        // collect real updates only
        Collection<AdminConfigTranslationValue> diff = LocaleUtils.diffConfigurationTranslations(getConfigurationTranslations(localeId), newValues);
        // An empty diff skips the database call.
        if (!CollectionUtils.isEmpty(diff)) {
            // reorganize to Map
            Map<ObjectTextKey, String> diffMap = new HashMap<>();
            // If the diff holds the same key twice, the later value wins.
            for (AdminConfigTranslationValue value : diff) {
                diffMap.put(value.getObjectTextKey(), value.getValue());
            }
            TranslationUtil.getLocalHome(partitionId).updateConfigObjects(domainId, localeId, diffMap);
        }
    }

    private LocaleValue findLocaleValue(long localeId) throws ObjectNotFoundException {
        return LocaleUtil.getLocalHome(partitionId).findByDomainIdLocaleId(domainId, localeId);
    }

    /**
     * Returns 0 instead of throwing when the locale is unknown; only an error is logged.
     */
    public long findLocaleId(Locale locale) {
        long res = LocalizationUtils.getLocaleIdByLocaleNoThrow(partitionId, domainId, locale);
        if (res == 0) {
            LOG.error("findLocaleId: locale in DB is not found, for localeId=" + locale.toLanguageTag());
        }
        return res;
    }

    /*
    Stores text keys for added/modified config objects.
    Profiles and user profiles are handled through their field views.
    */

    public void localizeConfigObjects(ObjectType type, Map<NamedIdObject<Long>, NamedIdObject<Long>> objectsMap) {
        // Types with no I18nObjectType mapping are ignored; each entry pairs a new version (key)
        // with its old version (value).
        if (I18nObjectType.from(type) != null) {
            for (Map.Entry<NamedIdObject<Long>, NamedIdObject<Long>> entry : objectsMap.entrySet()) {
                localizeConfigObject(type, entry.getKey(), entry.getValue());
            }
        }

    }

    public void localizeConfigObject(ObjectType type, NamedIdObject<Long> newVersion, NamedIdObject<Long> oldVersion) {
        I18nObjectType objectType = I18nObjectType.from(type);
        if (objectType == null) {
            return;
        }
        if (type == ObjectType.USER_PROFILE) {
            UserProfileFullValue profile = (UserProfileFullValue)newVersion;
            UserProfileFullValue oldProfile = (UserProfileFullValue)oldVersion;
            List<NamedIdObject<Long>> fieldViews = NamedIdObject.Factory.create(profile.getFieldViews().getValues());
            // A null old profile gives an empty list, so every field view is treated as new.
            List<NamedIdObject<Long>> oldFieldViews = oldProfile != null ? NamedIdObject.Factory.create(oldProfile.getFieldViews().getValues()) : Collections.<NamedIdObject<Long>> emptyList();
            localizeConfigObjects(objectType, fieldViews, oldFieldViews);
        } else if (type == ObjectType.PROFILE) {
            DialProfileFullValue profile = (DialProfileFullValue)newVersion;
            DialProfileFullValue oldProfile = (DialProfileFullValue)oldVersion;
            List<NamedIdObject<Long>> fieldViews = NamedIdObject.Factory.create(profile.getFieldViews().getValues());
            List<NamedIdObject<Long>> oldFieldViews = oldProfile != null ? NamedIdObject.Factory.create(oldProfile.getFieldViews().getValues()) : Collections.<NamedIdObject<Long>> emptyList();
            localizeConfigObjects(objectType, fieldViews, oldFieldViews);
        } else {
            processUpdate(objectType, newVersion, oldVersion);
        }

    }

    void localizeConfigObjects(I18nObjectType objectType, List<NamedIdObject<Long>> objects, List<NamedIdObject<Long>> oldObjects) {
        // Equal collections, compared by element equality and count, mean nothing changed and no
        // DB work is done.
        if (org.apache.commons.collections15.CollectionUtils.isEqualCollection(objects, oldObjects)) {
            return;
        }
        Map<NamedIdObject<Long>, NamedIdObject<Long>> updated = new HashMap<>();
        // Pairs each new item with the old item of the same id; matched old items are removed from
        // oldObjects, so what remains afterwards are the removed items. Example: new [A(1), B(2)],
        // old [A'(1), C(3)] gives updates {A→A', B→null} and removes id 3. The caller's oldObjects
        // list is modified.
        for (final NamedIdObject<Long> fieldView : objects) {
            Predicate<NamedIdObject<Long>> predicate = new Predicate<NamedIdObject<Long>>() {
                @Override
                public boolean evaluate(NamedIdObject<Long> oldFieldView) {
                    return oldFieldView.getId().equals(fieldView.getId());
                }
            };
            NamedIdObject<Long> oldFieldView = org.apache.commons.collections15.CollectionUtils.find(oldObjects, predicate);
            // An item with no old match is recorded with a null old version.
            updated.put(fieldView, oldFieldView);
            if (oldFieldView != null) {
                oldObjects.remove(oldFieldView);
            }
        }
        processUpdates(objectType, updated);
        processRemove(objectType, NamedIdObject.Util.<Long> getKeys(oldObjects));
    }

    void processUpdates(I18nObjectType objectType, Map<NamedIdObject<Long>, NamedIdObject<Long>> updates) {
        Set<Map.Entry<NamedIdObject<Long>, NamedIdObject<Long>>> entrySet = updates.entrySet();
        for (Map.Entry<NamedIdObject<Long>, NamedIdObject<Long>> entry : entrySet) {
            processUpdate(objectType, entry.getKey(), entry.getValue());
        }
    }

    private void processUpdate(I18nObjectType objectType, NamedIdObject<Long> newVersion, NamedIdObject<Long> oldVersion) {
        // Maps each changed field to its new value; a null value means the field was cleared.
        Map<I18nObjectField, String> modifiedFields = LocalizationUtils.<Long> getModifiedFields(objectType, newVersion, oldVersion);
        if (modifiedFields.isEmpty()) {
            return;
        }
        // All locales of the domain are loaded once and reused for every modified field.
        Collection<LocaleValue> locales =
                LocaleUtil.getLocalHome(partitionId).findByDomainId(domainId);
        TextKeyLocalHome textKeyLocalHome =
                TextKeyUtil.getLocalHome(partitionId);
        // Existing text keys of this object are fetched once, keyed by field, to choose between
        // create, update and delete.
        Map<I18nObjectField, TextKeyConfigValue> textKeysMap = textKeyLocalHome.findTextKeysForConfigObject(domainId,
                objectType, newVersion.getId());
        for (Map.Entry<I18nObjectField, String> entry : modifiedFields.entrySet()) {
            TextKeyConfigValue textKeyConfigValue = textKeysMap.get(entry.getKey());
            if (entry.getValue() == null) {
                // A cleared field with no stored key needs no action.
                if (textKeyConfigValue != null) {
                    try {
                        textKeyLocalHome.remove(textKeyConfigValue.getId());
                    } catch (RemoveException e) {
                        LOG.error("Error on delete textKey " + textKeyConfigValue, e);
                    }
                }
            } else {
                // The same new value is written for every locale, replacing existing translations;
                // for example, locales 1 and 2 with new name "Sales" give {1:"Sales", 2:"Sales"}.
                Map<Long, String> localesTranslations = new HashMap<>(locales.size());
                for (LocaleValue locale : locales) {
                    localesTranslations.put(locale.getId(), entry.getValue());
                }
                if (textKeyConfigValue == null) {
                    textKeyLocalHome.createConfigValues(domainId, objectType, entry.getKey(), newVersion.getId(), localesTranslations);
                } else {
                    textKeyLocalHome.updateConfigValues(textKeyConfigValue.getId(), localesTranslations);
                }
            }
        }
    }

    /*
   Removes text keys of removed config objects.
   Profiles and user profiles are handled through their field views.
   */

    public void onObjectRemove(ObjectType type, NamedIdObject<Long> object) {
        // Wraps the single object so one code path handles both cases.
        onObjectsRemove(type, Collections.singleton(object));
    }

    public void onObjectsRemove(ObjectType type, Collection<? extends NamedIdObject<Long>> objects) {
        I18nObjectType objectType = I18nObjectType.from(type);
        if (objectType == null) {
            return;
        }
        // Removing a profile removes the text keys of its field views, identified by the field
        // view ids under the profile's I18nObjectType.
        if (type == ObjectType.USER_PROFILE) {
            ArrayList<NamedIdObject<Long>> fieldViews = new ArrayList<>();
            for (NamedIdObject<Long> object : objects) {
                fieldViews.addAll(((UserProfileFullValue) object).getFieldViews());
            }
            processRemove(objectType, NamedIdObject.Util.<Long> getKeys(fieldViews));
        } else if (type == ObjectType.PROFILE) {
            ArrayList<NamedIdObject<Long>> fieldViews = new ArrayList<>();
            for (NamedIdObject<Long> object : objects) {
                fieldViews.addAll(((DialProfileFullValue) object).getFieldViews());
            }
            processRemove(objectType, NamedIdObject.Util.<Long> getKeys(fieldViews));
        } else {
            processRemove(objectType, NamedIdObject.Util.<Long> getKeys(objects));
        }
    }

    private void processRemove(I18nObjectType type, Collection<Long> ids) {
        // Skips the database call when there is nothing to remove.
        if (!ids.isEmpty()) {
            TextKeyUtil.getLocalHome(partitionId).removeConfigValues(domainId, type, ids);
        }
    }

    public Collection<AppTranslationValue> getApplicationTranslations(I18nAppName appName, Locale locale) throws ApplicationTranslationsGetException, ObjectNotFoundException { // TODO: exception?
        // The id from findLocaleId may be 0; the three-argument overload ignores it and selects
        // the bundle by locale alone.
        return getApplicationTranslations(appName, findLocaleId(locale), locale);
    }

    public Collection<AppTranslationValue> getApplicationTranslations(I18nAppName appName, long localeId) throws ApplicationTranslationsGetException, ObjectNotFoundException {
        // Throws ObjectNotFoundException for an unknown id, then turns the stored language tag
        // back into a Locale.
        LocaleValue localeValue = findLocaleValue(localeId);
        Locale locale = Locale.forLanguageTag(localeValue.getLocaleId());
        return getApplicationTranslations(appName, localeId, locale);
    }

    /**
     * Both maps use the key "languageTag:appName", for example "fr-CA:REPORTS". The methods are
     * synchronized because the cache is static; getMap calls get while already holding the same
     * lock, which Java monitors allow.
     */
    private static class ResourceTranslationsCache {
        private Map<String, Collection<AppTranslationValue>> collectionCache = new HashMap<>();
        private Map<String, Map<String, String>> mapCache = new HashMap<>();
        public synchronized Collection<AppTranslationValue> get(I18nAppName appName, Locale locale) throws ApplicationTranslationsGetException {
            String key = locale.toLanguageTag() + ":" + appName.toString();
            Collection<AppTranslationValue> value = collectionCache.get(key);
            if (value != null) {
                return value;
            }

            ApplicationTranslations translationsAsset = getApplicationTranslationsAsset(locale, appName);
            Map<String, AppTranslationValue> translationsMap = new HashMap<>();
            // TODO: validate loaded array and all entries in it.
            if (translationsAsset.getResources() == null) {
                // Nothing is cached on this failure, so a later call loads the resource again.
                throw new ApplicationTranslationsGetException(ApplicationTranslationsGetException.ReasonCode.INCORRECT_FILE_FORMAT);
            }
            for (ApplicationStringDescriptor string : translationsAsset.getResources()) {
                // Duplicate keys in a file collapse to the last entry; the id is 0 because these
                // values do not come from database rows.
                translationsMap.put(string.getKey(), new AppTranslationValue(0L, string.getKey(), string.getValue()));
            }
            // The same values collection is cached and handed to every later caller for this key.
            value = translationsMap.values();
            collectionCache.put(key, value);
            return value;
        }

        public synchronized Map<String, String> getMap(I18nAppName appName, Locale locale) throws ApplicationTranslationsGetException {
            String key = locale.toLanguageTag() + ":" + appName.toString();
            Map<String, String> value = mapCache.get(key);
            if (value != null) {
                return value;
            }
            HashMap<String, String> resource = new HashMap<>();
            // Built from get, so the resource file is read at most once per key for both views.
            for (AppTranslationValue entry : get(appName, locale)) {
                resource.put(entry.getKey(), entry.getValue());
            }
            // Wrapped as unmodifiable because one instance is shared by all callers.
            value = Collections.unmodifiableMap(resource);
            mapCache.put(key, value);
            return value;
        }
    }

    /**
     * localeId is not used; only locale selects the bundle.
     */
    public Collection<AppTranslationValue> getApplicationTranslations(I18nAppName appName, long localeId, Locale locale) throws ApplicationTranslationsGetException {
        return applicationTranslationsCache.get(appName, locale);
    }

    public Map<String, String> getApplicationTranslationsMap(I18nAppName appName, Locale locale) throws ApplicationTranslationsGetException {
        return applicationTranslationsCache.getMap(appName, locale);
    }

    private static ApplicationTranslations getApplicationTranslationsAsset(Locale locale, I18nAppName app) throws ApplicationTranslationsGetException {
        // Each supported application maps to one path template; any other value throws
        // IllegalArgumentException.
        switch (app) {
            case REPORTS:
                return LocalizationUtils.getApplicationTranslationsFromLocalResource(APP_REPORTS_RESOURCE_TRANSLATIONS_PATH_TEMPLATE, locale);
            case MESSAGES:
                return LocalizationUtils.getApplicationTranslationsFromLocalResource(APP_MESSAGES_RESOURCE_TRANSLATIONS_PATH_TEMPLATE, locale);
            case DASHBOARD:
                return LocalizationUtils.getApplicationTranslationsFromLocalResource(APP_DASHBOARD_RESOURCE_TRANSLATIONS_PATH_TEMPLATE, locale);
            default:
                throw new IllegalArgumentException("Unknown application type " + app);
        }
    }
}
