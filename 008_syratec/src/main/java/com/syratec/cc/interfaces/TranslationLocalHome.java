/*
 * Reads and writes translated texts per locale id and domain id, split into configuration-object
 * translations and per-application translations named by I18nAppName.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.i18n.ObjectTextKey;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface TranslationLocalHome extends EntityHome<Long> {

    Collection<ConfigTranslationValue> findConfigTranslationsByLocaleDomainIds(long localeId, long domainId);

    /**
     * Same lookup as the one above, narrowed to the given object types.
     */
    Collection<ConfigTranslationValue> findConfigTranslationsByLocaleDomainIdsObjectTypes(long localeId, long domainId, Set<I18nObjectType> objectTypes);

    Collection<AppTranslationValue> findAppTranslationsByLocaleDomainIds(long localeId, I18nAppName appName, long domainId);

    long create(long localeId, long domainId, String text);

    /**
     * Writes texts for many configuration object fields in one call, each keyed by its
     * ObjectTextKey.
     */
    void updateConfigObjects(long localeId, long domainId, Map<ObjectTextKey, String> values);

    void updateAppTranslations(long localeId, I18nAppName appName, long domainId, Map<String, Pair<String, String>> values);
}
